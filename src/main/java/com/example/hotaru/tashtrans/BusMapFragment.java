/*
 * Shows buses and stations on a Google map and keeps them refreshed. Once the map is ready,
 * onCreate installs the tap and camera listeners and starts a Handler loop. That loop and
 * camera-idle events run LoadStopsTask, which reads the camera target on the UI thread, fetches
 * buses in the background, and draws them when the fetch returns. In mode 1 it fetches buses
 * around that point; in mode 2 it fetches buses of one selected route. Tapping a bus runs
 * LoadRouteTask, which draws the route's two polylines and its station markers, and a tap on the
 * map clears them. The mode, refreshing, routeData and selection fields are shared by the tasks
 * and the lifecycle callbacks, and the host activity must implement MapCallback.
 */
package com.example.hotaru.tashtrans;

import app.api.AppPrefs;
import app.api.BusApi;
import app.api.BusDataManager;
import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.Stop;
import app.model.Station;
import app.model.Trip;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every marker and polyline kept in the fields below belongs to the one GoogleMap held in map, and
 * each is removed through that map before being replaced.
 */
public class BusMapFragment extends SupportMapFragment {
    private BusDataManager dataManager;
    private GoogleMap map;
    /**
     * Line built from the route's getPlatforms entries; showRouteOnMap and clearSelection remove
     * it before a new route is drawn.
     */
    Polyline outboundLine;
    private Marker selectedMarker;
    /**
     * Line built from the route's getStops entries, handled the same way as outboundLine.
     */
    Polyline inboundLine;
    /**
     * Cleared in onResume when Play Services is unavailable; drawBuses then returns without
     * drawing anything.
     */
    private boolean active;
    /**
     * Holds either the current route's station markers or the stations near the camera, whichever
     * was drawn last.
     */
    private List stationMarkers;
    private Handler handler;
    private MapCallback listener;
    private Location lastLocation;
    private GoogleApiClient locationClient;
    /**
     * 1 fetches buses around the camera and 2 fetches buses of selectedRouteId; clearSelection
     * sets 1 and selectRoute sets 2.
     */
    private int mode;
    /**
     * Gates the periodic runnable: while false, the next tick neither loads nor reposts, so the
     * loop ends by itself.
     */
    private boolean refreshing;
    /**
     * Non-null while a tapped or selected route is drawn; while it is set, onStopsLoaded leaves
     * the route's station markers in place instead of redrawing nearby stations.
     */
    private RouteDetails routeData;
    private Station selectedRoute;
    private String selectedRouteId;
    /**
     * Code of the last tapped bus, with the empty string meaning none; after each refresh the
     * matching bus is passed to the listener again.
     */
    private String selectedBusCode;
    private List busMarkers;
    /**
     * Holds the ArrivalInfo list from the latest LoadStopsTask; a bus tap searches it by code so
     * the listener gets the freshest entry.
     */
    private List stops;
    /**
     * Maps each getTimeLabel value to an icon variant from 1 to 5, kept for the fragment's life so
     * a key keeps its variant across refreshes.
     */
    private Map iconIndexes;
    private Runnable refreshTask;
    /**
     * False from a LoadStopsTask's onPreExecute until its result is handled, so camera-idle events
     * do not stack requests while a fetch is running.
     */
    private boolean autoRefresh;
    /**
     * Static, so once any instance's map has become ready it stays false for the whole process;
     * onResume restarts the loop only when it is false.
     */
    private static Boolean firstLoad = Boolean.TRUE;
    /**
     * Stations within 1000 of the camera from the last mode-1 fetch; a null result from the lookup
     * keeps the previous list.
     */
    private List nearbyStations;
    private List extraMarkers;
    private List pendingMarkers;


/**
 * Starts in mode 1 with no selected route or bus, with automatic refresh and drawing enabled.
 */
public BusMapFragment() {
    active = true;
    selectedRouteId = "";
    iconIndexes = new HashMap();
    stops = new ArrayList();
    busMarkers = new ArrayList();
    stationMarkers = new ArrayList();
    autoRefresh = true;
    selectedBusCode = "";
    nearbyStations = new ArrayList();
    mode = 1;
    extraMarkers = new ArrayList();
    pendingMarkers = new ArrayList();
}
/**
 * Returns the resource bitmap with the given text drawn in bold black near its centre.
 */
private BitmapDrawable makeBusIcon(int resourceId, String text, int textSize){
    Bitmap bitmap_orig =  BitmapFactory.decodeResource(getResources(), resourceId);
    // A Canvas can only draw into a mutable bitmap, and decoded resources are not mutable, so the
    // decoded image is copied as mutable ARGB_8888 first.
    Bitmap bitmap = bitmap_orig.copy(Bitmap.Config.ARGB_8888, true);

    Typeface font = Typeface.create("Roboto", Typeface.BOLD);
    int baseColor = Color.BLACK;
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(baseColor);
    paint.setTypeface(font);
    paint.setTextAlign(Paint.Align.CENTER);
    // The 12dp size is converted to pixels so the label scales with screen density.
    paint.setTextSize(dpToPx(getContext(), 12));
    Rect textRect = new Rect();
    paint.getTextBounds(text, 0, text.length(), textRect);
    //If the text is bigger than the canvas , reduce the font size
    Canvas canvas = new Canvas(bitmap);
    // Text reaching within 4px of the bitmap width drops to 8dp; for example, a 60px-wide icon
    // with a 57px label gives 57 >= 56, so the label shrinks.
    if(textRect.width() >= (canvas.getWidth() - 4))
        paint.setTextSize(dpToPx(getContext(), 8));
    // With CENTER alignment x marks the middle of the text, which here sits 2px left of the bitmap
    // centre.
    int xPos = (canvas.getWidth() / 2) - 2;
    //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
    int yPos = (int) ((canvas.getHeight() / 2) - 5 - ((paint.descent() + paint.ascent()) / 2)) + 4 ;
    canvas.drawText(text, xPos, yPos, paint);
    return new BitmapDrawable(getResources(), bitmap);
}
    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; for example, 8dp at density 1.33
     * gives 10.64 + 0.5 = 11.14, which becomes 11.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density) + 0.5f);
        return px;
    }

