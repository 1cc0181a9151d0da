/*
 * Shows a Google map of bus stops and live bus arrivals for one saved favorite stop, or for a stop
 * the user taps, and refreshes the arrivals on a timer. Loading runs as a chain of AsyncTasks:
 * FavoriteLoadTask fetches the favorite route into routeData, PrepareStationsTask turns its
 * stations into RouteDetails in nearbyRoutes and starts polling, and each poll runs RouteLoadTask.
 * RouteLoadTask builds ArrivalInfo entries into stations, redraws the bus markers and reports to
 * the host activity through MapCallbacks. A map click places a draggable location marker and
 * fetches nearby stops with NearbyPointsTask. Tapping a stop marker restarts the chain for that
 * stop, and tapping a bus marker selects it and draws its route polylines. Lifecycle methods
 * toggle the polling flag, so onPause ends the refresh loop and onResume restarts it once a first
 * load has completed.
 */
package com.example.hotaru.tashtrans;

import app.model.ArrivalInfo;
import app.model.BusRoute;
import app.model.RouteDetails;
import app.model.Station;
import app.model.Stop;
import app.model.Trip;

import app.api.AppPrefs;
import app.api.BusApi;
import app.api.BusDataManager;
import app.api.RouteCalculator;

import com.google.android.gms.common.api.GoogleApiClient;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.common.GooglePlayServicesUtil;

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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FavoriteMapFragment extends SupportMapFragment {

    /**
     * Static, so it is shared by every instance of the fragment. It stays true until the first
     * RouteLoadTask result is handled, and onResume restarts polling only after that has happened
     * in some instance.
     */
    private static Boolean firstLoad = true;

    /**
     * Station id to focus on once. onRoutesBuilt passes it to selectStationByName on each refresh
     * until a match sets initialSelected.
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Passing true stops onRoutesBuilt from trying to select targetId.
     */
    public void setInitialSelected(boolean initialSelected) {
        this.initialSelected = initialSelected;
    }

    /**
     * Builds the fragment with a normal map type (1), the compass off and the camera at fixed
     * default coordinates, zoom 15. The options are stored under "MapOptions" and the favorite id
     * under "favorite_id", which onCreate reads back; a null or empty id leaves the fragment out
     * of favorite mode.
     */
    public static FavoriteMapFragment newInstance(String favorite_id) {
        GoogleMapOptions options = new GoogleMapOptions();

        Double loc1 = new Double("41.26465");
        Double loc2 = new Double("69.21627");

        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(loc1, loc2), 15);
        options.mapType(1)
                .compassEnabled(false)
                .camera(cameraPosition);

        CameraPosition.Builder builder = CameraPosition.builder();
        builder.target(new LatLng(loc1, loc2));

        Bundle bundle = new Bundle();
        bundle.putParcelable("MapOptions", options);
        bundle.putSerializable("favorite_id",favorite_id);
        FavoriteMapFragment mapFragment = new FavoriteMapFragment();
        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    /**
     * The selected arrival's code, or empty when none is selected. onRoutesBuilt uses it to
     * reselect the same entry after each refresh.
     */
    private Stop emptyPoint = new Stop();
    private String selectedStopId = "";
    /**
     * Set only in favorite mode, from the favorite stop's coordinates. moveCameraToLocation and
     * addPointMarkers read it and need it to be non-null.
     */
    private Location currentLocation;
    private String targetId = "";
    private GoogleMap map;
    private boolean playServicesOk = true;
    /**
     * Polling flag: the refresh runnable reposts itself only while it is true. onPause, onDetach
     * and a missing routeData in RouteLoadTask clear it.
     */
    private boolean polling;
    /**
     * The favorite route loaded by FavoriteLoadTask. Its stop list is filled lazily by
     * PrepareStationsTask.
     */
    private BusRoute routeData;
    private BusDataManager dataStore;
    private GoogleApiClient locationClient;
    private Handler handler;
    private Runnable refreshRunnable;

    /**
     * Becomes true after a successful selectStationByName or selectStationById call, which ends
     * the per-refresh retry of targetId.
     */
    private boolean initialSelected = false;
    /**
     * Name of the stop used as the direction reference when arrivals are computed. It comes from
     * the favorite's title or from the last tapped stop marker.
     */
    private String selectedPointKey = "";
    /**
     * When true, the next RouteLoadTask result selects the first (soonest) arrival, draws its
     * route and calls onStationsLoaded, then clears itself. loadFavorite sets it again.
     */
    private boolean autoSelect = true;
    /**
     * True when a non-empty favorite_id argument was given. In that mode the favorite stop itself
     * is resolved, shown and used to position the camera.
     */
    private boolean favoriteMode = false;

    private boolean forceRefresh = false;

    private MapCallbacks listener;

    public boolean hasLocationMarker() {
        return locationMarker != null;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 18 dp at density
     * 2.0 gives 36.5, which becomes 36.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * One RouteDetails per favorite station, titled with the station id. drawRoute and
     * RouteLoadTask look entries up by that title.
     */
    private List nearbyRoutes = new ArrayList();
    /**
     * Current ArrivalInfo list sorted by ETA, replaced on each refresh. Marker clicks and both
     * select methods search it.
     */
    private List stations = new ArrayList();

    private String favoriteId;
    private Stop favoritePoint;

    /**
     * Stores the id in preferences, which RouteLoadTask falls back to when favoriteId is null.
     * Setting autoSelect makes the next arrival result pick its first entry.
     */
    private void loadFavorite(){
        System.out.println("Start new favorite"+favoriteId);
        AppPrefs.setStationId(getContext(),favoriteId);
        autoSelect = true;
        new FavoriteMapFragment.FavoriteLoadTask().execute(new String[0]);
    }

    /**
     * First task in the loading chain: it loads routeData off the main thread, and its result
     * handler starts PrepareStationsTask.
     */
    private class FavoriteLoadTask extends AsyncTask
    {
        protected BusRoute loadFavoriteData(String... sArr)
        {
            // Runs on a background thread and writes shared fields directly; the main thread reads
            // them only after onPostExecute.
            routeData = dataStore.getFavorite(favoriteId);
            if(favoriteMode) {
                List allPoints = dataStore.loadBusStations();
                // The favorite's title is the stop key: it becomes the direction reference and is
                // used to find the stop in the full station list.
                selectedPointKey = routeData.getTitle();
                Stop point = BusDataManager.findStationById(selectedPointKey, allPoints);
                if(point != null)
                    favoritePoint = point;
                else
                {
                    // When the stop cannot be found, a placeholder with zero coordinates is used,
                    // so the later camera and marker code still gets parseable numbers.
                    favoritePoint = new Stop();
                    favoritePoint.setLineName("Избранное не найдено");
                    favoritePoint.setName("00000");
                    favoritePoint.setLatitude("0.0");
                    favoritePoint.setLongitude("0.0");
                }
            }


            return routeData;
        }

        /**
         * Runs on the main thread. PrepareStationsTask is started before the camera moves, so
         * station preparation overlaps with marker drawing.
         */
        protected void onFavoriteLoaded(BusRoute loadedData)
        {
            onDataLoaded();
            new FavoriteMapFragment.PrepareStationsTask().execute(new String[0]);
            if(favoriteMode) {
                // The favorite stop's coordinates are parsed from strings into a Location so that
                // moveCameraToLocation can center on it and place the location marker there.
                currentLocation = new Location("");
                currentLocation.setLatitude(Double.valueOf(favoritePoint.getLatitude()));
                currentLocation.setLongitude(Double.valueOf(favoritePoint.getLongitude()));
                // Adding the favorite stop to nearbyPoints makes addPointMarkers draw it as a
                // tappable stop marker.
                nearbyPoints.add(favoritePoint);
                moveCameraToLocation();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFavoriteData((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onFavoriteLoaded((BusRoute)o);
        }
    }


    /**
     * Second task in the chain: it resolves routeData's stations into RouteDetails with direction
     * lists sorted by distance, then starts polling.
     */
    private class PrepareStationsTask extends AsyncTask
    {
        /**
         * Work is done only when routeData has no stops yet. Otherwise the result is an empty
         * list, and that empty list still replaces nearbyRoutes.
         */
        protected List prepareStations(String... param)
        {
            if (param.length != 0) {
                String value = param[0];
            }
            List routes = new ArrayList();

            // The stops are parsed and resolved once, then stored back on routeData, so later
            // calls and RouteLoadTask see the resolved list.
            if(routeData.getStops() == null)
            {
                List stops = routeData.parseStops();
                List resolvedStops = new ArrayList();

                for (Iterator iterator = stops.iterator(); iterator.hasNext();)
                {
                    Station station = (Station)iterator.next();
                    resolvedStops.add(dataStore.resolveRoute(station));
                }

                routeData.setStops(resolvedStops);

                for (Iterator iterator = routeData.getStops().iterator(); iterator.hasNext();)
                {
                    Station station = (Station)iterator.next();
                    // Each stored station is resolved again here, and the copy returned by
                    // resolveRoute is the one that receives the direction lists below.
                    Station resolved = dataStore.resolveRoute(station);

                    boolean showSchedule = dataStore.isLocationEnabled();


                    RouteDetails routeDetails = BusApi.buildRouteDetails(resolved);
                    routeDetails.setTitle(resolved.getStationId());

                    List routeInfo = new ArrayList();

                    // the direction order depends on whether the favorite point lies on this route
                    if(dataStore.containsStation(resolved.getStationId(),routeData.getTitle()))
                    {
                        resolved.setLines(dataStore.getStations(resolved.getStationId(), "0"));
                        resolved.setStops(dataStore.getStations(resolved.getStationId(), "1"));

                        routeInfo.addAll(resolved.getLines());
                        routeInfo.addAll(resolved.getStops());

                        routeDetails.setSchedules(resolved.getLines());
                        routeDetails.setNotices(resolved.getStops());

                    }else
                    {
                        resolved.setLines(dataStore.getStations(resolved.getStationId(), "1"));
                        resolved.setStops(dataStore.getStations(resolved.getStationId(), "0"));

                        routeInfo.addAll(resolved.getLines());
                        routeInfo.addAll(resolved.getStops());

                        routeDetails.setSchedules(resolved.getLines());
                        routeDetails.setNotices(resolved.getStops());
                    }

                    // Sorts nearest first by comparing distances as numbers. Collections.sort is
                    // stable, so stops at equal distance keep their loaded order.
                    Collections.sort(routeDetails.getSchedules(), new Comparator() {
                        public int compare(Object object1, Object object2) {
                            return compareByDistance((Stop)object1, (Stop)object2);
                        }

                        public int compareByDistance(Stop a, Stop b) {
                            Double distA = Double.valueOf(a.getDistance());
                            Double distB = Double.valueOf(b.getDistance());
                            if (distA < distB)
                                return -1;
                            if (distA > distB)
                                return 1;
                            else return 0;
                        }
                    });

                    // Same nearest-first ordering, applied to the other direction list.
                    Collections.sort(routeDetails.getNotices(), new Comparator() {
                        public int compare(Object object1, Object object2) {
                            return compareByDistance((Stop)object1, (Stop)object2);
                        }

                        public int compareByDistance(Stop a, Stop b) {
                            Double distA = Double.valueOf(a.getDistance());
                            Double distB = Double.valueOf(b.getDistance());
                            if (distA < distB)
                                return -1;
                            if (distA > distB)
                                return 1;
                            else return 0;
                        }
                    });

                    // Transfers hold both direction lists together, schedules first, each in its
                    // order before sorting, because routeInfo was filled before the sorts.
                    routeDetails.setTransfers(routeInfo);

                    routes.add(routeDetails);
                }
            }
            return routes;
        }

        /**
         * Runs on the main thread. It replaces nearbyRoutes, tells the host the data is ready,
         * then starts the refresh loop, whose first tick runs immediately.
         */
        protected void onStationsPrepared(List loaded) {
            if(nearbyRoutes == null) {
                return;
            }else{
                nearbyRoutes = loaded;
                markInitialized();

                if(listener != null) {
                    listener.onDataReady();
                }

                startPolling();
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return prepareStations((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onStationsPrepared((List)o);
        }
    }


    /**
     * Fetches stops near a coordinate pair and then shows them as markers.
     */
    private class NearbyPointsTask extends AsyncTask
    {
        /**
         * Expects latitude then longitude as strings. With no parameters, empty strings are passed
         * to getNearbyStations.
         */
        protected List fetchPoints(String... params) {
            String lat = "";
            String lng = "";
            if(params.length != 0) {
                lat = params[0];
                lng = params[1];
            }
            return dataStore.getNearbyStations(lat, lng);
        }

        /**
         * Rebuilds nearbyPoints from the result, which drops the points from an earlier fetch,
         * then draws them.
         */
        protected void onPointsFetched(List stations) {
            nearbyPoints = new ArrayList();
            for(Iterator iterator = stations.iterator(); iterator.hasNext();) {
                Stop station = (Stop)iterator.next();
                nearbyPoints.add(station);
            }
            showNearbyPoints();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPoints((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPointsFetched((List)o);
        }
    }

    /**
     * Task run on each polling tick: it fetches live vehicles for every favorite station and keeps
     * the next arrival per station.
     */
    private class RouteLoadTask extends AsyncTask
    {
        protected List buildRoutes(String... params) {
            List result = new ArrayList();
            // With no route loaded yet, polling stops and the favorite load restarts. Returning
            // null makes onRoutesBuilt do nothing, and the chain restarts polling once stations
            // are prepared.
            if(routeData == null) {
                if(favoriteId == null)
                    favoriteId = AppPrefs.getStationId(getContext());
                polling = false;
                loadFavorite();
                return null;
            }
            if(routeData.getStops() == null)
                return result;

            // All station ids are collected first so that one fetchBusesInfo call covers every
            // station.
            List stationIds = new ArrayList();
            for(Iterator stationIterator = routeData.getStops().iterator(); stationIterator.hasNext();) {
                Station station = (Station)stationIterator.next();
                stationIds.add(station.getStationId());
            }

            String sessionId = dataStore.getSessionId();
            boolean showSchedule = dataStore.isLocationEnabled();

            BusApi busApi = new BusApi(sessionId, showSchedule);
            List vehicles = busApi.fetchBusesInfo(stationIds, dataStore.isSortEnabled());

            for(Iterator stationIterator = routeData.getStops().iterator(); stationIterator.hasNext();) {
                Station station = (Station)stationIterator.next();
                List relevant = new ArrayList();
                for(Iterator vehicleIterator = vehicles.iterator(); vehicleIterator.hasNext();) {
                    ArrivalInfo vehicle = (ArrivalInfo)vehicleIterator.next();
                    // A vehicle belongs to a station when its time label equals the station id.
                    if(vehicle.getTimeLabel().equals(station.getStationId()))
                        relevant.add(vehicle);
                }

                // Direction "0" is used when the station contains the selected stop and "1"
                // otherwise. This matches the swap in PrepareStationsTask, whose lists are passed
                // to computeArrivals below.
                String type = "0";
                if(dataStore.containsStation(station.getStationId(),selectedPointKey))
                    type = "0";
                else
                    type = "1";

                RouteDetails routeInfo = null;
                // Matches the prepared RouteDetails by title, which PrepareStationsTask set to the
                // station id. Stations without a match add nothing.
                for(Iterator routeIterator = nearbyRoutes.iterator(); routeIterator.hasNext();) {
                    RouteDetails route = (RouteDetails)routeIterator.next();
                    if(route.getTitle().equals(station.getStationId())) {
                        routeInfo = route;
                        break;
                    }
                }
                if(routeInfo != null)
                {
                    List processed = RouteCalculator.computeArrivals(
                            relevant,
                            routeInfo.getPlatforms(),
                            routeInfo.getStops(),
                            selectedPointKey,
                            routeInfo.getSchedules(),
                            routeInfo.getNotices(),type);

                    // Only the first computed arrival is kept. Its plate is replaced by the stop
                    // code and its time label by the station id, so the later lookups by station
                    // id work.
                    if(processed.size() == 0)
                        continue;
                    ArrivalInfo item = (ArrivalInfo) processed.get(0);
                    item.setPlate(station.getStopCode());
                    item.setTimeLabel(station.getStationId());
                    result.add(item);
                }
            }
            return result;
        }

        /**
         * Runs on the main thread: it sorts arrivals by ETA, redraws markers and drives selection
         * in up to three steps, namely auto-select, target selection and reselecting the previous
         * choice.
         */
        protected void onRoutesBuilt(List built)
        {
            if(built == null) {
                return;
            }else
            {
                stations = new ArrayList();
                // Sorts soonest first by parsing each ETA as a number; an ETA that is not numeric
                // makes the Double constructor throw.
                Collections.sort(built, new Comparator() {
                    public int compare(Object object1, Object object2) {
                        return compareByEta((ArrivalInfo)object1, (ArrivalInfo)object2);
                    }

                    public int compareByEta(ArrivalInfo a, ArrivalInfo b) {

                        Double distA = new Double(a.getEta());
                        Double distB = new Double(b.getEta());
                        if (distA > distB)
                            return 1;
                        if (distA < distB)
                            return -1;
                        else return 0;
                    }
                });

                for (Iterator station_iter = built.iterator(); station_iter.hasNext(); ) {
                    ArrivalInfo station = (ArrivalInfo) station_iter.next();
                    stations.add(station);
                }

                // Markers are redrawn before firstLoad is cleared, so the flag means a result has
                // reached the map.
                drawStationMarkers();
                firstLoad = false;
                if(listener != null) {
                    if(stations != null) {
                        if(stations.size() != 0) {
                            boolean refresh = forceRefresh;
                        }
                        if (stations.size() != 0) {
                            // Only happens on the first result after loadFavorite and only when at
                            // least one arrival exists; otherwise autoSelect stays true for the
                            // next refresh.
                            if (autoSelect) {
                                listener.onStationSelected((ArrivalInfo) stations.get(0));
                                drawRoute(((ArrivalInfo) stations.get(0)).getTimeLabel());
                                listener.onStationsLoaded(stations);
                                autoSelect = false;
                            }
                        }
                    }
                }

                // Retried on each refresh until selectStationByName finds targetId and sets
                // initialSelected.
                if(stations != null && !initialSelected)
                {
                    selectStationByName(targetId);
                }

                // Because autoSelect was just cleared above, this block also runs on the pass that
                // auto-selected. The previous selection is found again by code; with none
                // recorded, the first arrival is reported.
                if(stations != null && !autoSelect && listener != null) {
                    listener.onRoutesUpdated(stations);
                    if(selectedStopId != null && !selectedStopId.equals("")) {
                        for (Iterator iterator = stations.iterator(); iterator.hasNext(); ) {
                            ArrivalInfo station = (ArrivalInfo) iterator.next();
                            if (station.getCode().equals(selectedStopId)) {
                                listener.onStationSelected(station);
                                break;
                            }
                        }
                    }
                    else if (stations.size() != 0) listener.onStationSelected((ArrivalInfo) stations.get(0));
                }
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return buildRoutes((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onRoutesBuilt((List)o);
        }
    }


    private void onDataLoaded()
    {

    }

    /**
     * Sets initialized once, and only when Play Services were available at the last onResume.
     */
    private void markInitialized()
    {
        if(!playServicesOk)
        {
            return;
        }else
        {
            if(!initialized)
            {
                initialized = true;
            }
        }
    }


    /**
     * Draws text centered on a mutable copy of a drawable resource and returns it. The copy is
     * needed because a decoded resource bitmap cannot be drawn on.
     */
    private BitmapDrawable createLabelIcon(int resourceId, String text) {
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), resourceId);

        Bitmap bitmap = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
        Typeface typeface = Typeface.create("Arial", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);


        // The text starts at 18 dp.
        paint.setTextSize(
                dpToPx(getContext(),
                        18));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        Canvas canvas = new Canvas(bitmap);

        // shrink the label when it does not fit into the icon
        if (textRect.width() >= (canvas.getWidth() - 4))
        {
            paint.setTextSize(
                    dpToPx(getContext(),
                            7));
        }
        // Horizontal center shifted 2 pixels left. Because the paint is center-aligned, x is the
        // middle of the text.
        int xPos = (canvas.getWidth() / 2) -2 ;
        // Subtracting half of (descent + ascent) puts the text's vertical middle at the icon's
        // center minus 5. For example, with height 40, ascent -20 and descent 5, the result is 15
        // + 7.5, which truncates to 22.
        int yPos = (int) ((canvas.getHeight() / 2 - 5) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, paint);

        return new BitmapDrawable(getResources(), bitmap);
    }


    /**
     * Removes the current bus markers from the map and adds one per arrival. Each new marker is
     * tagged with its ArrivalInfo so the click listener can find it again by code.
     */
    private void drawStationMarkers() {
        if(!playServicesOk)
        {
            return;
        }else
        {
            for (Iterator iterator = stationMarkers.iterator(); iterator.hasNext(); ) {
                Marker marker = (Marker) iterator.next();
                marker.remove();
            }

            for (Iterator iterator = stations.iterator(); iterator.hasNext(); ) {
                ArrivalInfo value = (ArrivalInfo) iterator.next();
                // Latitude is read from getDestination and longitude from getStopName; both must
                // be numeric strings or the Double constructor throws.
                Double loc1 = new Double(value.getDestination());
                Double loc2 = new Double(value.getStopName());
                int icon_id = value.getBusIcon();
                if (!playServicesOk) {
                    return;
                }
                BitmapDescriptor icons = BitmapDescriptorFactory.fromResource(icon_id);
                // The icon needs getResources and getContext, so markers are added only while the
                // fragment is attached.
                if (isAdded()) {

                    BitmapDrawable drawable = createLabelIcon(value.getEtaIcon(), value.getPlate());
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(loc1, loc2))
                            .icon(BitmapDescriptorFactory.fromBitmap(drawable.getBitmap())).anchor(0.5f, 0.5f)
                            .flat(true).alpha(1.0f)
                            .title(value.getPlate());
                    Marker marker = map.addMarker(markerOptions);
                    marker.setTag(value);
                    stationMarkers.add(marker);
                }
            }
        }
    }

    /**
     * Adds a stop marker for each nearby point without removing earlier ones. Each marker is
     * tagged with its Stop so a tap selects that stop.
     */
    private void showNearbyPoints() {
        Iterator iterator = nearbyPoints.iterator();
        while(iterator.hasNext()) {
            Stop station = (Stop)iterator.next();
            Double loc1 = new Double(station.getLatitude());
            Double loc2 = new Double(station.getLongitude());

            Marker stationMarker = map.addMarker(
                    new MarkerOptions().position(new LatLng(loc1, loc2)).icon(BitmapDescriptorFactory.fromResource(R.drawable.mobile_stop_6)).anchor(0.5f, 0.5f).title(station.getLineName()).snippet(station.getName()));
            stationMarker.setTag(station);
        }

        if(listener != null)
            listener.onNearbyLoaded();
    }

    Polyline primaryRoute;
    Polyline secondaryRoute;

    /**
     * Replaces the two route lines with those of the route titled selectedId. If no title matches,
     * the old lines are still removed and nothing is drawn.
     */
    private void drawRoute(String selectedId)
    {
        if(primaryRoute != null) {
            primaryRoute.remove();
        }
        if(secondaryRoute != null) {
            secondaryRoute.remove();
        }

        for (Iterator iterator = nearbyRoutes.iterator(); iterator.hasNext(); ) {
            RouteDetails route = (RouteDetails) iterator.next();
            if (route.getTitle().equals(selectedId))
            {

                // Forward line built from the platforms list and backward line from the stops
                // list, each 12 pixels wide in its own color.
                PolylineOptions forwardOptions = new PolylineOptions()
                        .color(getResources().getColor(R.color.mobile_route_from))
                        .width(12);

                PolylineOptions backwardOptions = new PolylineOptions()
                        .color(getResources().getColor(R.color.mobile_route_to))
                        .width(12);

                for (Iterator tripIterator = route.getPlatforms().iterator(); tripIterator.hasNext(); ) {
                    Trip routeDetails = (Trip) tripIterator.next();
                    try {
                        // Each trip stores latitude in getStartName and longitude in getEndName. A
                        // point that does not parse is printed and skipped, so the line still
                        // draws through the rest.
                        Double loc1 = Double.valueOf(routeDetails.getStartName());
                        Double loc2 = Double.valueOf(routeDetails.getEndName());

                        forwardOptions.add(new LatLng(loc1, loc2));
                    } catch(NumberFormatException e) {
                        System.out.println(e);
                    }
                }

                for (Iterator tripIterator = route.getStops().iterator(); tripIterator.hasNext(); ) {
                    Trip routeDetails = (Trip) tripIterator.next();
                    try {
                        Double loc1 = Double.valueOf(routeDetails.getStartName());
                        Double loc2 = Double.valueOf(routeDetails.getEndName());

                        backwardOptions.add(new LatLng(loc1, loc2));
                    } catch(NumberFormatException e) {
                        System.out.println(e);
                    }
                }

                primaryRoute = map.addPolyline(forwardOptions);
                secondaryRoute = map.addPolyline(backwardOptions);
            }
        }
    }

    private boolean useMarker = false;

    /**
     * Does nothing before the map is ready. Otherwise it centers at zoom 15 on currentLocation and
     * adds the location and stop markers.
     */
    private void moveCameraToLocation() {
        if(map == null)
        {
            return;
        }else {

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 15);
            map.moveCamera(cameraUpdate);
            addPointMarkers();
        }
    }

    /**
     * Builds a single-update, high-accuracy request. If neither fine nor coarse location is
     * granted, it asks for fine location with request code 112, which onRequestPermissionsResult
     * handles; otherwise it shows the location-unavailable toast.
     */
    private void requestLocation() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(0L);

        if(ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[] {
                    "android.permission.ACCESS_FINE_LOCATION"
            }, 112);
        } else {
            Toast.makeText(getActivity(), this.getResources().getString(R.string.mobile_location_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type. All
     * calls happen on the main thread.
     */
    public interface MapCallbacks {

        void onDataReady();

        void onStationsLoaded(List stops);

        void onRoutesUpdated(List stops);

        void onStationSelected(ArrivalInfo info);

        void onNearbyLoaded();

        void onPointSelected(Stop station);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement MapCallbacks. onDetach
        // clears the reference again.
        listener = (MapCallbacks)activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // A favorite id given as an argument switches the fragment into favorite mode, in which
        // the favorite is loaded as soon as the map is ready.
        if((((String)getArguments().getSerializable("favorite_id")) != null) && (((String)getArguments().getSerializable("favorite_id")).length() > 0)) {
            favoriteId = (String)getArguments().getSerializable("favorite_id");
            favoriteMode = true;
        }
        polling = true;
        dataStore = BusDataManager.getInstance(getActivity());
        // Location client connected in onStart and disconnected in onStop.
        locationClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).build();

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                String coordsLx = AppPrefs.getCoordsLx(getActivity());
                String coordsLy = AppPrefs.getCoordsLy(getActivity());

                // Outside favorite mode, a view counter in preferences shows the dialog on views 0
                // to 2 and the help toast while the counter is between 4 and 7, incrementing it
                // each time one is shown.
                if(!favoriteMode) {
                    int counter = AppPrefs.getViewNewMap(getContext());
                    if (counter < 3) {
                        showErrorDialog("");
                        AppPrefs.setViewNewMap(getContext(),counter+1);
                    }
                    if (counter > 3 && counter < 8)
                    {
                        Toast.makeText(getActivity(), getResources().getString(R.string.mobile_help_text), Toast.LENGTH_LONG).show();
                        AppPrefs.setViewNewMap(getContext(),counter+1);
                    }
                }

                Double loc1;
                Double loc2;

                // Starts at the last clicked map position saved by the click listener, or at fixed
                // default coordinates when none is saved.
                if(coordsLx!=null) loc1 = Double.valueOf(coordsLx);
                else loc1 = new Double("41.26465");
                if(coordsLy!=null) loc2 = Double.valueOf(coordsLy);
                else loc2 = new Double("69.21627");

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
                        new LatLng(loc1, loc2));

                map.moveCamera(cameraUpdate);

                // Returning true from this listener consumes every marker tap, so the map's
                // default camera move and info window do not happen unless shown explicitly.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                            Object tag = marker.getTag();

                            if(tag != null)
                            {
                                if(tag instanceof ArrivalInfo)
                                {
                                    // The tag holds the object from when the marker was drawn;
                                    // matching by code picks the entry in the current stations
                                    // list and records it for reselection after refreshes.
                                    ArrivalInfo station = (ArrivalInfo) marker.getTag();
                                    for (Iterator iterator = stations.iterator(); iterator.hasNext(); ) {
                                        ArrivalInfo _station = (ArrivalInfo) iterator.next();
                                        if(station.getCode().equals(_station.getCode())) {
                                            listener.onStationSelected(_station);
                                            drawRoute(_station.getTimeLabel());
                                            selectedStopId = _station.getCode();
                                            break;
                                        }
                                    }
                                }
                                if(tag instanceof Stop)
                                {
                                    Stop station = (Stop) marker.getTag();
                                    // the location marker is tagged "ITS" and is not selectable
                                    if(station.getLineName().equals("ITS"))
                                    {
                                        return true;
                                    }
                                    // Highlights the tapped stop, puts a distance title built from
                                    // getShortLabel in its info window and restores the normal
                                    // icon on the previously highlighted marker.
                                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mobile_stop_7));
                                    marker.setTitle("От вас "+station.getShortLabel() + " метров");
                                    marker.showInfoWindow();
                                    if(selectedMarker != null)
                                        selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mobile_stop_6));
                                    selectedMarker = marker;
                                    // Tapping the stop already in use as the reference does not
                                    // reload anything.
                                    if(station.getName().equals(selectedPointKey))
                                        return true;
                                    else
                                        selectedPointKey = station.getName();

                                    // The tapped stop becomes the new favorite key with ",0"
                                    // appended, and loadFavorite restarts the loading chain for
                                    // it.
                                    favoriteId = station.getName() + ",0";
                                    loadFavorite();


                                    if(listener != null)
                                    {
                                        listener.onPointSelected(station);
                                    }
                            }
                        }
                    return true;
                    }
                });

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Saves the tapped position so that onMapReady starts there the next time
                        // the map opens.
                        AppPrefs.setCoordsLx(getActivity(), String.valueOf(latLng.latitude));
                        AppPrefs.setCoordsLy(getActivity(), String.valueOf(latLng.longitude));

                        if(locationMarker == null) {
                            locationMarker = map.addMarker(
                                    new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude)).title(getResources().getString(R.string.mobile_current_location)).draggable(true).visible(true));

                            Stop point = new Stop();
                            point.setLineName("ITS");
                            locationMarker.setTag(point);
                        }
                        else
                            locationMarker.setPosition(latLng);

                        // Nearby stops are fetched around the location marker, which now sits at
                        // the tapped point.
                        FavoriteMapFragment.this.loadNearbyPoints();
                    }
                });

                if(favoriteMode) {
                    loadFavorite();
                }
            }
        });
    }

    private Marker locationMarker;
    private Marker selectedMarker;

    /**
     * Does nothing before the map is ready. If no location marker exists it creates one at fixed
     * default coordinates, then fetches stops around the marker's position.
     */
    public void loadNearbyPoints()
    {
        if(map == null)
            return;
        Double lat = new Double("41.26465");
        Double lng = new Double("69.21627");

        if(locationMarker == null)
        {
            locationMarker = map.addMarker(
                    new MarkerOptions().position(new LatLng(lat, lng)).title(getResources().getString(R.string.mobile_current_location)).draggable(true).visible(true));
            Stop point = new Stop();
            point.setLineName("ITS");
            // The "ITS" line name makes the click listener ignore taps on this marker.
            locationMarker.setTag(point);
        }

        LatLng latLng = locationMarker.getPosition();
        String latitude = String.valueOf(latLng.latitude);
        String longitude = String.valueOf(latLng.longitude);

        new FavoriteMapFragment.NearbyPointsTask().execute(new String[]{latitude, longitude});
    }

    private boolean initialized;

    /**
     * Shows the dialog_message layout with a title and an OK button that only closes the dialog.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.dialog_message);
        builder.setTitle(R.string.mobile_error_dialog_title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * Moves the location marker to the camera's center, creating it there if needed. It does
     * nothing before the map is ready.
     */
    public void updateLocationMarker() {
        if(map == null)
            return;

        LatLng latLng = map.getCameraPosition().target;
        if(locationMarker == null) {
            locationMarker = map.addMarker(
                    new MarkerOptions().position(latLng).title(getResources().getString(R.string.mobile_current_location)).draggable(true).visible(true));
            Stop point = new Stop();
            point.setLineName("ITS");
            locationMarker.setTag(point);
        }
        else
            locationMarker.setPosition(latLng);
    }


    /**
     * Handles the result of the request made in requestLocation under the same code 112.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case 112: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), this.getResources().getString(R.string.mobile_location_permission_granted), Toast.LENGTH_LONG).show();
                    requestLocation();
                } else {
                    Toast.makeText(getActivity(), this.getResources().getString(R.string.mobile_location_permission_denied), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Focuses on the arrival whose time label (station id) equals name; the loop has no break, so
     * the last match wins. The arrival needs non-null coordinate strings, or nothing happens and
     * initialSelected stays false.
     */
    public void selectStationByName(String name) {
        ArrivalInfo station = null;
        for(Iterator iterator = stations.iterator(); iterator.hasNext();) {
            ArrivalInfo curStation = (ArrivalInfo)iterator.next();
            if(curStation.getTimeLabel().equals(name))
            {
                station = curStation;
            }
        }
        if(station != null && station.getDestination() != null &&
                station.getStopName() != null) {
            Double loc1 = Double.valueOf(station.getDestination());
            Double loc2 = Double.valueOf(station.getStopName());

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(loc1, loc2),15);

            map.moveCamera(cameraUpdate);
            // Selecting and drawing the route happen only with a host attached, but
            // initialSelected is set either way.
            if(listener != null) {
                listener.onStationSelected(station);
                drawRoute(name);
            }
            initialSelected = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any value other than 0, which is the success code, means Play Services are unusable.
        // playServicesOk then stays false, and that stops marker drawing and markInitialized.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if(isAvailable != 0)
        {
            playServicesOk = false;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, getActivity(), 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            dialog.show();
        }
        // Polling is false here after onPause, so the loop restarts on resume, but only once some
        // instance has completed a first load. Before that, the loading chain starts polling
        // itself.
        if(!polling && !firstLoad) {
            if (handler != null && refreshRunnable != null)
                handler.removeCallbacks(refreshRunnable);
            startPolling();
        }
        polling = true;
    }

    /**
     * Like selectStationByName but matches on the arrival's code. It also records selectedStopId
     * so that later refreshes reselect this arrival.
     */
    public void selectStationById(String _id) {
        ArrivalInfo station = null;
        String name = "";
        for(Iterator iterator = stations.iterator(); iterator.hasNext();) {
            ArrivalInfo curStation = (ArrivalInfo)iterator.next();
            if(curStation.getCode().equals(_id))
            {
                name = curStation.getTimeLabel();
                station = curStation;
            }
        }
        if(station != null && station.getDestination() != null &&
                station.getStopName() != null) {
            Double loc1 = Double.valueOf(station.getDestination());
            Double loc2 = Double.valueOf(station.getStopName());

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(loc1, loc2),15);
            selectedStopId = station.getCode();
            map.moveCamera(cameraUpdate);
            if(listener != null) {
                listener.onStationSelected(station);
                drawRoute(name);
            }
            initialSelected = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        locationClient.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        locationClient.connect();
    }

    /**
     * Bus markers from the last drawStationMarkers pass, kept so that the next pass can remove
     * them.
     */
    private List stationMarkers = new ArrayList();
    private List pendingMarkers = new ArrayList();

    // refreshes arrivals every 8 seconds while polling is enabled
    private void startPolling() {
        // Any previous loop is cancelled before a new Handler and runnable are made, so at most
        // one refresh chain is queued. The handler is created on the calling thread, the main
        // thread here.
        if (handler != null && refreshRunnable != null)
            handler.removeCallbacks(refreshRunnable);
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is checked on every tick, so clearing it ends the chain at the next run
                // without removing the callback.
                if(polling) {
                    new RouteLoadTask().execute(new String[0]);
                    handler.postDelayed(this, 8000L);
                }
            }
        };
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh chain stops at its next tick; onResume restarts it.
        polling = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later task results skip every host callback.
        listener = null;
        polling = false;
    }

    /**
     * Adds a new location marker at currentLocation and one stop marker per nearby point. Because
     * the locationMarker reference is replaced, later moves apply only to the newest marker.
     */
    private void addPointMarkers()
    {
        if(map != null && nearbyPoints != null) {

            MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                        .title(this.getResources().getString(R.string.mobile_current_location))
                        .draggable(true)
                        .visible(true);
                locationMarker = map.addMarker(markerOptions);

                Stop point = new Stop();
                point.setLineName("ITS");
                locationMarker.setTag(point);


            for (Iterator station_iter = nearbyPoints.iterator(); station_iter.hasNext(); ) {
                Stop nearbyPoint = (Stop) station_iter.next();
                Double loc1 = Double.valueOf(nearbyPoint.getLatitude());
                Double loc2 = Double.valueOf(nearbyPoint.getLongitude());
                Marker stationMarker = map.addMarker(new MarkerOptions().position(new LatLng(loc1, loc2)).icon(BitmapDescriptorFactory.fromResource(R.drawable.mobile_stop_6)).anchor(0.5f, 0.5f).title(nearbyPoint.getLineName()));
                stationMarker.setTag(nearbyPoint);
            }
        }
    }

    /**
     * Stops shown as tappable markers. NearbyPointsTask replaces the list, and the favorite load
     * appends the favorite stop to it.
     */
    private List nearbyPoints = new ArrayList();
}
