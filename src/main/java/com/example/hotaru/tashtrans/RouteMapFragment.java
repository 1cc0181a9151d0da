/*
 * Shows one saved bus route on a Google map and keeps live bus positions on it up to date. Once
 * the map is ready, a chain of background tasks runs: the favorite is loaded, then its stations
 * are resolved into route details, which are drawn as an origin marker and polylines. After that,
 * a handler polls arrivals every 12 seconds and redraws labeled bus markers. The fields route,
 * details, arrivals and markers are shared between these steps. The hosting activity is told when
 * data is ready and which arrival is selected.
 */
package com.example.hotaru.tashtrans;

import app.model.ArrivalInfo;
import app.model.BusRoute;
import app.model.RouteDetails;
import app.model.Station;
import app.model.Stop;
import app.model.Trip;

import app.api.ArrivalCalculator;
import app.api.BusApi;
import app.api.BusDataManager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Handler;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map camera and type come from the arguments bundle built by newInstance, so instances should
 * be created through that method.
 */
public class RouteMapFragment extends SupportMapFragment {
    /**
     * Written by LoadFavoriteTask on a background thread; every later task reads it, and its stops
     * are filled in by LoadRoutesTask.
     */
    private BusRoute route;
    private Stop routeStop = new Stop();

    private BusDataManager dataManager;

    private GoogleMap map;
    /**
     * Becomes false when the Play services check in onResume fails, after which every drawing
     * method returns early.
     */
    private boolean available = true;

    private boolean loaded = false;
    /**
     * Set once the user taps an arrival marker, so that later refreshes stop auto-selecting the
     * soonest arrival.
     */
    private boolean userSelected = false;
    /**
     * Static, so it is shared by all instances; it turns false after the first arrival load, and
     * only then does onResume restart polling.
     */
    private static Boolean initialLoad = true;

    /**
     * Replaced wholesale by the LoadRoutesTask result and then read by drawRoute.
     */
    private List<RouteDetails> details = new ArrayList<>();
    private List<ArrivalInfo> arrivals = new ArrayList<>();

    private Marker originMarker;

    private String favoriteId;
    /**
     * Arrival markers currently added; each redraw removes every marker in this list before adding
     * new ones.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Set by the first drawRoute call so the origin marker and polylines are added only once.
     */
    private boolean drawn;
    /**
     * True from onCreate until onPause; the refresh runnable reschedules itself only while this
     * holds.
     */
    private boolean active;
    private Handler handler;
    /**
     * Both are created by startRefresh; onResume removes the pending callback before starting a
     * new loop.
     */
    private Runnable refreshTask;

    /**
     * The hosting activity, cast in onAttach and cleared in onDetach.
     */
    private RouteListener listener;

    /**
     * onDataReady fires after the route is drawn; onArrivalSelected fires on a marker tap, or
     * automatically with the soonest arrival.
     */
    public interface RouteListener {
        public void onDataReady();
        public void onArrivalSelected(ArrivalInfo stop);
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 +
     * 0.5 = 11 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Both coordinate strings go through Double.valueOf, so non-numeric text throws
     * NumberFormatException; the camera starts there at zoom 14.
     */
    public static RouteMapFragment newInstance(String id, String lat, String lng) {
        GoogleMapOptions options = new GoogleMapOptions();
        Double dlat = Double.valueOf(lat);
        Double dlng = Double.valueOf(lng);
        CameraPosition cp = CameraPosition.fromLatLngZoom(new LatLng(dlat, dlng), 14);
        options.mapType(1).compassEnabled(false).camera(cp);
        Bundle args = new Bundle();
        args.putSerializable("favorite_id", id);
        args.putParcelable("MapOptions", options);
        RouteMapFragment fragment = new RouteMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement RouteListener.
        listener = (RouteListener) activity;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
        // Starting active makes the first onResume skip its restart branch; the first polling loop
        // is started by LoadRoutesTask instead.
        active = true;
        Bundle args = getArguments();
        // Assumes arguments from newInstance; without them this dereferences null.
        favoriteId = (String) args.getSerializable("favorite_id");
        dataManager = BusDataManager.getInstance(getActivity());

        // The load chain starts only after the map handle exists, so drawRoute and
        // drawArrivalMarkers always have a map.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap handle) {
                map = handle;
                map.getUiSettings().setMapToolbarEnabled(false);
                new LoadFavoriteTask().execute();

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Only arrival markers carry an ArrivalInfo tag; the origin marker has
                        // none and just shows its info window.
                        Object tag = marker.getTag();
                        if ((tag != null) && (tag.getClass().equals(ArrivalInfo.class))) {
                            ArrivalInfo info = (ArrivalInfo) tag;
                            RouteMapFragment.this.listener.onArrivalSelected(info);
                            userSelected = true;
                        }
                        marker.showInfoWindow();
                        // Returning true consumes the click, so the map's default handling is
                        // skipped and the info window is shown manually above.
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // A nonzero code means Play services are unusable; the dialog's cancel listener does
        // nothing.
        if (errorCode != 0) {
            available = false;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        }

        // Polling is restarted only when resuming after a pause and after the first arrival load.
        // Removing the old callback first keeps a still-queued runnable from running a second loop
        // alongside the new one.
        if (!active) {
            if (!initialLoad) {
                if (handler != null && refreshTask != null) {
                    handler.removeCallbacks(refreshTask);
                }
                startRefresh();
            }
        }

        active = true;
    }

