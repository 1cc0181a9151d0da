/*
 * Shows a map on which a tap places a draggable marker, saves the tap's coordinates to preferences
 * and loads stops within a radius of 200.0 on a background task, then draws stop markers and
 * reports the stops to the host activity through StopsListener. showRoute clears the earlier
 * markers and polylines, then adds vehicle, endpoint and transfer markers and starts a RouteTask
 * whose legs are drawn later as polylines. The map field is set only when getMapAsync delivers the
 * map in onCreate, so most drawing methods depend on the map being ready. The markers list and the
 * two polylines are the shared state that clearMap and showRoute tear down. The location client is
 * connected in onStart and disconnected in onStop.
 */
package com.example.hotaru.tashtrans;

import app.api.AppPrefs;
import app.api.BusApi;
import app.api.BusDataManager;
import app.api.GeoMath;
import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.RoutePlan;
import app.model.Stop;
import app.model.Trip;

import com.google.android.gms.maps.SupportMapFragment;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapFragment extends SupportMapFragment {

    /**
     * Source of stations and routes, fetched in onCreate; both background tasks query it off the
     * UI thread.
     */
    private BusDataManager busDataManager;
    /**
     * Null until onMapReady runs; showStopMarkers checks for this, while the route drawing methods
     * call it directly.
     */
    private GoogleMap map;
    private GoogleApiClient locationClient;

    /**
     * Every marker this fragment adds except userMarker, kept so that clearMap and showRoute can
     * remove them together.
     */
    private List markers = new ArrayList<>();
    /**
     * Polyline of the first leg drawn since the last clear; its null state decides which colour
     * drawRoute uses next.
     */
    private Polyline routePolyline;
    private Polyline altRoutePolyline;

    /**
     * First leg returned by the most recent RouteTask.
     */
    private RouteDetails route;
    /**
     * Created by the first map tap and moved by later taps; addRouteEndpoints hides it, so a tap
     * must have created it before showRoute runs.
     */
    private Marker userMarker;
    /**
     * Stops from the last StopsTask; showRoute empties it.
     */
    private List stops = new ArrayList<>();
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private StopsListener stopsListener;

    /**
     * Adding 0.5 before the cast rounds a positive result to the nearest pixel: at density 1.5, 12
     * dp gives 18.5, which becomes 18; at density 2.0 it gives 24.5, which becomes 24.
     */
    public static int dpToPx(Context context, int dp) {
        float d = context.getResources().getDisplayMetrics().density;
        return (int)(dp * d + 0.5f);
    }

    /**
     * Called by locateUser once both the map and the location client exist; it only shows a short
     * toast.
     */
    private void showSearchingToast() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setNumUpdates(1);
        request.setInterval(0L);
        Toast.makeText(getActivity(),
                "\u0412\u044b\u043f\u043e\u043b\u043d\u044f\u0435\u0442\u0441\u044f \u043f\u043e\u0438\u0441\u043a \u0441\u0440\u0435\u0434\u0441\u0442\u0432\u0430\u043c\u0438 GPS \u0438 \u0441\u043e\u0442\u043e\u0432\u044b\u0445 \u0432\u044b\u0448\u0435\u043a. \u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435 \u043d\u0435\u043c\u043d\u043e\u0433\u043e.",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the fragment with its starting map options: the normal map type (1), no compass, and
     * a camera at fixed coordinates at zoom 15. The options go into the arguments under
     * MapOptions, the key the base map fragment reads them from.
     */
    public static MapFragment newInstance() {
        GoogleMapOptions options = new GoogleMapOptions();
        Double lat = new Double("41.26465");
        Double lng = new Double("69.21627");
        CameraPosition pos = CameraPosition.fromLatLngZoom(new LatLng(lat, lng), 15.0F);
        options.mapType(1).compassEnabled(false).camera(pos);
        CameraPosition.builder().target(new LatLng(lat, lng));
        Bundle args = new Bundle();
        args.putParcelable("MapOptions", options);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds one flat, centred marker for each arrival whose plate equals the given code. The
     * destination string is parsed as latitude and the stop name as longitude, so a non-numeric
     * value throws NumberFormatException. isStart selects seat icon variant 1 or 5.
     */
    private void addRouteMarkers(List arrivals, String plate, boolean isStart) {
        Iterator it = arrivals.iterator();
        while (it.hasNext()) {
            ArrivalInfo info = (ArrivalInfo) it.next();
            // showRoute passes a station's stop code here, so only vehicles matching that code get
            // markers.
            if (info.getPlate().equals(plate)) {
                Double lat = Double.valueOf(info.getDestination());
                Double lng = Double.valueOf(info.getStopName());
                int resId = info.getSeatIcon(isStart ? 1 : 5);
                BitmapDrawable drawable = createLabelIcon(resId, info.getPlate(), Integer.valueOf(info.getFrequency()));
                // A z-index of 2 draws these vehicle markers above stop markers, which keep the
                // default 0.
                MarkerOptions options = new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromBitmap(drawable.getBitmap()))
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                        .zIndex(2.0f)
                        .title(info.getPlate());
                Marker marker = map.addMarker(options);
                marker.setSnippet(info.getDirection());
                // Replaces the title set in the options, so the info window shows the prefixed
                // plate.
                marker.setTitle("\u2116 - " + info.getPlate());
                markers.add(marker);
            }
        }
    }

    /**
     * Adds one marker per loaded stop, with the Stop as its tag. If a listener is attached, it
     * passes on a non-empty list; an empty list shows a toast instead. With no listener, nothing
     * is reported either way.
     */
    private void showStopMarkers() {
        if (map == null) {
            return;
        }
        // Holds the stops that got markers in this call; it is the list the listener receives.
        List list = new ArrayList<>();
        for (Stop stop : (List<Stop>) stops) {
            Double lat = Double.valueOf(stop.getLatitude());
            Double lng = Double.valueOf(stop.getLongitude());
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mobile_stop_6))
                    .anchor(0.5f, 0.5f)
                    .title(stop.getLineName()));
            marker.setTag(stop);
            markers.add(marker);
            list.add(stop);
        }
        if (stopsListener != null) {
            if (list.size() > 0) {
                stopsListener.onStopsFound(list);
            } else {
                Toast.makeText(getActivity(),
                        "\u0412 \u0440\u0430\u0434\u0438\u0443\u0441\u0435 200 \u043c\u0435\u0442\u0440\u043e\u0432 \u043d\u0435\u0442\u0443 \u043d\u0438 \u043e\u0434\u043d\u043e\u0439 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u0443\u044e \u0442\u043e\u0447\u043a\u0443",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts a stop-icon marker on the start, an end-icon marker on the end, and a transfer-icon
     * marker on each intermediate stop. Each marker is tagged with its Stop. The camera then
     * animates to the start at zoom 14.
     */
    private void addRouteEndpoints(Stop start, Stop end, List intermediateStops) {
        userMarker.setVisible(false);

        Marker startMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(start.getLatitude()), Double.valueOf(start.getLongitude())))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mobile_stop_6))
                .anchor(0.5f, 0.5f)
                .snippet(start.getLineName())
                .title(start.getLineName()));
        startMarker.setTag(start);
        markers.add(startMarker);

        Marker endMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(end.getLatitude()), Double.valueOf(end.getLongitude())))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end))
                .anchor(0.5f, 0.5f)
                .snippet(end.getLineName())
                .title(end.getLineName()));
        endMarker.setTag(end);
        markers.add(endMarker);

        // An empty list, as the start-fixed case passes, adds no transfer markers.
        Iterator it = intermediateStops.iterator();
        while (it.hasNext()) {
            Stop stop = (Stop) it.next();
            Double lat = Double.valueOf(stop.getLatitude());
            Double lng = Double.valueOf(stop.getLongitude());
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_transfer))
                    .anchor(0.5f, 0.5f)
                    .snippet(stop.getLineName())
                    .title(stop.getLineName()));
            marker.setTag(stop);
            markers.add(marker);
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new LatLng(Double.valueOf(start.getLatitude()), Double.valueOf(start.getLongitude())),
                14.0f);
        if (map != null) {
            map.animateCamera(update);
        }
    }

    // The first route is drawn in the main colour, a later one in the alternate colour.
    private void drawRoute(RouteDetails routeDetails) {
        PolylineOptions options = new PolylineOptions()
                .color(getResources().getColor(R.color.mobile_route_from))
                .width(12.0f);
        new PolylineOptions()
                .color(getResources().getColor(R.color.mobile_route_to))
                .width(12.0f);
        // Each trip adds one vertex, with its start name parsed as latitude and its end name as
        // longitude, in list order.
        Iterator it = routeDetails.getPlatforms().iterator();
        while (it.hasNext()) {
            Trip trip = (Trip) it.next();
            Double startName = Double.valueOf(trip.getStartName());
            Double endName = Double.valueOf(trip.getEndName());
            options.add(new LatLng(startName, endName));
        }
        // The first call after a clear stores the line in routePolyline; later calls recolour the
        // options and store the line in altRoutePolyline.
        if (routePolyline == null) {
            routePolyline = map.addPolyline(options);
        } else {
            altRoutePolyline = map.addPolyline(options
                    .color(getResources().getColor(R.color.mobile_route_to))
                    .width(12.0f));
        }
    }

    // Draws the label centred on a mutable copy of the icon, with a smaller font when it is too wide.
    private BitmapDrawable createLabelIcon(int iconRes, String plate, int value) {
        // Decoded resource bitmaps are immutable and a Canvas needs a mutable bitmap, hence the
        // ARGB_8888 copy.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes)
                .copy(Bitmap.Config.ARGB_8888, true);
        Typeface typeface = Typeface.create("Roboto", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(getContext(), 12));
        Rect bounds = new Rect();
        // Measured at 12 dp first; for example, on a 60 px wide icon, a 57 px wide label meets the
        // limit of 56 and is redrawn at 8 dp.
        paint.getTextBounds(plate, 0, plate.length(), bounds);
        Canvas canvas = new Canvas(bitmap);
        if (bounds.width() >= canvas.getWidth() - 4) {
            paint.setTextSize(dpToPx(getContext(), 8));
        }
        // The baseline is the centre minus half of descent plus ascent, which centres the text
        // vertically because ascent is negative. For a height of 60, ascent -10 and descent 3: 30
        // - 5 + 3.5 = 28.5, cast to 28, plus 4 gives 32. The x position is half the width minus 2.
        canvas.drawText(plate, canvas.getWidth() / 2 - 2,
                (int)((canvas.getHeight() / 2 - 5 - (paint.descent() + paint.ascent()) / 2.0f)) + 4,
                paint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Removes every tracked marker and both polylines. Nulling the polylines makes the next
     * drawRoute start again with the main colour. userMarker is left in place.
     */
    public void clearMap() {
        Iterator it = markers.iterator();
        while (it.hasNext()) {
            Marker marker = (Marker) it.next();
            marker.remove();
        }
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        if (altRoutePolyline != null) {
            altRoutePolyline.remove();
            altRoutePolyline = null;
        }
    }

    public void locateUser() {
        // Both the map and the client must exist, otherwise a toast is shown instead.
        if (map != null && locationClient != null) {
            showSearchingToast();
        } else {
            Toast.makeText(getActivity(),
                    "\u041a\u0430\u0440\u0442\u0430 \u0435\u0449\u0435 \u043d\u0435 \u0433\u043e\u0442\u043e\u0432\u0430",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the stops and the drawn state, then acts on the plan's flags. A fixed start draws
     * vehicles for the start station and the endpoints without transfers. A fixed end draws
     * vehicles for the start and end stations plus transfer markers from the plan's items. Each
     * case starts its own RouteTask, whose polylines appear only after these markers, once the
     * task finishes. If both flags are set, both cases run.
     */
    public void showRoute(RoutePlan plan, List routeInfoList) {
        stops.clear();
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        if (altRoutePolyline != null) {
            altRoutePolyline.remove();
            altRoutePolyline = null;
        }
        // Markers are removed only when the map exists.
        if (markers.size() != 0 && map != null) {
            Iterator it = markers.iterator();

            while (it.hasNext()) {
                ((Marker) it.next()).remove();
            }
        }
        if (plan.isStartFixed()) {
            new RouteTask().execute(new RoutePlan[]{plan});
            List empty = new ArrayList();
            addRouteMarkers(routeInfoList, plan.getStartStation().getStopCode(), true);
            addRouteEndpoints(plan.getStartPoint(), plan.getEndPoint(), empty);
        }
        if (plan.isEndFixed()) {
            new RouteTask().execute(new RoutePlan[]{plan});
            addRouteMarkers(routeInfoList, plan.getStartStation().getStopCode(), true);
            addRouteMarkers(routeInfoList, plan.getEndStation().getStopCode(), false);
            addRouteEndpoints(plan.getStartPoint(), plan.getEndPoint(), plan.getItems());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement StopsListener.
        stopsListener = (StopsListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        busDataManager = BusDataManager.getInstance(getActivity());
        locationClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .build();
        // Once the map is ready, the camera moves to the last saved tap, or to the default point
        // when none is saved, and the tap and marker click handlers are installed.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                MapFragment.this.map = map;
                String lat = AppPrefs.getCoordsLx(MapFragment.this.getActivity());
                String lng = AppPrefs.getCoordsLy(MapFragment.this.getActivity());
                // The coordinates are stored as strings; a missing value falls back to the same
                // point newInstance uses.
                Double lat2 = lat != null ? Double.valueOf(lat) : new Double("41.26465");
                Double lng2 = lng != null ? Double.valueOf(lng) : new Double("69.21627");
                CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(lat2, lng2));
                MapFragment.this.map.animateCamera(update);
                MapFragment.this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (MapFragment.this.userMarker == null) {
                            MapFragment.this.userMarker = MapFragment.this.map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title("\u0412\u044b \u0437\u0434\u0435\u0441\u044c")
                                    .visible(true)
                                    .draggable(true));
                        } else {
                            MapFragment.this.userMarker.setPosition(latLng);
                        }
                        LatLng pos = MapFragment.this.userMarker.getPosition();
                        // Searches around the marker's position, which after setPosition equals
                        // the tap, then saves the tap as the next starting camera point.
                        new StopsTask().execute(new String[]{String.valueOf(pos.latitude), String.valueOf(pos.longitude)});
                        AppPrefs.setCoordsLx(MapFragment.this.getActivity(), String.valueOf(latLng.latitude));
                        AppPrefs.setCoordsLy(MapFragment.this.getActivity(), String.valueOf(latLng.longitude));
                    }
                });
                MapFragment.this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        // Returning true consumes the click, which suppresses the default camera
                        // move and info window; that is why the info window is opened explicitly.
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Keeps showStopMarkers from calling an activity that is no longer attached.
        stopsListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the client is connected only while the fragment
        // is started.
        locationClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        locationClient.disconnect();
    }

    /**
     * Called on the UI thread, and only with a non-empty list of stops near the tapped point.
     */
    public interface StopsListener {
        void onStopsFound(List list);
    }

    /**
     * Queries the stops in doInBackground, then in onPostExecute, on the UI thread, replaces the
     * stops list and draws its markers.
     */
    private class StopsTask extends AsyncTask {

        protected List fetchStops(String... params) {
            // Expects latitude then longitude; with no parameters, both become empty strings.
            String lat = params.length != 0 ? params[0] : "";
            String lng = params.length != 0 ? params[1] : "";
            return busDataManager.getStationsWithinRadius(lat, lng, 200.0);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchStops((String[]) params);
        }

        protected void onStopsLoaded(List stopsResult) {
            // Copies the result into the shared list that showStopMarkers reads.
            stops.clear();
            Iterator it = stopsResult.iterator();

            while (it.hasNext()) {
                stops.add((Stop) it.next());
            }

            showStopMarkers();
        }

        @Override
        protected void onPostExecute(Object result) {
            onStopsLoaded((List) result);
        }
    }

    /**
     * Builds one RouteDetails per leg in the background. A fixed start gives a single leg from the
     * start point to the end point. A fixed end gives two legs: along the start station's route to
     * the last item, then along the end station's route from the first item to the end point.
     */
    private class RouteTask extends AsyncTask {

        protected List buildRoutes(RoutePlan... plans) {
            ArrayList list = new ArrayList<>();
            RoutePlan plan = (plans.length != 0) ? plans[0] : null;
            if (plan == null) {
                return null;
            }
            if (plan.isStartFixed()) {
                String routeId = plan.getStartStation().getStationId();
                RouteDetails details = BusApi.buildRouteDetails(busDataManager.findRouteById(routeId));
                details.setSchedules(busDataManager.getStations(routeId, "0"));
                details.setPlatforms(GeoMath.tripsBetweenStops(details, plan.getStartPoint(), plan.getEndPoint()));
                if (busDataManager == null) return null;
                list.add(details);
            }
            if (plan.isEndFixed()) {
                // The first leg follows the start station's route, like the fixed-start case, but
                // ends at the last item.
                String routeId = plan.getStartStation().getStationId();
                RouteDetails details = BusApi.buildRouteDetails(busDataManager.findRouteById(routeId));
                if (busDataManager == null) return null;
                details.setSchedules(busDataManager.getStations(routeId, "0"));
                // Reading the last item needs a non-empty items list, or get throws
                // IndexOutOfBoundsException.
                details.setPlatforms(GeoMath.tripsBetweenStops(details, plan.getStartPoint(), (Stop) plan.getItems().get(plan.getItems().size() - 1)));
                list.add(details);
                String endRouteId = plan.getEndStation().getStationId();
                RouteDetails endDetails = BusApi.buildRouteDetails(busDataManager.findRouteById(endRouteId));
                if (busDataManager == null) return null;
                endDetails.setSchedules(busDataManager.getStations(endRouteId, "0"));
                endDetails.setPlatforms(GeoMath.tripsBetweenStops(endDetails, (Stop) plan.getItems().get(0), plan.getEndPoint()));
                list.add(endDetails);
            }
            return list;
        }

        protected void onRoutesLoaded(List routeList) {
            // drawRoute needs getResources, which throws when the fragment is not attached, so
            // detached or null results are dropped.
            if (routeList == null || !isAdded()) return;
            // showRoute starts this task only when a flag is set, so the list holds at least one
            // leg here.
            route = (RouteDetails) routeList.get(0);
            Iterator it = routeList.iterator();
            while (it.hasNext()) {
                drawRoute((RouteDetails) it.next());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread, so it must not touch the map.
            return buildRoutes((RoutePlan[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, where the map can be drawn on.
            onRoutesLoaded((List) result);
        }
    }
}
