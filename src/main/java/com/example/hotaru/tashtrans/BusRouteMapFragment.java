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

import maps.BaseMapFragment;
import maps.MapHandle;
import maps.MapReadyListener;
import maps.Projection;

import mapmodel.MapMarker;
import mapmodel.MapPolyline;
import mapmodel.MarkerIcon;
import mapmodel.MarkerIcons;
import mapmodel.MarkerOptions;
import mapmodel.PolylineOptions;

import playservices.PlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class BusRouteMapFragment extends BaseMapFragment{



    private String stationId;
    private String stationDist;
    private String busId;
    private String routeId;
    private RouteMapListener listener;
    private boolean active=false;
    private Handler handler;
    private Runnable refreshTask;
    private MapHandle map; //карта
    private MapMarker selectedMarker; //Выбранный транспорт
    private ArrivalInfo currentBus,selectedBus;
    private BusDataManager dataManager;
    private boolean localMode=false;
    private boolean markerNeedsReset=false;
    private MapMarker previousMarker;
    private List stopList = new ArrayList();
    private List stationList = new ArrayList();
    private List vehicleList = new ArrayList();
    private List selectedBuses=new ArrayList();
    private int lastIndex = -1;
    private boolean busChosen=false;
    private int pending=-1;
    private List buses=new ArrayList();
    private List allBuses=new ArrayList();
    private List busMarkers=new ArrayList();
    private RouteDetails routeInfo;
    private List routeBuses=new ArrayList();
    private static Boolean initialLoad=true;
    private float zoomLevel=14.0F;
    private Station routeSource;
    private boolean routeDrawn=false;
    private boolean stopsDrawn=false;
    private MapPolyline forwardPolyline,backwardPolyline;
    private MapMarker stationMarker;
    private List pathPoints=new ArrayList();
    private List markers=new ArrayList();
    private boolean playServicesOk=true;

    public static BusRouteMapFragment newInstance(String route_id,String station_id,String station_dist,String bus_id,String lat,String lon){

        CameraPosition camera;

        GoogleMapOptions options=new GoogleMapOptions();
        Double lan=new Double(lat);
        Double lng=new Double(lon);
        camera=CameraPosition.c(new LatLng(lan ,lng),14.0f);
        options.n(1)
                .d(false)
                .c(camera);
        CameraPosition.b()
                .c(new LatLng(lan,lng));
        Bundle bus_args=new Bundle();
        bus_args.putSerializable("route_id",route_id);
        bus_args.putSerializable("station_id",station_id);
        bus_args.putSerializable("station_dist",station_dist);
        bus_args.putSerializable("bus_id",bus_id);
        bus_args.putParcelable("MapOptions", options);
        BusRouteMapFragment busRouteMapFragment=new BusRouteMapFragment();
        busRouteMapFragment.g1(bus_args);
        return busRouteMapFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener=(RouteMapListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h1(true);
            Bundle extras=l();
            routeId = (String) extras.getSerializable("route_id");
            busId= (String) extras.get("bus_id");
            stationId= (String) extras.getSerializable("station_id");
            stationDist= (String) extras.getSerializable("station_dist");  //расстояние до остановки
            dataManager=BusDataManager.getInstance(f());
            localMode=dataManager.isNotifyEnabled();
        u1(new MapReadyListener() {
            @Override
            public void a(MapHandle m) {
                map=m;
                map.g().a(false);
                new BusLoadTask().execute(new String[]{routeId,stationId});
                new RouteLoadTask().execute(new String[]{routeId,stationId});

                map.k(new MapHandle.MarkerClickListener() {
                    @Override
                    public boolean a(MapMarker marker) {
                        Object lin = marker.b();
                        if (lin!= null && lin.getClass().equals(ArrivalInfo.class)) {
                            ArrivalInfo bus = (ArrivalInfo) lin;
                            if (selectedMarker!= null) {
                                MarkerIcon icon = MarkerIcons.b(bus.getVehicleIcon());
                                selectedMarker.e(icon);
                            }
                            int rank = bus.getRank();
                            listener.getBusInfo(bus, stationId, String.valueOf(rank), routeInfo);
                            busId=bus.getCode();
                            busChosen=true;
                            MarkerIcon icon = MarkerIcons.b(bus.getBusIcon());
                            marker.i(bus.getDirection());
                            marker.e(icon);
                        }
                        marker.l();
                        return true;

                    }
                });
                initialLoad=false;
                startPolling(routeId, stationId);
                prepareStation();
                if (dataManager!= null&& dataManager.isShowAll()) {
                    Toast.makeText(n(), "Карта активна", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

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
                MarkerIcon mark=MarkerIcons.b(icon_bus);
                LatLng busTo = new LatLng(Double.valueOf(selectedBus.getDestination()),Double.valueOf(selectedBus.getStopName()));
                LatLng busfrom = new LatLng(Double.valueOf(currentBus.getDestination()), Double.valueOf(currentBus.getStopName()));
                selectedMarker.e(mark);
                selectedMarker.i(selectedBus.getDirection());
                selectedMarker.k(1.0f);
                selectedMarker.d(true);
                // the old marker of the chosen bus is removed once the selected marker has taken over
                if (markerNeedsReset) {
                            previousMarker.c();

                            markerNeedsReset = false;

                }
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


    private class BusLoadTask extends AsyncTask{


        @Override
        protected Object doInBackground(Object[] params) {
            return loadBuses((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {


            showBuses((List) result);
        }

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
                        routeInfo=BusApi.buildRouteGeometry(routeSource);
                    toReturn= RouteCalculator.assignDirections(toReturn,routeInfo.getPlatforms(),routeInfo.getStops());
                } else{

                    toReturn = RouteCalculator.assignDirections(toReturn,routeInfo.getPlatforms(),routeInfo.getStops());
                }
            }

             return toReturn;
        }

        protected void showBuses(List data) {

            if(busChosen){
                clearBuses();
            }
            allBuses=new ArrayList(data);
            if(busMarkers.size()==0) {
                for (Object datum : data) {
                    ArrivalInfo bus = (ArrivalInfo) datum;

                    if (!bus.getCode().equals(busId)) {
                        Double lat = Double.valueOf(bus.getDestination());
                        Double lon = Double.valueOf(bus.getStopName());
                        int vehicleIcon = bus.getVehicleIcon();
                        if(!playServicesOk)
                            return;
                        MarkerIcon icon = MarkerIcons.b(vehicleIcon);


                            MarkerOptions markerOptions = new MarkerOptions().t(new LatLng(lat, lon))
                                   .p(icon)
                                    .e(true)
                                    .x(1.0f)
                                    .c(0.5f, 0.5f);
                            MapMarker vehicle = map.b(markerOptions);


                        bus.setVehicle(vehicle);
                        vehicle.h(bus);
                        markers.add(vehicle);
                        busMarkers.add(bus);
                    }
                }

            }else {

                    for (Object mrk : busMarkers) {
                        ArrivalInfo bus = (ArrivalInfo) mrk;
                        for (Object info : data) {
                            ArrivalInfo arr = (ArrivalInfo) info;
                            if (bus.getCode().equals(arr.getCode())) {
                                Double lat = Double.valueOf(arr.getDestination());
                                Double lon = Double.valueOf(arr.getStopName());
                                MarkerIcon icon = MarkerIcons.b(arr.getVehicleIcon());
                                try{
                                bus.getVehicle().f(new LatLng(lat, lon));
                                bus.getVehicle().e(icon);
                                }catch (IllegalArgumentException e){
                                    Log.i("ds","red"+busChosen);
                                }

                            }
                        }
                    }

            }

            selectedBuses = new ArrayList();
            for (Object datum : data) {
                ArrivalInfo bus = (ArrivalInfo) datum;
                if (bus.getCode().equals(busId)) {
                    selectedBuses.add(bus);
                }
            }


                if (selectedBuses.size() == 0) {
                    return;
                }

                if (currentBus == null && selectedBus == null) {
                    currentBus = (ArrivalInfo) selectedBuses.get(0);
                    selectedBus = (ArrivalInfo) selectedBuses.get(0);
                } else {

                    currentBus = selectedBus;
                    selectedBus = (ArrivalInfo) selectedBuses.get(0);
                    Double desti=Double.valueOf(currentBus.getDestination());
                    Double lon=Double.valueOf(currentBus.getStopName());
                    MarkerIcon icon= MarkerIcons.b(selectedBus.getBusIcon());

                    if(map!=null){
                        if(selectedMarker==null){
                            MarkerOptions markerOptions = new MarkerOptions().t(new LatLng(desti,lon))
                                    .p(icon)
                                    .e(true)
                                    .x(1.0f)
                                    .c(0.5f,0.5f)
                                    .u(selectedBus.getDirection())
                                    .v(selectedBus.getStatus()+" , "+ selectedBus.formatSpeed());
                            selectedMarker=map.b(markerOptions);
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
                     toReturn = BusApi.buildRouteGeometry(routeSource);
                }else{
                     toReturn = BusApi.buildRouteGeometry(routeSource);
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
                if(data==null)
                    return;
                routeInfo=data;
                drawRoute();

            }

        }
        private void drawRoute(){

                if(routeInfo==null||!playServicesOk)
                    return;

                if(!stopsDrawn){

                    for(Object o:routeInfo.getTransfers()){
                        Stop stop=(Stop) o;
                       Double lon=Double.valueOf(stop.getLatitude());
                        Double lat=Double.valueOf(stop.getLongitude());
                         if(stop.getName().equals(stationId)){
                            MapMarker marker = map.b(new MarkerOptions()
                                    .t(new LatLng(lon, lat))
                                    .p(MarkerIcons.b(R.drawable.src1))
                                    .c(0.5f, 0.5f)
                                    .b(0.7f)
                                    .e(true)
                                    .v(stop.getLineName()));
                            markers.add(marker);
                            stationMarker=marker;

                            marker.h(stop);
                        } else if (stop.getDirection().equals("1")) {
                            MapMarker marker = map.b(new MarkerOptions()
                                    .t(new LatLng(lon, lat))
                                    .p(MarkerIcons.b(R.drawable.ic_recenter))
                                    .c(0.5f, 0.5f)
                                    .b(0.7f)
                                    .e(true)
                                    .v(stop.getLineName()));
                            markers.add(marker);

                        }
                        else{ MapMarker marker = map.b(new MarkerOptions()
                                .t(new LatLng( lon, lat))
                                .p(MarkerIcons.b(R.drawable.ic_button))
                                .c(0.5f, 0.5f)
                                .b(0.7f)
                                .e(true)
                                .v(stop.getLineName()));
                            markers.add(marker);
                       }
                    }




                    stopsDrawn=true;
                }

                if(!routeDrawn){
                    PolylineOptions forwardOptions = new PolylineOptions()
                            .c(this.C().getColor(R.color.colorPrimary))
                            .o(12);
                    PolylineOptions backwardOptions = new PolylineOptions()
                            .c(this.C().getColor(R.color.colorAccent))
                            .o(12);
                    Double lan;
                    Double lon;
                    for(Object object:routeInfo.getPlatforms()){
                        Trip trip=(Trip)object;
                        try{
                             lan= Double.valueOf(trip.getStartName());
                           lon= Double.valueOf(trip.getEndName());
                            forwardOptions.b(new LatLng( lan,lon));
                        }catch (NumberFormatException nm){
                            System.out.println(nm);
                        }
                    }
                    for(Object object:routeInfo.getStops()){
                        Trip trip=(Trip)object;
                        try{
                            lan= Double.valueOf(trip.getStartName());
                            lon= Double.valueOf(trip.getEndName());
                            backwardOptions.b(new LatLng( lan,lon));
                        }catch (NumberFormatException nm){
                            System.out.println(nm);
                        }
                    }
                    forwardPolyline = map.c(forwardOptions);
                    backwardPolyline = map.c(backwardOptions);
                    routeDrawn=true;

                }

        }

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
        private void animateMarker(final MapMarker  marker, final LatLng toPosition,
                                   final boolean hideMarker) {

            final android.os.Handler handler = new android.os.Handler();


            final long start = SystemClock.uptimeMillis();
            Projection proj = map.f();
            Point startPoint = proj.b(marker.a());
            final LatLng startLatLng = proj.a(startPoint);
            final long duration = 3000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation(
                            (float)elapsed/duration);
                    double lng = t * toPosition.b + (1 - t)
                            * startLatLng.b;
                    double lat = t * toPosition.a + (1 - t)
                            * startLatLng.a;
                    marker.f(new LatLng(lat,lng));
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    } else {
                        if (hideMarker) {
                            marker.j(false);
                        } else {
                            marker.j(true);
                        }
                    }
                }
            });
        }
        private void clearBuses(){
            if(selectedMarker!=null){
                selectedMarker.c();
                selectedMarker=null;
            }
            currentBus=null;
            selectedBus=null;
            for(Object o:busMarkers){
                ArrivalInfo bis=(ArrivalInfo) o;
                if(bis.getCode().equals(busId)){
                            previousMarker=bis.getVehicle();
                            markerNeedsReset=true;
                }else{
                    if(bis.getVehicle()!=null){
                        bis.getVehicle().c();
                        bis.setVehicle(null);
                    }
                }
            }

            busMarkers.clear();
             busChosen=false;


        }

        public interface RouteMapListener{
            public void onBusSelected(ArrivalInfo bus);
            public String getBusInfo(ArrivalInfo info,String sit,String ID,RouteDetails routeDetails);
    }

    @Override
    public void onDetach() {
        super.onDetach();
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


        int resultCode = PlayServicesUtil.e(f());
        if (resultCode != 0) {
               playServicesOk=false;
             //Display error dialog
             PlayServicesUtil.l(resultCode, f(), 0, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            })
                            .show();
        }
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

        f().invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