/**
 * Replaces the drawn route with the one in routeData and expects both routeData and map to be set;
 * it runs from onRouteLoaded on the main thread.
 */
private void showRouteOnMap()
{
    if (outboundLine != null) { outboundLine.remove(); }
    if (inboundLine != null) { inboundLine.remove(); }
    // Takes the previous station markers off the map so markers from two routes are not shown
    // together.
    if (stationMarkers != null)
    {
        Iterator iterator = stationMarkers.iterator();
        for (; iterator.hasNext(); ((Marker)iterator.next()).remove());
    }

    Iterator iterator1 = routeData.getTransfers().iterator();
    do
    {
        if (!iterator1.hasNext())
            break;
        Stop stop = (Stop)iterator1.next();

        Double latitude = Double.valueOf(stop.getLatitude());
        Double longtitude = Double.valueOf(stop.getLongitude());

        // Transfers whose direction is "1" get station_icon, and every other direction gets
        // bus_marker.
        if(stop.getDirection().equals("1")) {
            Marker marker = map.addMarker((new MarkerOptions())
                    .position(new LatLng(latitude, longtitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.station_icon))
                    .anchor(0.5F, 0.5F)
                    .alpha(0.7F)
                    .zIndex(1.0F)
                    .flat(true)
                    .title(stop.getName())
            );
            // The Stop tag is what the marker click listener checks to treat this marker as a
            // station.
            marker.setTag(stop);
            stationMarkers.add(marker);
        }
        else {
            Marker marker = map.addMarker((new MarkerOptions())
                    .position(new LatLng(latitude, longtitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_marker))
                    .anchor(0.5F, 0.5F)
                    .alpha(0.7F)
                    .zIndex(1.0F)
                    .flat(true)
                    .title(stop.getName())
            );
            marker.setTag(stop);
            stationMarkers.add(marker);
        }
        }
    while (true);
    // Outbound and inbound lines are both 12px wide, and their colours come from the outboundTrip
    // and inboundTrip resources.
    PolylineOptions polylineoptions = new PolylineOptions();
    polylineoptions.color(getResources().getColor(R.color.outboundTrip));
    polylineoptions.width(12F);
    PolylineOptions polylineoptions1 = new PolylineOptions();
    polylineoptions1.color(getResources().getColor(R.color.inboundTrip));
    polylineoptions1.width(12F);
    Iterator iterator2 = routeData.getPlatforms().iterator();

    Trip trip;
    do
    {
        if (!iterator2.hasNext())
        {
            break;
        }

        trip = (Trip)iterator2.next();

        try
        {
            Double lat;
            Double lng;

            // getStartName and getEndName are parsed as latitude and longitude; an entry that does
            // not parse is printed and skipped, so the rest of the line is still drawn.
            lat = Double.valueOf(trip.getStartName());
            lng = Double.valueOf(trip.getEndName());
            polylineoptions.add(new LatLng(lat, lng));
        }
        catch (NumberFormatException numberformatexception)
        {
            System.out.println(numberformatexception);
        }
    }
    while (true);

    // A second pass reuses iterator2 and trip to build the inbound line from getStops.
    iterator2 = routeData.getStops().iterator();

    do
    {
        if (!iterator2.hasNext())
        {
            break;
        }
        trip = (Trip)iterator2.next();

        try
        {
            Double lat, lng;
            lat = Double.valueOf(trip.getStartName());
            lng = Double.valueOf(trip.getEndName());
            polylineoptions1.add(new LatLng(lat, lng));
        }
        catch (NumberFormatException numberformatexception1)
        {
            System.out.println(numberformatexception1);
        }
    }
    while (true);
    // Both references are kept so the next call or clearSelection can remove these lines.
    outboundLine = map.addPolyline(polylineoptions);
    inboundLine = map.addPolyline(polylineoptions1);
}
/**
 * Makes a single high-accuracy location request and stores the fix in lastLocation. With no
 * location permission it asks for fine location under code 115, and onRequestPermissionsResult
 * calls this method again once that is granted.
 */
