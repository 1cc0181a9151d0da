/*
 * Shows live details of one bus on a route beside a route map. The map fragment, built from the
 * route, station, distance, bus and coordinate extras, calls getBusInfo for the bus to show.
 * getBusInfo stores the bus, its stop and the route details, then starts LoadBusInfoTask. On its
 * first run the task picks the travel direction and loads and sorts the stops of both directions,
 * which later runs reuse; every run passes the bus through RouteCalculator.computeArrivals.
 * showBusInfo then fills the text views and colours the ETA and speed cards on the UI thread.
 */
package com.example.hotaru.tashtrans;

import app.api.BusDataManager;
import app.api.RouteCalculator;
import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.Stop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapMainActivity extends AppCompatActivity implements BusRouteMapFragment.RouteMapListener {
    private ImageView iconView;
    private TextView timeView;
    private TextView distanceView;
    private TextView typeView;
    private TextView trackNumberView;
    private TextView routeNameView;
    private TextView statusView;
    private TextView etaView;
    private CardView timeCard;
    private CardView distanceCard;
    private TextView priceView;
    private BusDataManager dataStore;
    private String busId;
    private String coordLx;
    private String coordLy;
    private String routeId;
    private String stationId;
    private String stationDistance;
    private List stopList;
    private Spinner stationSpinner;
    private ArrayList stationLabels;
    private ArrayAdapter stationAdapter;
    private int selectedIndex;
    private String waitingText;
    private boolean offlineMode;

    /**
     * The bus most recently handed over by the map fragment; loadBusInfo computes arrivals for
     * this bus alone.
     */
    private ArrivalInfo currentBus;
    private String currentStopId;
    /**
     * Stops of the bus's direction and of the opposite one. They are loaded and sorted by distance
     * on the first update, and later updates reuse them.
     */
    private List forwardStops;
    private List backwardStops;
    /**
     * Either "0" or "1", chosen on the first update by whether currentStopId lies on the route's
     * direction-"0" list.
     */
    private String direction;
    /**
     * True until the first LoadBusInfoTask run finishes. While it is true, each getBusInfo call
     * replaces routeRequest.
     */
    private boolean firstLoad;
    /**
     * Route details from the first call; later calls replace them only while this is still null.
     */
    private RouteDetails routeRequest;
    private String busLabel;

    public MapMainActivity() {
        super();
        this.stopList = new ArrayList();
        this.stationLabels = new ArrayList();
        this.selectedIndex = 0;
        this.waitingText = "Ожидается";
        this.offlineMode = false;
        this.forwardStops = new ArrayList();
        this.backwardStops = new ArrayList();
        this.direction = "";
        this.firstLoad = true;
        this.busLabel = "";
    }

    /**
     * Packs all six values as string extras. onCreate, createFragment and the saved-state methods
     * all use the same keys.
     */
    public static Intent createIntent(Context context, String routeId, String stationId, String stationDist, String busId, String coordLx, String coordLy) {
        Intent intent = new Intent(context, MapMainActivity.class);
        intent.putExtra("route_id", routeId);
        intent.putExtra("station_id", stationId);
        intent.putExtra("station_dist", stationDist);
        intent.putExtra("bus_id", busId);
        intent.putExtra("coord_lx", coordLx);
        intent.putExtra("coord_ly", coordLy);
        return intent;
    }

    @Override  // com.example.hotaru.tashtrans.BusRouteMapFragment$RouteMapListener
    public void onBusSelected(ArrivalInfo arrivalInfo) {
    }

    @Override  // com.example.hotaru.tashtrans.BusRouteMapFragment$RouteMapListener
    public String getBusInfo(ArrivalInfo arrivalInfo, String stopId, String label, RouteDetails routeDetails) {
        this.currentBus = arrivalInfo;
        this.currentStopId = stopId;
        this.busLabel = label;
        // After the first load, routeRequest keeps the details from the first call unless they
        // were null.
        if(this.firstLoad || this.routeRequest == null) {
            this.routeRequest = routeDetails;
        }
        new LoadBusInfoTask().execute(new Void[0]);
        return arrivalInfo.getStatus();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.dataStore = BusDataManager.getInstance(this);
        this.offlineMode = this.dataStore.isNotifyEnabled();
        // Extras are read only on a fresh start. After recreation, onRestoreInstanceState fills
        // the same fields from the saved bundle.
        if (bundle == null) {
            this.routeId = (String) this.getIntent().getSerializableExtra("route_id");
            this.stationId = (String) this.getIntent().getSerializableExtra("station_id");
            this.stationDistance = (String) this.getIntent().getSerializableExtra("station_dist");
            this.busId = (String) this.getIntent().getSerializableExtra("bus_id");
            this.coordLx = (String) this.getIntent().getSerializableExtra("coord_lx");
            this.coordLy = (String) this.getIntent().getSerializableExtra("coord_ly");
        }
        this.setContentView(R.layout.activity_maps);
        this.etaView = (TextView) this.findViewById(R.id.bus_distance);
        this.timeView = (TextView) this.findViewById(R.id.bus_speed);
        // distanceView is assigned again below and ends up bound to bus_eta_text. timeView's
        // second assignment is to the same view.
        this.distanceView = (TextView) this.findViewById(R.id.bus_eta);
        this.iconView = (ImageView) this.findViewById(R.id.bus_icon);
        this.statusView = (TextView) this.findViewById(R.id.bus_location);
        this.trackNumberView = (TextView) this.findViewById(R.id.bus_route_number);
        this.routeNameView = (TextView) this.findViewById(R.id.bus_garage_model);
        this.timeView = (TextView) this.findViewById(R.id.bus_speed);
        this.timeCard = (CardView) this.findViewById(R.id.speed_card);
        this.typeView = (TextView) this.findViewById(R.id.bus_direction);
        this.distanceCard = (CardView) this.findViewById(R.id.eta_card);
        this.distanceView = (TextView) this.findViewById(R.id.bus_eta_text);
        this.priceView = (TextView) this.findViewById(R.id.bus_distance_text);
        this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.maps_container);
        this.stationSpinner = (Spinner) this.findViewById(R.id.spinner_station);
        (this.stationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.stationLabels))
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The fragment manager restores an existing map fragment on recreation, so a new one is
        // created only when the container is empty.
        if (fragment == null) {
            Fragment newFragment = this.createFragment();
            fragmentManager.beginTransaction().add(R.id.maps_container, newFragment).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.routeId = bundle.getString("route_id");
        this.stationId = bundle.getString("station_id");
        this.stationDistance = bundle.getString("station_dist");
        this.busId = bundle.getString("bus_id");
        this.coordLx = bundle.getString("coord_lx");
        this.coordLy = bundle.getString("coord_ly");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved under the extra keys so that onRestoreInstanceState can read them back by the same
        // names.
        super.onSaveInstanceState(bundle);
        bundle.putString("route_id", this.routeId);
        bundle.putString("station_id", this.stationId);
        bundle.putString("station_dist", this.stationDistance);
        bundle.putString("bus_id", this.busId);
        bundle.putString("coord_lx", this.coordLx);
        bundle.putString("coord_ly", this.coordLy);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MapMainActivity", "onStop() called");
    }

    protected Fragment createFragment() {
        // Reads the launching intent rather than the fields. This also works after recreation,
        // because the activity keeps its intent.
        String routeId = (String)this.getIntent().getSerializableExtra("route_id");
        String stationId = (String)this.getIntent().getSerializableExtra("station_id");
        String stationDist = (String)this.getIntent().getSerializableExtra("station_dist");
        String busId = (String)this.getIntent().getSerializableExtra("bus_id");
        String coordLx = (String)this.getIntent().getSerializableExtra("coord_lx");
        String coordLy = (String)this.getIntent().getSerializableExtra("coord_ly");
        return BusRouteMapFragment.newInstance(routeId, stationId, stationDist, busId, coordLx, coordLy);
    }

    private class LoadBusInfoTask extends AsyncTask {
        private LoadBusInfoTask() {
        }

        @Override  // android.os.AsyncTask
        protected Object doInBackground(Object[] params) {
            return this.loadBusInfo(((Void[])params));
        }

        @Override  // android.os.AsyncTask
        protected void onPostExecute(Object result) {
            this.showBusInfo((List) result);
        }

        /**
         * Runs on a worker thread. The returned list goes to showBusInfo, which reads only its
         * first element.
         */
        protected List loadBusInfo(Void[] params) {
            ArrayList arrivals = new ArrayList();
            arrivals.add(MapMainActivity.this.currentBus);
            List backward;
            // The stop lists of both directions are loaded only on the first update
            if(MapMainActivity.this.firstLoad) {
                // If currentStopId is on direction "0", the bus counts as travelling that way and
                // direction "1" becomes the opposite list; otherwise the roles swap.
                if(MapMainActivity.this.dataStore.containsStation(MapMainActivity.this.routeId, MapMainActivity.this.currentStopId)) {
                    MapMainActivity.this.direction = "0";
                    MapMainActivity.this.forwardStops = MapMainActivity.this.dataStore.getStations(MapMainActivity.this.routeId, MapMainActivity.this.direction);
                    backward = MapMainActivity.this.dataStore.getStations(MapMainActivity.this.routeId, "1");
                }
                else {
                    MapMainActivity.this.direction = "1";
                    MapMainActivity.this.forwardStops = MapMainActivity.this.dataStore.getStations(MapMainActivity.this.routeId, MapMainActivity.this.direction);
                    backward = MapMainActivity.this.dataStore.getStations(MapMainActivity.this.routeId, "0");
                }
                MapMainActivity.this.backwardStops = backward;
                // Orders stops by increasing distance parsed as Double; for example, 2.5, 0.4, 1.1
                // become 0.4, 1.1, 2.5. Equal distances keep their loaded order.
                Collections.sort(MapMainActivity.this.backwardStops, new Comparator() {
                    public int compareStops(Stop first, Stop second) {
                        Double double0 = Double.valueOf(first.getDistance());
                        Double double1 = Double.valueOf(second.getDistance());
                        if(double0 < double1) {
                            return -1;
                        }
                        return double0 > double1 ? 1 : 0;
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return this.compareStops(((Stop)first), ((Stop)second));
                    }
                });
                Collections.sort(MapMainActivity.this.forwardStops, new Comparator() {
                    public int compareStops(Stop first, Stop second) {
                        Double double0 = Double.valueOf(first.getDistance());
                        Double double1 = Double.valueOf(second.getDistance());
                        if(double0 < double1) {
                            return -1;
                        }
                        return double0 > double1 ? 1 : 0;
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return this.compareStops(((Stop)first), ((Stop)second));
                    }
                });
                Collections.sort(MapMainActivity.this.backwardStops, new Comparator() {
                    public int compareStops(Stop first, Stop second) {
                        Double double0 = Double.valueOf(first.getDistance());
                        Double double1 = Double.valueOf(second.getDistance());
                        if(double0 < double1) {
                            return -1;
                        }
                        return double0 > double1 ? 1 : 0;
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return this.compareStops(((Stop)first), ((Stop)second));
                    }
                });
            }
            // Cleared after every run, so the stop lists and the direction stay fixed for the rest
            // of this activity instance.
            MapMainActivity.this.firstLoad = false;
            // Needs routeRequest to be set; getBusInfo assigns it before starting the task. The
            // target stop is the station id from the launch extras, not currentStopId.
            return RouteCalculator.computeArrivals(arrivals, MapMainActivity.this.routeRequest.getPlatforms(), MapMainActivity.this.routeRequest.getStops(), MapMainActivity.this.stationId, MapMainActivity.this.forwardStops, MapMainActivity.this.backwardStops, MapMainActivity.this.direction);
        }

        protected void showBusInfo(List arrivals) {
            // Takes the first entry, so computeArrivals must return at least one.
            ArrivalInfo arrivalInfo = (ArrivalInfo)arrivals.get(0);
            MapMainActivity.this.routeNameView.setText((arrivalInfo.getNote() + " " + arrivalInfo.getModel()));
            // Shows the route's stop code, looked up by routeId and padded with one space on each
            // side.
            MapMainActivity.this.trackNumberView.setText((" " + MapMainActivity.this.dataStore.findRouteById(MapMainActivity.this.routeId).getStopCode() + " "));
            // Tapping the number copies the bus's code to the clipboard and confirms with a toast.
            MapMainActivity.this.trackNumberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ClipboardManager) MapMainActivity.this.getSystemService("clipboard"))
                            .setPrimaryClip(ClipData.newPlainText("", arrivalInfo.getCode()));
                    Toast.makeText(MapMainActivity.this.getApplicationContext(),
                            "Номер трекера -  " + arrivalInfo.getCode() + " скопирован",
                            Toast.LENGTH_SHORT).show();
                }
            });
            MapMainActivity.this.typeView.setText(arrivalInfo.getDirection());
            MapMainActivity.this.timeView.setText(arrivalInfo.formatSpeed());
            // The same eta value is formatted twice: as a trimmed distance string for priceView,
            // and through formatEta for distanceView.
            String distance = arrivalInfo.formatDistanceTrimmed(String.valueOf(arrivalInfo.getEta()));
            Double eta = arrivalInfo.getEta();
            MapMainActivity.this.distanceView.setText(ArrivalInfo.formatEta(eta));
            MapMainActivity.this.priceView.setText(distance);
            // An ETA under 2 gives green, under 8 yellow and anything else red; for example, 5.0
            // is yellow.
            if(eta < 2.0) {
                distanceCard.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
            }
            else if(eta < 8.0) {
                distanceCard.setCardBackgroundColor(getResources().getColor(R.color.yellowColor));
            }
            else {
                distanceCard.setCardBackgroundColor(getResources().getColor(R.color.redColor));
            }
            Double speed = arrivalInfo.getSpeedValue();
            // A speed of 0 is red, under 30 yellow, under 60 green and over 60 red. Exactly 60.0
            // matches no branch and leaves the card's previous colour.
            if(speed == 0.0) {
                timeCard.setCardBackgroundColor(getResources().getColor(R.color.redColor));
            }
            else if(speed < 30.0) {
                timeCard.setCardBackgroundColor(getResources().getColor(R.color.yellowColor));
            }
            else if(speed < 60.0) {
                timeCard.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
            }
            else if(speed > 60.0) {
                timeCard.setCardBackgroundColor(getResources().getColor(R.color.redColor));
            }
            // For an active bus, the accent colour overrides whatever ETA colour was just set.
            if(arrivalInfo.isActive()) {
                distanceCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            // When the trimmed string is exactly "0 м", the standing text is shown instead of a
            // prefixed distance.
            if(arrivalInfo.formatDistanceTrimmed(String.valueOf(eta)).equals("0 м")) {
                MapMainActivity.this.etaView.setText(MapMainActivity.this.getResources().getString(R.string.standing));
            }
            else {
                MapMainActivity.this.etaView.setText((MapMainActivity.this.getResources().getString(R.string.prefix) + arrivalInfo.formatDistanceTrimmed(String.valueOf(eta))));
            }
            MapMainActivity.this.statusView.setText(arrivalInfo.getStatus());
            // The icon comes from the bus model through getModelIcon.
            MapMainActivity.this.iconView.setImageResource(arrivalInfo.getModelIcon());
        }
    }

}