    /**
     * Reads the favorite into the route field off the main thread, then updates the subtitle and
     * chains LoadRoutesTask, so route is set before any later task reads it.
     */
    private class LoadFavoriteTask extends AsyncTask<String, Integer, BusRoute> {
        protected BusRoute doInBackground(String... params) {
            int count = params.length;
            route = dataManager.getFavorite(favoriteId);
            return route;
        }

        protected void onPostExecute(BusRoute result) {
            updateSubtitle();
            new LoadRoutesTask().execute();
        }
    }

    private class LoadRoutesTask extends AsyncTask<String, Integer, List<RouteDetails>> {
        protected List<RouteDetails> doInBackground(String... query) {
            String newText = "";
            if (query.length != 0) {
                newText = query[0];
            }

            List<RouteDetails> suggestions = new ArrayList<RouteDetails>();

            // Details are built only when the stops are not yet set; otherwise the empty list is
            // returned and nothing is drawn.
            if (route.getStops() == null) {
                List<Station> stations = route.parseStops();
                List<Station> details = new ArrayList<>();
                for (Station st : stations) {
                    Station stop = dataManager.resolveRoute(st);
                    details.add(stop);
                }
                route.setStops(details);

                // Each stored station is resolved again here, and its resolved copy supplies the
                // details item.
                for (Station station : (List<Station>) route.getStops()) {
                    Station stop_details = dataManager.resolveRoute(station);
                    boolean layoverStops = dataManager.isLocationEnabled();

                    RouteDetails item = BusApi.buildRouteDetails(stop_details);
                    List<Station> transfers = new ArrayList<>();
                    // The membership test picks which direction code fills lines and which fills
                    // stops: "0" goes to lines and "1" to stops when the station holds the route
                    // title, and the reverse otherwise. In both cases transfers lists lines first,
                    // then stops.
                    if (dataManager.containsStation(stop_details.getStationId(), route.getTitle())) {
                        stop_details.setLines(dataManager.getStations(stop_details.getStationId(), "0"));
                        stop_details.setStops(dataManager.getStations(stop_details.getStationId(), "1"));
                        transfers.addAll(stop_details.getLines());
                        transfers.addAll(stop_details.getStops());
                    } else {
                        stop_details.setLines(dataManager.getStations(stop_details.getStationId(), "1"));
                        stop_details.setStops(dataManager.getStations(stop_details.getStationId(), "0"));
                        transfers.addAll(stop_details.getLines());
                        transfers.addAll(stop_details.getStops());
                    }
                    item.setTransfers(transfers);
                    suggestions.add(item);
                }
            }

            return suggestions;
        }

        protected void onPostExecute(List<RouteDetails> result) {

            // Skips all work once the fragment is detached, before resources or the listener are
            // touched.
            if (details == null || !isAdded()) {
                return;
            }

            // details must be assigned before drawRoute iterates it; polling starts only after the
            // route is drawn.
            details = result;
            drawRoute();
            listener.onDataReady();

            startRefresh();
        }
    }