private void requestLocation(){
    int requestCode = 115;
    LocationRequest locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // One update ends the request after the first fix, and a 0 interval asks for that fix as soon
    // as possible.
    locationRequest.setNumUpdates(1);
    locationRequest.setInterval(0L);
    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
    } else {
        Toast.makeText(
                getActivity(),
                getResources().getString(R.string.location_requested),
                Toast.LENGTH_SHORT).show();
        // The Google API client must be connected by this point; onStart connects it and onStop
        // disconnects it.
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, new LocationListener() {
            @Override
            public final void onLocationChanged(Location location) {
                String s = String.valueOf(location.getLatitude());
                String s1 = String.valueOf(location.getLongitude());
                Toast.makeText(getActivity(),
                        "Ваше местоположение "+location.getLatitude()+" "+location.getLongitude(),
                        Toast.LENGTH_SHORT).show();
                lastLocation = location;
            }
        });
    }
}

    /**
     * Builds the fragment with a normal map (type 1), no compass, and the camera at fixed default
     * coordinates at zoom 15.5, all passed under the "MapOptions" argument.
     */
    public static BusMapFragment newInstance()
    {
        GoogleMapOptions googlemapoptions = new GoogleMapOptions();
        Double latitude = new Double("41.26465");
        Double longtitude = new Double("69.21627");
        CameraPosition cameraposition = CameraPosition.fromLatLngZoom(new LatLng(latitude, longtitude), 15.5F);
        googlemapoptions.mapType(1).compassEnabled(false).camera(cameraposition);
        CameraPosition.builder().target(new LatLng(latitude, longtitude));
        Bundle bundle = new Bundle();
        bundle.putParcelable("MapOptions", googlemapoptions);
        BusMapFragment busmapfragment = new BusMapFragment();
        busmapfragment.setArguments(bundle);
        return busmapfragment;
    }
    /**
     * Keeps at most one highlighted stop by removing the previous highlight marker from the map.
     */
    private void setSelectedMarker(Marker marker)
    {
        if(selectedMarker != null)
        {
            selectedMarker.remove();
        }

        selectedMarker = marker;
    }

    /**
     * Posts the loader at once and reposts it every 6000 ms while refreshing is true. A new
     * Handler is created on each call, so onResume removes the old callback before calling this
     * again.
     */
    private void startPeriodicRefresh()
    {

        handler = new Handler();
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // The check runs on every tick, so clearing refreshing stops both the load and
                    // the reposting.
                    if(refreshing) {
                        (new LoadStopsTask()).execute(new String[0]);
                        handler.postDelayed(this, 6000);
                    }
                }

            };
            handler.post(refreshTask);


    }

    /**
     * Does a single load without scheduling; the camera-idle listener uses it.
     */
    private void refreshBuses()
    {
            (new LoadStopsTask()).execute(new String[0]);
    }
    /**
     * Replaces every bus marker with markers built from the given ArrivalInfo list. Each bus is
     * placed at getDestination parsed as latitude and getStopName parsed as longitude.
     */
    private void drawBuses(List list)
    {if(!active) return;
        Marker marker;
        // The loop's update step removes each marker after it is read, and the list is cleared
        // just after.
        for(Iterator iterator =  busMarkers.iterator(); iterator.hasNext(); marker.remove()) {
            marker = (Marker)iterator.next();
        }
        busMarkers.clear();
        ArrivalInfo arrivalinfo;
        for(Iterator iterator1 = list.iterator(); iterator1.hasNext();)
        {
            arrivalinfo = (ArrivalInfo)iterator1.next();
            Double stopLatitude = Double.valueOf(arrivalinfo.getDestination()),
        stopLogtitude = Double.valueOf(arrivalinfo.getStopName());
        String daysOfWeek = arrivalinfo.getPosition();
            if(!active) break;
            // getResources, used by makeBusIcon, throws while the fragment is detached, so those
            // buses are skipped.
            if (!isAdded())
                continue;

            // A bus whose getTimeLabel value has no stored variant gets variant 1.
            int mResId = 1;

            if(iconIndexes.containsKey(arrivalinfo.getTimeLabel()))
            {
                mResId = (Integer) iconIndexes.get(arrivalinfo.getTimeLabel());
            }

            // Plates are filled in by LoadStopsTask from the route's getStopCode; a bus without a
            // plate or frequency gets no marker and is only logged.
            if(arrivalinfo.getPlate() != null && arrivalinfo.getFrequency() != null ) {
                // getSeatIcon maps the variant to a drawable resource, and the plate text is drawn
                // onto that icon.
                BitmapDrawable busIcon = makeBusIcon(arrivalinfo.getSeatIcon(mResId), arrivalinfo.getPlate(), Integer.valueOf(arrivalinfo.getFrequency()));

                // zIndex 2 keeps buses above station markers at 1.0 and the highlighted stop at
                // 1.2.
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(stopLatitude, stopLogtitude)).icon(BitmapDescriptorFactory.fromBitmap(busIcon.getBitmap())).anchor(0.5F, 0.5F).flat(true).zIndex(2.0F).title(arrivalinfo.getPlate());
                Marker busMarker = map.addMarker(markerOptions);
                busMarker.setTag(arrivalinfo);
                busMarkers.add(busMarker);
            }else{
                System.out.println("Wr Bus is "+arrivalinfo.getCode());
            }
        }

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement MapCallback, or this cast throws ClassCastException.
        listener = (MapCallback)activity;
    }

    /**
     * Gives each getTimeLabel value that has not been seen before a random variant and leaves
     * known values unchanged. Math.random is in [0,1), so the variant is in [1,6) and is truncated
     * to 1 through 5; for example, 0.93 gives 5.65, which becomes 5.
     */
    public void assignIconIndexes(List list)
    {
        Iterator iterator = list.iterator();

        do
        {
            if(!iterator.hasNext())
            {
                return;
            }
            ArrivalInfo arrivalinfo = (ArrivalInfo)iterator.next();
            if(!iconIndexes.containsKey(arrivalinfo.getTimeLabel()))
            {
                // random icon variant from 1 to 5 for each route
                int indx = (int) (Math.random() * 5 + 1);
                iconIndexes.put(arrivalinfo.getTimeLabel(), indx);
            }
        } while(true);
    }

    /**
     * Returns to area mode by dropping the route, starting a reload, and removing the route lines,
     * station markers and stop highlight from the map.
     */
    public void clearSelection()
    {
        mode = 1;
        // With routeData null, the next onStopsLoaded redraws the stations near the camera.
        routeData = null;
        (new LoadStopsTask()).execute(new String[0]);
        if (map != null)
        {
            if (outboundLine != null) { outboundLine.remove(); }
            if (inboundLine != null) { inboundLine.remove(); }
            if (stationMarkers != null)
            {
                Iterator iterator = stationMarkers.iterator();
                for (; iterator.hasNext(); ((Marker)iterator.next()).remove());
            }
        }
        if (selectedMarker != null)
        {
            selectedMarker.remove();
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Set before the loop starts so its first tick loads and reposts.
        refreshing = true;
        dataManager = BusDataManager.getInstance(getActivity());
        // Built here once; onStart and onStop connect and disconnect it.
        locationClient = (new GoogleApiClient.Builder(getActivity()))
                .addApi(LocationServices.API)
                .build();
        getMapAsync(new OnMapReadyCallback(){

            @Override
            public void onMapReady(final GoogleMap googleMap)
            {
                map = googleMap;
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // ArrivalInfo tags mark buses and Stop tags mark stations; markers with
                        // any other tag, or none, do nothing when tapped.
                        Object tag = marker.getTag();
                        if (tag != null) {
                            if (tag instanceof ArrivalInfo) {
                                // The labelled block searches the latest fetched list for a bus
                                // with the same code; if none is found, the break skips selecting
                                // it.
                                findBus:
                                {
                                    ArrivalInfo arrivalinfo = (ArrivalInfo) marker.getTag();
                                    Iterator iterator = stops.iterator();
                                    ArrivalInfo arrivalinfo1;
                                    do {
                                        if (!iterator.hasNext()) {
                                            break findBus;
                                        }
                                        arrivalinfo1 = (ArrivalInfo) iterator.next();
                                    } while (!arrivalinfo.getCode().equals(arrivalinfo1.getCode()));
                                    if (listener != null) {
                                        listener.onBusSelected(arrivalinfo1);
                                    }
                                    // Stores the code so later refreshes pass this bus to the
                                    // listener again, then loads its route by the bus's
                                    // getTimeLabel value.
                                    selectedBusCode = arrivalinfo1.getCode();
                                    (new LoadRouteTask()).execute(new String[]{arrivalinfo1.getTimeLabel()});
                                }
                            }

                            if (tag instanceof Stop) {
                                Stop stop = (Stop) marker.getTag();
                                // Because the handler returns true, the info window only appears
                                // through this explicit call.
                                marker.setTitle(stop.getName());
                                marker.showInfoWindow();


                                listener.onStationSelected(stop);
                                // Draws a highlight marker at zIndex 1.2, above the plain station
                                // marker, and setSelectedMarker removes any previous highlight.
                                Marker selectedStop = map.addMarker((new MarkerOptions())
                                        .position(new LatLng(
                                                        Double.valueOf(stop.getLatitude()),
                                                        Double.valueOf(stop.getLongitude())
                                                )
                                        )
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.selected_station_marker))
                                        .anchor(0.5F, 0.5F)
                                        .alpha(0.7F)
                                        .flat(true)
                                        .zIndex(1.2F)
                                        .title(stop.getName())
                                );
                                selectedStop.setTag(stop);
                                setSelectedMarker(selectedStop);
                            }
                        }
                        // Returning true consumes the tap, so the map's default camera move and
                        // info window do not run.
                        return true;
                    }
                });
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() { @Override public void onCameraMove() {}});
                // Coordinates saved in preferences centre the camera, and the newInstance default
                // is used when either value is null.
                String coordsLx = AppPrefs.getCoordsLx(getActivity());
                String coordsLy = AppPrefs.getCoordsLy(getActivity());
                int numberOfVisits = AppPrefs.getViewNewMap(getContext());

                // A stored count below 3 shows the warning dialog and adds one; a count from 4 to
                // 7 shows a toast and adds one; a count of exactly 3, or of 8 and above, does
                // neither.
                if(numberOfVisits < 3){
                    showWarningDialog("");
                    AppPrefs.setViewNewMap(getContext(), ++numberOfVisits);
                }
                if(numberOfVisits > 3 && numberOfVisits < 8){
                    Toast.makeText(getActivity(), getResources().getString(R.string.bus_visited_times), Toast.LENGTH_LONG).show();
                    AppPrefs.setViewNewMap(getContext(), ++numberOfVisits);
                }
                Double latitude = coordsLx == null ? new Double("41.26465") : Double.valueOf(coordsLx);
                Double longtitude =coordsLy == null ? new Double("69.21627") : Double.valueOf(coordsLy);
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longtitude));
                map.animateCamera(cameraUpdate);
                // Each time the camera stops moving, a one-off load runs, but only while no other
                // load is in flight.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        if (autoRefresh) {
                            refreshBuses();
                        }
                    }
                });
                // A tap on empty map clears the route and selection and tells the listener.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latlng) {

                        clearSelection();
                        if (listener != null) {
                            listener.onMapCleared();
                        }
                    }
                });
                // The loop starts only here because LoadStopsTask reads the map's camera position
                // in onPreExecute.
                startPeriodicRefresh();
                // Marks that a map has been ready at least once, which onResume checks before
                // restarting the loop.
                firstLoad = false;

                
            }
        });

    }

    /**
     * Shows the dialog_warning_app layout with one OK button that only dismisses it.
     */
    public void showWarningDialog(String stop_name){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(R.layout.dialog_warning_app);
        dialog.setTitle("Обратите внимание!");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.show();
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing listener stops the callbacks that check it for null, and clearing refreshing
        // ends the loop at its next tick.
        listener = null;
        refreshing = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the loop while paused; onResume starts it again.
        refreshing = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, strings, grantResults);
        // Code 115 matches requestLocation; on a grant that method runs again and now takes its
        // update branch.
        if(requestCode == 115) {
            boolean granted = ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            if (granted) {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.location_permission_allowed),
                        Toast.LENGTH_LONG)
                        .show();
                requestLocation();
            } else {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.location_permission_denied),
                        Toast.LENGTH_LONG)
                        .show();
            }

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A status of 0 means Play Services is available; any other value disables bus drawing and
        // shows the Play Services error dialog.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                getActivity()
        );
        if (statusCode != 0)
            // If Google Play Services is not available
        {
            active = false;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                    getActivity(), 0,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            dialog.show();
        }

        // The old runnable may still be queued, and once refreshing is true again it would repost
        // itself, so it is removed first to keep a single loop running.
        if (!refreshing && !firstLoad)
        {
            if (handler != null && refreshTask != null) {
                handler.removeCallbacks(refreshTask);
            }
            startPeriodicRefresh();
        }
        // post runs the new runnable only after onResume returns, by which time this flag is true,
        // so its first tick loads and reposts.
        refreshing = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        locationClient.connect();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        locationClient.disconnect();
    }

    /**
     * Shows one route: it loads the route details, centres the camera on the stop, switches to
     * mode 2 so refreshes fetch only this route's buses, and highlights the stop.
     */
    public void selectRoute(String routeId, Stop stop)
    {
        (new LoadRouteTask()).execute(new String[] {
                routeId
        });
        if (map != null && stop != null) {
            CameraUpdate camupd = CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(stop.getLatitude()), Double.valueOf(stop.getLongitude())));
            map.animateCamera(camupd);
        }
        mode = 2;
        // Both fields are set before the next execute, so that task's background work reads the
        // new mode and route id.
        selectedRouteId = routeId;
        (new LoadStopsTask()).execute(new String[0]);
        if (stop != null)
        {
            Marker selectedStop = map.addMarker(new MarkerOptions()
                    .position(new LatLng(
                                    Double.valueOf(stop.getLatitude()),
                                    Double.valueOf(stop.getLongitude())
                            )
                    )
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.selected_station_marker))
                    .anchor(0.5F, 0.5F)
                    .alpha(0.7F)
                    .flat(true)
                    .zIndex(1.2F)
                    .title(stop.getName())
            );
            selectedStop.setTag(stop);
            setSelectedMarker(selectedStop);
        }
    }

    /**
     * The host activity implements this. onBusSelected fires on a bus tap and on each refresh
     * while a bus code is selected, onStationSelected fires on a station tap, and onMapCleared
     * fires on a map tap.
     */
    public static interface MapCallback
    {

        public abstract void onBusSelected(ArrivalInfo bus);
        public abstract void onStationSelected(Stop station);
        public abstract void onMapCleared();

    }

    /**
     * Loads route details in the background and draws them on the main thread; the route id is the
     * first string argument.
     */
    private class LoadRouteTask extends AsyncTask
    {
        protected final RouteDetails loadRouteInBackground(String routes[])
        {
            // An empty argument array falls back to the empty string as the route id.
            String route = routes.length != 0 ? routes[0] : "";
            boolean sorted = dataManager.isSortEnabled();
            if (dataManager == null)
            {
                return null;
            }
            // The found route is stored in the shared selectedRoute field from the background
            // thread.
            selectedRoute = dataManager.findRouteById(route);
            RouteDetails routedetails = BusApi.buildRouteDetails(selectedRoute);
            // When no details can be built, null is returned and onRouteLoaded draws nothing.
            if (routedetails == null)
            {
                return null;
            } else
            {
                List stationList = new ArrayList();

                // Stations fetched with "0" become the lines and those fetched with "1" become the
                // stops; both are joined into the transfers list, lines first, which
                // showRouteOnMap turns into station markers.
                selectedRoute.setLines(dataManager.getStations(selectedRoute.getStationId(), "0"));
                    selectedRoute.setStops(dataManager.getStations(selectedRoute.getStationId(), "1"));

                stationList.addAll(selectedRoute.getLines());
                stationList.addAll(selectedRoute.getStops());
                routedetails.setTransfers(stationList);
                return routedetails;
            }
        }
        protected final void onRouteLoaded(RouteDetails routedetails)
        {
            // The fragment may be detached by the time the load finishes, and showRouteOnMap needs
            // its resources, so nothing is drawn then.
            if (routedetails == null || !isAdded())
            {
                return;
            } else
            {
                routeData = routedetails;
                showRouteOnMap();

            }
        }

        protected final Object doInBackground(Object aobj[])
        {
            return loadRouteInBackground((String[])aobj);
        }

        protected final void onPostExecute(Object obj)
        {

            onRouteLoaded((RouteDetails)obj);
        }

        private LoadRouteTask()
        {
        }

    }

    /**
     * Fetches buses for the current mode in the background and redraws the bus and nearby-station
     * markers with the result.
     */
    private class LoadStopsTask extends AsyncTask
    {
        /**
         * Captured in onPreExecute on the main thread, because the GoogleMap may only be read
         * there and doInBackground runs on another thread.
         */
        LatLng position;

        protected final List loadStopsInBackground(String aparams[])
        {
            String sessionId = dataManager.getSessionId();
            boolean sorted = dataManager.isSortEnabled();
            String stop_lat = String.valueOf(position.latitude);
            String stop_long = String.valueOf(position.longitude);
            List buses = new ArrayList();
            List bs = new ArrayList();
            // Mode 1 asks for buses within "2500" of the camera and stations within 1000.0, then
            // sets each bus's plate from its own route's getStopCode, looked up by getTimeLabel.
            if(mode == 1)
            {
                buses = new BusApi(sessionId, sorted).fetchBusesOnMap(stop_lat, stop_long, "2500", dataManager.isShowAll(), dataManager.isSortEnabled());
                List stations = dataManager.getStationsWithinRadius(stop_lat, stop_long, 1000.0D);
                if (stations != null)
                {
                    nearbyStations = stations;
                }
                

                for (ArrivalInfo arrivalData : (List<ArrivalInfo>) buses) {
                    Station routeDetail = dataManager.findRouteById(arrivalData.getTimeLabel());
                    if(routeDetail == null || routeDetail.getStopCode() == null) continue;
                    arrivalData.setPlate(routeDetail.getStopCode());
                }
            }else {
                // Mode 2 fetches the buses of selectedRouteId, and each of them gets that route's
                // getStopCode as its plate.
                buses = (new BusApi(dataManager.getSessionId(), sorted))
                        .fetchBusInfo(selectedRouteId,
                            null, true,
                                dataManager.isSortEnabled());
                for (ArrivalInfo arrivalData : (List<ArrivalInfo>) buses) {
                    Station routeDetail = dataManager.findRouteById(selectedRouteId);
                    // When the route or its code is missing the plate stays as fetched, and
                    // drawBuses skips any bus whose plate is null.
                    if(routeDetail == null || routeDetail.getStopCode() == null) continue;
                    arrivalData.setPlate(routeDetail.getStopCode());
                }
            }
            return buses;

        }

        /**
         * Variants are assigned before drawing so each bus has its icon. A selected bus found in
         * the new data is passed to the listener again, then the markers are redrawn and the list
         * is kept for tap lookups.
         */
        protected final void onStopsLoaded(List data)
        {
            assignIconIndexes(data);
            if(data == null) return;
            if(selectedBusCode != null && !selectedBusCode.equals(""))
            {
                Iterator iterator1 = data.iterator();
                do
                {
                    if(!iterator1.hasNext())
                    {
                        break;
                    }
                    ArrivalInfo arrivalinfo1 = (ArrivalInfo)iterator1.next();
                    if(arrivalinfo1.getCode().equals(selectedBusCode))
                    {
                        if(listener != null){
                            listener.onBusSelected(arrivalinfo1);
                        }
                        break;
                    }
                } while(true);
            }
            drawBuses(data);
            stops = data;
            // Re-enables camera-idle loads now that this fetch has finished.
            autoRefresh = true;
            // the stations around the camera, unless a tapped bus's route shows its own (until the map is tapped)
            if(nearbyStations != null && mode == 1 && routeData == null)
            {
                // The old station markers are removed and the list is cleared, then every nearby
                // station is drawn with the bus_marker icon.
                Iterator iterator = stationMarkers.iterator();
                while(iterator.hasNext())
                {
                    Marker stationMarker = (Marker)iterator.next();
                    stationMarker.remove();
                }
                stationMarkers.clear();

                Stop nearbyStation;
                for(iterator = nearbyStations.iterator(); iterator.hasNext();)
                {
                    nearbyStation = (Stop)iterator.next();
                    Double latitude = Double.valueOf(nearbyStation.getLatitude());
                    Double longtitude = Double.valueOf(nearbyStation.getLongitude());
                    Marker marker = map.addMarker((new MarkerOptions())
                            .position(new LatLng(latitude, longtitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_marker))
                            .anchor(0.5F, 0.5F)
                            .alpha(0.7F)
                            .zIndex(1.0F)
                            .flat(true)
                            .title(nearbyStation.getName())
                    );
                    marker.setTag(nearbyStation);
                    stationMarkers.add(marker);
                }
            }
        }
        protected final Object doInBackground(Object aobj[])
        {
            return loadStopsInBackground((String[])aobj);
        }

        protected final void onPostExecute(Object result)
        {
            onStopsLoaded((List) result);
        }

        /**
         * Runs on the calling thread before the background work; it captures the camera target and
         * blocks camera-idle loads until onStopsLoaded.
         */
        protected final void onPreExecute()
        {
            position = map.getCameraPosition().target;
            autoRefresh = false;
        }
    }
}
