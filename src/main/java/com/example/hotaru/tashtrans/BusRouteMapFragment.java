/*
 * Shows one transit route on a Google map, with its stops, its two path lines and the vehicles on
 * it, and keeps one chosen vehicle highlighted and moving. The factory packs route, station,
 * distance, vehicle code and a start camera into the arguments. Once the map is ready, onCreate
 * starts two background tasks: one fetches vehicle positions and the other builds the route
 * details. It also starts a repeating refresh on a main-thread Handler. Vehicle results go to
 * showBuses, and route results go to drawRoute through the shared routeInfo field. The hosting
 * activity must implement RouteMapListener to receive vehicle details and selections.
 */
package com.example.hotaru.tashtrans;

import app.api.BusApi;
import app.api.BusDataManager;
import app.api.RouteCalculator;

import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.Station;
import app.model.Stop;
import app.model.Trip;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class BusRouteMapFragment extends SupportMapFragment{



    private String stationId;
    private String stationDist;
    private String busId;
    private String routeId;
    private RouteMapListener listener;
    /**
     * True between onResume and onPause. The refresh Runnable only reposts itself while this is
     * set, so a pause ends polling at the next tick.
     */
    private boolean active=false;
    private Handler handler;
    private Runnable refreshTask;
    private GoogleMap map; //карта
    /**
     * Marker for the vehicle whose code equals busId. It is created in showBuses and moved by
     * updateSelectedMarker.
     */
    private Marker selectedMarker; //Выбранный транспорт
    /**
     * selectedBus is the latest result for busId and currentBus is the one before it. Each
     * showBuses shifts selectedBus into currentBus.
     */
    private ArrivalInfo currentBus,selectedBus;
    private BusDataManager dataManager;
    /**
     * Copied from isNotifyEnabled in onCreate. loadBuses fetches only when this is true and
     * otherwise returns an empty list.
     */
    private boolean localMode=false;
    /**
     * Set by clearBuses when the chosen vehicle's plain marker is kept as previousMarker.
     * updateSelectedMarker removes that marker and clears the flag.
     */
    private boolean markerNeedsReset=false;
    private Marker previousMarker;
    private List stopList = new ArrayList();
    private List stationList = new ArrayList();
    private List vehicleList = new ArrayList();
    private List selectedBuses=new ArrayList();
    private int lastIndex = -1;
    /**
     * Set when the user taps a vehicle marker. While it is true, listener callbacks from the
     * refresh are skipped, and the next showBuses clears all vehicle markers.
     */
    private boolean busChosen=false;
    private int pending=-1;
    private List buses=new ArrayList();
    private List allBuses=new ArrayList();
    /**
     * Holds ArrivalInfo entries, not markers. Each entry carries its own map Marker through
     * getVehicle.
     */
    private List busMarkers=new ArrayList();
    /**
     * Shared by both tasks. loadBuses builds it on its worker thread if it is still null, and
     * RouteLoadTask replaces it when its own result arrives.
     */
    private RouteDetails routeInfo;
    private List routeBuses=new ArrayList();
    /**
     * Cleared once the map is ready. onResume restarts polling only after that point, because
     * onMapReady starts the first polling loop itself.
     */
    private Boolean initialLoad=true;
    private float zoomLevel=14.0F;
    private Station routeSource;
    /**
     * This flag and stopsDrawn make drawRoute add stops and lines once, however many times it is
     * called.
     */
    private boolean routeDrawn=false;
    private boolean stopsDrawn=false;
    private Polyline forwardPolyline,backwardPolyline;
    private Marker stationMarker;
    private List pathPoints=new ArrayList();
    private List markers=new ArrayList();
    /**
     * Cleared by onResume when Play services report a problem. drawRoute and the vehicle-marker
     * loop then stop adding markers.
     */
    private boolean playServicesOk=true;

    /**
     * lat and lon go through new Double(String), which throws NumberFormatException for text that
     * is not a number. The camera starts there at zoom 14.
     */
    public static BusRouteMapFragment newInstance(String route_id,String station_id,String station_dist,String bus_id,String lat,String lon){

        CameraPosition camera;

        GoogleMapOptions options=new GoogleMapOptions();
        Double lan=new Double(lat);
        Double lng=new Double(lon);
        camera=CameraPosition.fromLatLngZoom(new LatLng(lan ,lng),14.0f);
        // Map type 1 is the normal road map.
        options.mapType(1)
                .compassEnabled(false)
                .camera(camera);
        CameraPosition.builder()
                .target(new LatLng(lan,lng));
        Bundle bus_args=new Bundle();
        bus_args.putSerializable("route_id",route_id);
        bus_args.putSerializable("station_id",station_id);
        bus_args.putSerializable("station_dist",station_dist);
        bus_args.putSerializable("bus_id",bus_id);
        // SupportMapFragment reads its start options from the arguments under this key.
        bus_args.putParcelable("MapOptions", options);
        BusRouteMapFragment busRouteMapFragment=new BusRouteMapFragment();
        busRouteMapFragment.setArguments(bus_args);
        return busRouteMapFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement RouteMapListener.
        listener=(RouteMapListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
            Bundle extras=getArguments();
            routeId = (String) extras.getSerializable("route_id");
            busId= (String) extras.get("bus_id");
            stationId= (String) extras.getSerializable("station_id");
            stationDist= (String) extras.getSerializable("station_dist");  //расстояние до остановки
            dataManager=BusDataManager.getInstance(getActivity());
            localMode=dataManager.isNotifyEnabled();
        // Everything that needs the map waits for this callback, which can arrive after onCreate
        // has returned.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                map=m;
                map.getUiSettings().setMapToolbarEnabled(false);
                // The two tasks run independently, and either may finish first. loadBuses covers
                // the case where routeInfo is not yet set.
                new BusLoadTask().execute(new String[]{routeId,stationId});
                new RouteLoadTask().execute(new String[]{routeId,stationId});

                // Only vehicle markers carry an ArrivalInfo tag; stop markers carry a Stop tag or
                // none and only show their info window. Returning true skips the map's default
                // click handling, so the info window is opened by hand.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Object tag = marker.getTag();
                        if (tag!= null && tag.getClass().equals(ArrivalInfo.class)) {
                            ArrivalInfo bus = (ArrivalInfo) tag;
                            // The previously highlighted marker is given the plain vehicle icon,
                            // using the tapped entry's icon id.
                            if (selectedMarker!= null) {
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(bus.getVehicleIcon());
                                selectedMarker.setIcon(icon);
                            }
                            int rank = bus.getRank();
                            listener.getBusInfo(bus, stationId, String.valueOf(rank), routeInfo);
                            // Switching busId makes the next showBuses run clearBuses, because
                            // busChosen is set, and follow the tapped vehicle from then on.
                            busId=bus.getCode();
                            busChosen=true;
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(bus.getBusIcon());
                            marker.setTitle(bus.getDirection());
                            marker.setIcon(icon);
                        }
                        marker.showInfoWindow();
                        return true;

                    }
                });
                // Cleared before startPolling so that a later onResume knows polling is already
                // set up.
                initialLoad=false;
                startPolling(routeId, stationId);
                prepareStation();
                if (dataManager!= null&& dataManager.isShowAll()) {
                    Toast.makeText(getContext(), "Карта активна", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The Runnable is posted at once. Each run, while active is true, starts a BusLoadTask and
     * moves the chosen marker. It then reposts itself after 10 s when isLocationEnabled is true
     * and after 5 s otherwise. Once active is false it stops reposting, and onResume posts a fresh
     * loop.
     */
    private void startPolling(final String route_id, final String station_id) {

        handler = new Handler();
        refreshTask = new Runnable() {
            @Override
            public void run() {

                if (active) {
                    new BusLoadTask().execute((new String[]{route_id, station_id}));
                    updateSelectedMarker();

                 if(dataManager.isLocationEnabled()){
                        handler.postDelayed(this,10000);
                    }else{
                        handler.postDelayed(this, 5000);
                    }

                }
            }
        };
        handler.post(refreshTask);
    }


    /**
     * Runs right after a BusLoadTask is started, so it uses the positions from the previous
     * result. Coordinates come from getDestination as latitude and getStopName as longitude. The
     * marker moves from where it is now toward selectedBus.
     */
    private void updateSelectedMarker() {
        if(map!=null&&selectedMarker!=null){
            if(currentBus!=null){
        Double desti= Double.valueOf(currentBus.getDestination());
                Double lon= Double.valueOf(currentBus.getStopName());
                int icon_bus = selectedBus.getBusIcon();
                ArrivalInfo bus = selectedBus;
                Integer rank = -1;
                if (selectedBus != null) {
                    rank = bus.getRank();
                }
                if (listener!=null&&!busChosen) {
                    listener.getBusInfo(bus, stationId, String.valueOf(rank), routeInfo);
                }
                BitmapDescriptor mark=BitmapDescriptorFactory.fromResource(icon_bus);
                LatLng busTo = new LatLng(Double.valueOf(selectedBus.getDestination()),Double.valueOf(selectedBus.getStopName()));
                LatLng busfrom = new LatLng(Double.valueOf(currentBus.getDestination()), Double.valueOf(currentBus.getStopName()));
                selectedMarker.setIcon(mark);
                selectedMarker.setTitle(selectedBus.getDirection());
                selectedMarker.setZIndex(1.0f);
                selectedMarker.setFlat(true);
                // the old marker of the chosen bus is removed once the selected marker has taken over
                if (markerNeedsReset) {
                            previousMarker.remove();

                            markerNeedsReset = false;

                }
                // The activity hears about the followed vehicle only until the user picks one by
                // tapping.
                if(listener!=null&&!busChosen)
                    listener.onBusSelected(selectedBus);
                if (selectedMarker != null) {
                   animateMarker(selectedMarker, busTo,false);
                }
            }
        }
    }
    private void prepareStation() {
        if(map!=null){
            if(currentBus!=null){

                Double lan = Double.valueOf(currentBus.getDestination());
                Double lon = Double.valueOf(currentBus.getStopName());
                LatLng stationCoord = new LatLng(lan, lon);

            }

        }
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so all marker
     * changes happen in showBuses.
     */
    private class BusLoadTask extends AsyncTask{


        @Override
        protected Object doInBackground(Object[] params) {
            return loadBuses((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {


            showBuses((List) result);
        }

        /**
         * param holds the route id and the station id, and both become "" when it is empty.
         * Directions are assigned from routeInfo's platforms and stops. If routeInfo is still
         * null, it is first built here from findRouteById.
         */
        protected List loadBuses(String... param) {
            String routeID="";
            String stationID="";
            if (param.length != 0) {
                routeID= param[0];
                stationID= param[1];
        } else {
                routeID="";
                stationID="";
        }
            boolean online = dataManager.isLocationEnabled();
            List toReturn=new ArrayList();
            if (localMode) {
                toReturn = new BusApi(dataManager.getSessionId()
                        , online).fetchBusInfo(routeID, stationID
                        , dataManager.isShowAll()
                        , dataManager.isSortEnabled()
                );
                if(routeInfo==null) {
                    routeSource=dataManager.findRouteById(routeID);
                        routeInfo=BusApi.buildRouteDetails(routeSource);
                    toReturn= RouteCalculator.assignDirections(toReturn,routeInfo.getPlatforms(),routeInfo.getStops());
                } else{

                    toReturn = RouteCalculator.assignDirections(toReturn,routeInfo.getPlatforms(),routeInfo.getStops());
                }
            }

             return toReturn;
        }

        /**
         * First the markers of the other vehicles are kept or rebuilt. Then the entries for busId
         * are found and the chosen vehicle's position history and marker are advanced.
         */
        protected void showBuses(List data) {

            // After a tap, every old vehicle marker is dropped so that the new busId is drawn from
            // scratch.
            if(busChosen){
                clearBuses();
            }
            allBuses=new ArrayList(data);
            // a bus come onto the route or gone from it: the other buses' markers are drawn anew
            int kept=0,others=0;
            // others counts entries that are not the chosen vehicle, and kept counts matches
            // between entries and busMarkers by code. Example: busMarkers holds A and B, and the
            // data holds A, B and T, with T chosen. Then others is 2 and kept is 2, so the markers
            // are moved. If the data is A, C and T, kept is 1, so all markers are rebuilt.
            for (Object datum : data) {
                ArrivalInfo bus = (ArrivalInfo) datum;
                if (!bus.getCode().equals(busId)) others++;
                for (Object mrk : busMarkers) if (((ArrivalInfo) mrk).getCode().equals(bus.getCode())) kept++;
            }
            if(kept!=others||kept!=busMarkers.size()){
                for (Object mrk : busMarkers) ((ArrivalInfo) mrk).getVehicle().remove();
                busMarkers.clear();
            }
            // Rebuild: one flat, centred marker per vehicle other than the chosen one, tagged with
            // its entry so a tap can find it.
            if(busMarkers.size()==0) {
                for (Object datum : data) {
                    ArrivalInfo bus = (ArrivalInfo) datum;

                    if (!bus.getCode().equals(busId)) {
                        Double lat = Double.valueOf(bus.getDestination());
                        Double lon = Double.valueOf(bus.getStopName());
                        int vehicleIcon = bus.getVehicleIcon();
                        // Returns from showBuses, so the chosen vehicle is not updated either
                        // while Play services are unavailable.
                        if(!playServicesOk)
                            return;
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(vehicleIcon);


                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lon))
                                   .icon(icon)
                                    .flat(true)
                                    .zIndex(1.0f)
                                    .anchor(0.5f, 0.5f);
                            Marker vehicle = map.addMarker(markerOptions);


                        bus.setVehicle(vehicle);
                        vehicle.setTag(bus);
                        markers.add(vehicle);
                        busMarkers.add(bus);
                    }
                }

            }else {

                    // Update: each kept entry is matched to the new data by code and its marker is
                    // moved and given a new icon. A failure is only logged, and the loop goes on.
                    for (Object mrk : busMarkers) {
                        ArrivalInfo bus = (ArrivalInfo) mrk;
                        for (Object info : data) {
                            ArrivalInfo arr = (ArrivalInfo) info;
                            if (bus.getCode().equals(arr.getCode())) {
                                Double lat = Double.valueOf(arr.getDestination());
                                Double lon = Double.valueOf(arr.getStopName());
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(arr.getVehicleIcon());
                                try{
                                bus.getVehicle().setPosition(new LatLng(lat, lon));
                                bus.getVehicle().setIcon(icon);
                                }catch (IllegalArgumentException e){
                                    Log.i("ds","red"+busChosen);
                                }

                            }
                        }
                    }

            }

            // Only the first entry with the chosen code is used.
            selectedBuses = new ArrayList();
            for (Object datum : data) {
                ArrivalInfo bus = (ArrivalInfo) datum;
                if (bus.getCode().equals(busId)) {
                    selectedBuses.add(bus);
                }
            }


                // When the chosen vehicle is not in this result, its marker and the listener are
                // left as they are.
                if (selectedBuses.size() == 0) {
                    return;
                }

                // The first result sets both fields to the same entry and adds no marker. Example:
                // refresh 1 sets both to P1. Refresh 2 sets currentBus to P1 and selectedBus to P2
                // and adds the marker at P1. The next timer tick animates it toward P2.
                if (currentBus == null && selectedBus == null) {
                    currentBus = (ArrivalInfo) selectedBuses.get(0);
                    selectedBus = (ArrivalInfo) selectedBuses.get(0);
                } else {

                    currentBus = selectedBus;
                    selectedBus = (ArrivalInfo) selectedBuses.get(0);
                    Double desti=Double.valueOf(currentBus.getDestination());
                    Double lon=Double.valueOf(currentBus.getStopName());
                    BitmapDescriptor icon= BitmapDescriptorFactory.fromResource(selectedBus.getBusIcon());

                    if(map!=null){
                        if(selectedMarker==null){
                            // The title shows status and speed. updateSelectedMarker later
                            // overwrites it with the direction.
                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(desti,lon))
                                    .icon(icon)
                                    .flat(true)
                                    .zIndex(1.0f)
                                    .anchor(0.5f,0.5f)
                                    .snippet(selectedBus.getDirection())
                                    .title(selectedBus.getStatus()+" , "+ selectedBus.formatSpeed());
                            selectedMarker=map.addMarker(markerOptions);
                        }
                    }

                }

                notifySelection();
            }
        }


        private class RouteLoadTask extends AsyncTask {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadRoute((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onRouteLoaded((RouteDetails) result);
            }

            /**
             * The details are built from findRouteById whatever localMode is. The route's lines
             * and stops are then loaded by direction code and joined, lines first, into the
             * transfers list that drawRoute turns into stop markers.
             */
            protected RouteDetails loadRoute(String... param) {

                String routeID="";
                if (param.length != 0) {
                    routeID= param[0];
                } else {
                    routeID="";

                }

                 boolean online = dataManager.isLocationEnabled();
                if(dataManager==null){
                    return null;
                }
                RouteDetails toReturn=null;
                routeSource= dataManager.findRouteById(routeID);
                if(localMode) {
                     toReturn = BusApi.buildRouteDetails(routeSource);
                }else{
                     toReturn = BusApi.buildRouteDetails(routeSource);
                }

                List transfers=new ArrayList();
                // the direction codes "0" and "1" swap depending on whether the route contains the station
                if(dataManager.containsStation(routeId,stationId)){
                    routeSource.setLines(dataManager.getStations(routeSource.getStationId(),"0"));
                    routeSource.setStops(dataManager.getStations(routeSource.getStationId(),"1"));
                    transfers.addAll(routeSource.getLines());
                    transfers.addAll(routeSource.getStops());
                }else {
                    routeSource.setLines(dataManager.getStations(routeSource.getStationId(),"1"));
                    routeSource.setStops(dataManager.getStations(routeSource.getStationId(),"0"));
                    transfers.addAll(routeSource.getLines());
                    transfers.addAll(routeSource.getStops());}

                toReturn.setTransfers(transfers);

               return toReturn;
            }


            protected void onRouteLoaded(RouteDetails data) {
                // isAdded stops a result that arrives after the fragment has left its activity
                // from drawing, since getResources would throw then.
                if(data==null||!isAdded())
                    return;
                routeInfo=data;
                drawRoute();

            }

        }
        /**
         * Each transfer stop becomes a marker. The stop whose name equals stationId gets its own
         * icon and becomes stationMarker, direction "1" stops get a second icon, and all others
         * get a third. Platforms form the primary-colour line and stops the accent-colour line,
         * with latitude and longitude parsed from each Trip's start and end names.
         */
        private void drawRoute(){

                if(routeInfo==null||!playServicesOk)
                    return;

                if(!stopsDrawn){

                    for(Object o:routeInfo.getTransfers()){
                        Stop stop=(Stop) o;
                       Double lat=Double.valueOf(stop.getLatitude());
                        Double lng=Double.valueOf(stop.getLongitude());
                         if(stop.getName().equals(stationId)){
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.src1))
                                    .anchor(0.5f, 0.5f)
                                    .alpha(0.7f)
                                    .flat(true)
                                    .title(stop.getLineName()));
                            markers.add(marker);
                            stationMarker=marker;

                            marker.setTag(stop);
                        } else if (stop.getDirection().equals("1")) {
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_recenter))
                                    .anchor(0.5f, 0.5f)
                                    .alpha(0.7f)
                                    .flat(true)
                                    .title(stop.getLineName()));
                            markers.add(marker);

                        }
                        else{ Marker marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng( lat, lng))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_button))
                                .anchor(0.5f, 0.5f)
                                .alpha(0.7f)
                                .flat(true)
                                .title(stop.getLineName()));
                            markers.add(marker);
                       }
                    }




                    stopsDrawn=true;
                }

                if(!routeDrawn){
                    PolylineOptions forwardOptions = new PolylineOptions()
                            .color(this.getResources().getColor(R.color.colorPrimary))
                            .width(12);
                    PolylineOptions backwardOptions = new PolylineOptions()
                            .color(this.getResources().getColor(R.color.colorAccent))
                            .width(12);
                    Double lan;
                    Double lon;
                    for(Object object:routeInfo.getPlatforms()){
                        Trip trip=(Trip)object;
                        try{
                             lan= Double.valueOf(trip.getStartName());
                           lon= Double.valueOf(trip.getEndName());
                            forwardOptions.add(new LatLng( lan,lon));
                        }catch (NumberFormatException nm){
                            System.out.println(nm);
                        }
                    }
                    for(Object object:routeInfo.getStops()){
                        Trip trip=(Trip)object;
                        try{
                            lan= Double.valueOf(trip.getStartName());
                            lon= Double.valueOf(trip.getEndName());
                            backwardOptions.add(new LatLng( lan,lon));
                        }catch (NumberFormatException nm){
                            System.out.println(nm);
                        }
                    }
                    forwardPolyline = map.addPolyline(forwardOptions);
                    backwardPolyline = map.addPolyline(backwardOptions);
                    routeDrawn=true;

                }

        }

        /**
         * rank is -1 when no vehicle is selected. The callback is skipped once the user has tapped
         * a vehicle.
         */
        private void notifySelection() {
            Integer rank = -1; ArrivalInfo bus = selectedBus;
            if (bus!= null) {
                rank = bus.getRank();
            }
            if (listener!=null&&!busChosen) {
                listener.getBusInfo(bus, stationId, String.valueOf(rank), routeInfo);
            }
        }
        // moves the marker linearly to the new position over 3 seconds
        private void animateMarker(final Marker  marker, final LatLng toPosition,
                                   final boolean hideMarker) {

            final android.os.Handler handler = new android.os.Handler();


            // The start time is taken before the first frame so that elapsed time stays monotonic,
            // using uptimeMillis.
            final long start = SystemClock.uptimeMillis();
            // The start position goes through a screen point and back, so it is the marker's
            // position at screen-pixel precision.
            Projection proj = map.getProjection();
            Point startPoint = proj.toScreenLocation(marker.getPosition());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 3000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // Linear: t equals elapsed/3000. Example: after 1500 ms, t is 0.5, and the
                    // marker sits halfway between start and target.
                    float t = interpolator.getInterpolation(
                            (float)elapsed/duration);
                    double lng = t * toPosition.longitude + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t)
                            * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat,lng));
                    if (t < 1.0) {
                        // The next frame follows in 16 ms, about 60 frames a second, until t
                        // reaches 1.
                        handler.postDelayed(this, 16);
                    } else {
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                    }
                }
            });
        }
        /**
         * Removes the chosen marker and resets both positions, so the next showBuses starts the
         * chosen vehicle fresh. Markers of other vehicles are removed. The plain marker of the
         * vehicle now in busId is kept in previousMarker until updateSelectedMarker removes it.
         * busMarkers is then empty, so showBuses rebuilds it.
         */
        private void clearBuses(){
            if(selectedMarker!=null){
                selectedMarker.remove();
                selectedMarker=null;
            }
            currentBus=null;
            selectedBus=null;
            for(Object o:busMarkers){
                ArrivalInfo bus=(ArrivalInfo) o;
                if(bus.getCode().equals(busId)){
                            previousMarker=bus.getVehicle();
                            markerNeedsReset=true;
                }else{
                    if(bus.getVehicle()!=null){
                        bus.getVehicle().remove();
                        bus.setVehicle(null);
                    }
                }
            }

            busMarkers.clear();
             busChosen=false;


        }

        /**
         * Implemented by the host activity. The String returned by getBusInfo is not used here.
         */
        public interface RouteMapListener{
            public void onBusSelected(ArrivalInfo bus);
            public String getBusInfo(ArrivalInfo info,String stopId,String label,RouteDetails routeDetails);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // notifySelection and updateSelectedMarker check for null before calling back.
        listener=null;
    }

    @Override
    public void onPause() {
        super.onPause();
        active=false;
    }

    @Override
    public void onResume() {
        super.onResume();


        // A result of 0 is success. Any other code clears playServicesOk and shows the Play
        // services error dialog, whose cancel handler does nothing.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != 0) {
               playServicesOk=false;
             //Display error dialog
             GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            })
                            .show();
        }
        // After a pause, the pending Runnable is removed before a new loop starts, so two loops
        // never run side by side.
        if(!active&&!initialLoad)  {
            if(handler!=null&&refreshTask!=null){
                    handler.removeCallbacks(refreshTask);
            }
        startPolling(routeId, stationId);
        }
        active=true;
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