    private class LoadStationsTask extends AsyncTask<String, Integer, List<ArrivalInfo>> {
        /**
         * For each station, arrivals are fetched and adjusted by direction ("0" if the station is
         * visited, else "1"). Only the first one is kept, labeled with the station's stop code, so
         * the result has at most one entry per station. Stations with no arrivals are skipped.
         */
        protected List<ArrivalInfo> doInBackground(String... query) {
            List<ArrivalInfo> suggestions = new ArrayList<>();

            if (route.getStops() == null) {
                return suggestions;
            }

            for (Station station : (List<Station>) route.getStops()) {
                boolean layoverStops = dataManager.isLocationEnabled();
                BusApi busApi = new BusApi(dataManager.getSessionId(), layoverStops);

                List<ArrivalInfo> arrivals = busApi.fetchBusInfo(station.getStationId(), route.getTitle(),
                        dataManager.isShowAll(), dataManager.isSortEnabled());

                String direction = "1";
                if (station.isVisited()) {
                    direction = "0";
                }
                arrivals = ArrivalCalculator.updateArrivalTimes(arrivals, station.getLines(),
                        station.getStops(), route.getTitle(), direction);

                if (arrivals.size() == 0) {
                    continue;
                }

                ArrivalInfo arrival = arrivals.get(0);
                arrival.setPlate(station.getStopCode());
                suggestions.add(arrival);
            }

            return suggestions;
        }

        protected void onPostExecute(List<ArrivalInfo> result) {
            arrivals = new ArrayList<>();
            // Sorts ascending by ETA, so that ETAs 5, 2, 9 become 2, 5, 9 and get(0) is the
            // soonest bus.
            Collections.sort(result, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ArrivalInfo stop1 = (ArrivalInfo) o1;
                    ArrivalInfo stop2 = (ArrivalInfo) o2;
                    Double eta1 = new Double(stop1.getEta().doubleValue());
                    Double eta2 = new Double(stop2.getEta().doubleValue());
                    if (eta1 > eta2) {
                        return 1;
                    } else if (eta1 < eta2) {
                        return -1;
                    }
                    return 0;
                }
            });
            for (ArrivalInfo info : result) {
                arrivals.add(info);
            }
            drawArrivalMarkers();

            // Clearing the static flag here is what allows onResume to restart polling later.
            initialLoad = false;
            // Auto-selects the soonest arrival on each refresh until the user has tapped a marker.
            if (listener != null && arrivals != null && arrivals.size() != 0 && !userSelected) {
                listener.onArrivalSelected(arrivals.get(0));
            }
        }
    }

    /**
     * The runnable runs at once and then every 12000 ms; once active is false it stops reposting
     * itself, so the loop ends until onResume restarts it.
     */
    private void startRefresh() {
        handler = new Handler();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (active) {
                    new LoadStationsTask().execute();
                    handler.postDelayed(this, 12000);
                }
            }
        };
        handler.post(refreshTask);
    }

    /**
     * The latitude is parsed from getDestination and the longitude from getStopName; non-numeric
     * values throw NumberFormatException.
     */
    private void drawArrivalMarkers() {
        if (!available) {
            return;
        }

        for (Marker marker : markers) {
            marker.remove();
        }

        for (ArrivalInfo info : arrivals) {
            Double lat = Double.valueOf(info.getDestination());
            Double lng = Double.valueOf(info.getStopName());

            int iconId = info.getBusIcon();

            if (!available) {
                return;
            }

            BitmapDescriptorFactory.fromResource(iconId);

            // The isAdded check guards the getResources calls in createLabeledIcon.
            if (isAdded()) {
                int id = R.drawable.bus_marker_shadow;
                BitmapDrawable bitmapdraw = createLabeledIcon(id, info.getPlate());

                // Flat, centered markers with zIndex 1 draw above the origin marker, which has the
                // default zIndex.
                MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapdraw.getBitmap()))
                        .anchor(0.5f, 0.5f)
                        .flat(true).zIndex(1).title(info.getPlate());

                Marker marker = map.addMarker(options);
                // The tag lets the click listener recover the ArrivalInfo.
                marker.setTag(info);
                markers.add(marker);
            }
        }
    }

    private void updateSubtitle() {
        Activity activity = getActivity();
        ActionBar actionBar = null;
        if (activity != null) {
            actionBar = activity.getActionBar();
        }
        String subTitle;
        // A code such as 12 becomes the subtitle "12" with quote marks; without a code, the empty
        // string resource is used.
        if (route.getCode() != null) {
            subTitle = "\"" + route.getCode() + "\"";
        } else {
            subTitle = getResources().getString(R.string.empty);
        }
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    private void drawRoute() {
        if (!available) {
            return;
        }

        // The origin marker comes from the first details item. It is placed at the last transfer
        // whose name equals the route title, or at 0,0 if none matches, and the camera moves there
        // at zoom 14.
        if (!drawn) {
            for (RouteDetails item : details) {
                if (originMarker == null) {
                    Double lat = 0.0;
                    Double lng = 0.0;
                    routeStop.setLineName(route.getCode());
                    routeStop.setName(route.getTitle());
                    for (Stop stop : (List<Stop>) item.getTransfers()) {
                        if (stop.getName().equals(route.getTitle())) {
                            lat = Double.valueOf(stop.getLatitude());
                            lng = Double.valueOf(stop.getLongitude());
                        }
                    }

                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_marker_origin))
                            .anchor(0.5f, 0.5f).title(route.getNumber());

                    originMarker = map.addMarker(options);
                    Double dlat = lat;
                    Double dlng = lng;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(dlat, dlng), 14);
                    map.moveCamera(cu);
                }

                PolylineOptions routeLine = new PolylineOptions()
                        .color(getResources().getColor(R.color.route)).width(12);
                PolylineOptions stopLine = new PolylineOptions()
                        .color(getResources().getColor(R.color.stops)).width(12);

                // Each Trip point takes its latitude from getStartName and its longitude from
                // getEndName; points that fail to parse are printed and skipped.
                for (Trip seg : (List<Trip>) item.getPlatforms()) {
                    try {
                        Double slat = Double.valueOf(seg.getStartName());
                        Double slng = Double.valueOf(seg.getEndName());
                        routeLine.add(new LatLng(slat, slng));
                    } catch (NumberFormatException nfe) {
                        System.out.println(nfe);
                    }
                }

                for (Trip seg : (List<Trip>) item.getStops()) {
                    try {
                        Double slat = Double.valueOf(seg.getStartName());
                        Double slng = Double.valueOf(seg.getEndName());
                        stopLine.add(new LatLng(slat, slng));
                    } catch (NumberFormatException nfe) {
                        System.out.println(nfe);
                    }
                }
                // Route segments and stop segments are drawn as separate 12 px lines in their own
                // colors, one pair per details item.
                map.addPolyline(routeLine);
                map.addPolyline(stopLine);
            }
        }
        // Set even when details is empty, so a later call draws nothing.
        drawn = true;
    }

    private BitmapDrawable createLabeledIcon(int id, String label) {
        // The copy is mutable because a Canvas can only draw into a mutable bitmap.
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), id)
                .copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(getContext(), 18));
        Rect textRect = new Rect();
        paint.getTextBounds(label, 0, label.length(), textRect);
        Canvas canvas = new Canvas(myBitmap);

        //If the text is bigger than the canvas, reduce it
        if (textRect.width() >= (canvas.getWidth() - 4)) {
            // The label is drawn bold, black and centered at 18 dp, and drops to 7 dp when its
            // width reaches within 4 px of the bitmap width.
            paint.setTextSize(dpToPx(getContext(), 7));
        }

        //Calculate the positions
        int xPos = (canvas.getWidth() / 2) - 2;

        //Assume ascent is -ve
        int yPos = (int) ((canvas.getHeight() / 2) - 5 - ((paint.descent() + paint.ascent()) / 2));

        // The baseline puts the text's vertical middle 5 px above center: with height 60, ascent
        // -30 and descent 8, yPos = 30 - 5 - (-11) = 36.
        canvas.drawText(label, xPos, yPos, paint);

        BitmapDrawable icon = new BitmapDrawable(getResources(), myBitmap);
        return icon;
    }
}
