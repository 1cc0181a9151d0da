/*
 * Shows a map fragment and, once the user picks a stop on it, lists every route through that stop
 * in a spinner, so that choosing a route opens the arrivals screen for that route and stop. The
 * fragment reports the pick through onPointSelected, which stores the stop name in stationId and
 * starts LoadStationsTask. That task fetches and sorts the routes off the UI thread, then fills
 * busList and spinnerLabels together and opens the dropdown. The two lists stay index-aligned,
 * each with a placeholder at position 0, so a spinner position is also a busList index. The
 * buttons ask the fragment for nearby stops or a marker refresh, or open a support dialog.
 */
package com.example.hotaru.tashtrans;

import app.api.BusDataManager;
import androidx.core.content.ContextCompat;
import app.model.ArrivalInfo;
import app.model.Station;
import app.model.Stop;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GooglePlayServicesUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapLocationActivity extends AppCompatActivity
        implements FavoriteMapFragment.MapCallbacks {
    private List stationList;
    /**
     * Labels shown by the spinner. The adapter built in onCreate wraps this same list, so
     * showStations changes it in place and only needs notifyDataSetChanged to refresh the
     * dropdown.
     */
    private ArrayList spinnerLabels;
    private Spinner stationSpinner;
    private ArrayAdapter stationAdapter;
    private int selectedIndex;
    /**
     * Starts true. When set, one onItemSelected call whose position equals selectedIndex is
     * swallowed and the flag is cleared. showStations sets it again after each reload.
     */
    private boolean ignoreSelection;
    /**
     * Station objects parallel to spinnerLabels: element 0 is an empty Station matching the
     * placeholder label, and element i is the route behind label i.
     */
    private List busList;
    private BusDataManager dataStore;
    private String stationId;
    /**
     * Request code handed to requestPermissions when fine location is not yet granted.
     */
    private final int locationRequestCode;
    private Button trackButton;
    private Button supportButton;
    private Button refreshButton;

    public MapLocationActivity() {
        super();
        this.stationList = new ArrayList();
        this.busList = new ArrayList();
        this.spinnerLabels = new ArrayList();
        this.selectedIndex = 0;
        this.ignoreSelection = true;
        this.locationRequestCode = 1234;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MapLocationActivity.class);
        return intent;
    }

    @Override  // com.example.hotaru.tashtrans.FavoriteMapFragment$MapCallbacks
    public void onDataReady() {
    }

    @Override  // com.example.hotaru.tashtrans.FavoriteMapFragment$MapCallbacks
    public void onPointSelected(Stop stop) {
        // The stop name, not an id, becomes stationId. loadStations and the spinner handler both
        // match routes and stops against this name.
        this.stationId = stop.getName();
        Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
        // Route lookup goes through the data manager, so it runs in LoadStationsTask rather than
        // on the UI thread; the results arrive in showStations.
        new LoadStationsTask().execute(new String[0]);
    }

    @Override  // com.example.hotaru.tashtrans.FavoriteMapFragment$MapCallbacks
    public void onRoutesUpdated(List list) {
    }

    @Override  // com.example.hotaru.tashtrans.FavoriteMapFragment$MapCallbacks
    public void onStationSelected(ArrivalInfo arrivalInfo) {
    }

    @Override  // com.example.hotaru.tashtrans.FavoriteMapFragment$MapCallbacks
    public void onStationsLoaded(List list) {
    }

    @Override  // com.example.hotaru.tashtrans.FavoriteMapFragment$MapCallbacks
    public void onNearbyLoaded() {
        // Re-enables the button that the track click handler disabled while nearby stops were
        // loading. The null check covers a callback that arrives before onCreate has looked the
        // button up.
        if(trackButton != null) {
            trackButton.setEnabled(true);
        }
    }

    protected Fragment createFragment() {
        return FavoriteMapFragment.newInstance("");
    }

    public void showTelegramDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Внимание!");
        builder.setMessage(this.getResources().getString(R.string.alert_text));
        builder.setPositiveButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The negative button, labelled Да, is the one that opens the support link in a viewer;
        // the positive one only closes the dialog.
        builder.setNegativeButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://t.me/example_support");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                MapLocationActivity.this.startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_map_location);
        this.dataStore = BusDataManager.getInstance(this);
        this.supportButton = (Button) this.findViewById(R.id.button_location_support);
        this.trackButton = (Button) this.findViewById(R.id.button_location_track);
        this.refreshButton = (Button) this.findViewById(R.id.button_location_refresh);
        this.stationSpinner = (Spinner) this.findViewById(R.id.spinner_item);
        (this.stationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.spinnerLabels))
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Binding happens here, before any data exists, so the spinner stays empty until the first
        // load.
        this.stationSpinner.setAdapter(this.stationAdapter);
        this.stationSpinner.setSelection(this.selectedIndex);
        this.stationSpinner.setSelected(false);
        // Asks only when the permission is missing, and the activity carries on without waiting
        // for the answer.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, this.locationRequestCode);
        }
        this.stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Position 0 is the placeholder label
                if (position == 0) {
                    return;
                }
                if (MapLocationActivity.this.selectedIndex == position && MapLocationActivity.this.ignoreSelection) {
                    MapLocationActivity.this.ignoreSelection = false;
                    return;
                }
                // The position maps straight onto busList because both lists were filled in the
                // same loop with matching placeholders at index 0.
                Station station = (Station) MapLocationActivity.this.busList.get(position);
                Stop selectedStop = new Stop();
                // Searches both lists for the stop whose name equals stationId. Stops are scanned
                // after lines, so a match there wins. If neither list matches, selectedStop stays
                // a new empty Stop, and its label and line name come from that blank object.
                for (Stop stop : (List<Stop>) station.getLines()) {
                    if (stop.getName().equals(MapLocationActivity.this.stationId)) {
                        selectedStop = stop;
                    }
                }
                for (Stop stop : (List<Stop>) station.getStops()) {
                    if (stop.getName().equals(MapLocationActivity.this.stationId)) {
                        selectedStop = stop;
                    }
                }
                // Visited routes use the city and direction "0", others the district and "1",
                // matching how showStations assigned lines and stops for the same flag.
                String directionName = station.isVisited() ? station.getCity() : station.getDistrict();
                String direction = station.isVisited() ? "0" : "1";
                Intent intent = BusOnStationActivity.newIntent(MapLocationActivity.this.getApplicationContext(),
                        station.getStationId(), MapLocationActivity.this.stationId, selectedStop.getShortLabel(),
                        station.getStopCode(), directionName, selectedStop.getLineName(), direction);
                MapLocationActivity.this.startActivity(intent);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // On recreation the fragment manager restores the existing map fragment, so a new one is
        // added only to an empty container.
        if (fragmentManager.findFragmentById(R.id.map_detail_container) == null) {
            Fragment fragment = this.createFragment();
            fragmentManager.beginTransaction().add(R.id.map_detail_container, fragment).commit();
        }
        this.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapLocationActivity.this.showTelegramDialog();
            }
        });
        this.trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteMapFragment fragment = (FavoriteMapFragment) MapLocationActivity.this.getSupportFragmentManager()
                        .findFragmentById(R.id.map_detail_container);
                // Nearby stops need a known position. With a marker, the button is disabled until
                // onNearbyLoaded re-enables it; without one, a toast says location is unavailable.
                if (fragment.hasLocationMarker()) {
                    MapLocationActivity.this.trackButton.setEnabled(false);
                    Toast.makeText(MapLocationActivity.this.getApplicationContext(),
                            MapLocationActivity.this.getResources().getString(R.string.nearby_stops_loading), Toast.LENGTH_SHORT).show();
                    fragment.loadNearbyPoints();
                } else {
                    Toast.makeText(MapLocationActivity.this.getApplicationContext(),
                            MapLocationActivity.this.getResources().getString(R.string.mobile_location_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FavoriteMapFragment) MapLocationActivity.this.getSupportFragmentManager().findFragmentById(R.id.map_detail_container))
                        .updateLocationMarker();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Zero is the success status. Any other status shows the library's resolution dialog, and
        // cancelling that dialog finishes the activity.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != 0) {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MapLocationActivity.this.finish();
                }
            }).show();
        }
    }

    /**
     * doInBackground runs loadStations on a worker thread, and onPostExecute hands the list to
     * showStations on the UI thread, where views may be touched.
     */
    private class LoadStationsTask extends AsyncTask {
        private LoadStationsTask() {
        }

        @Override  // android.os.AsyncTask
        protected Object doInBackground(Object[] params) {
            return this.loadStations(((String[])params));
        }

        @Override  // android.os.AsyncTask
        protected void onPostExecute(Object result) {
            this.showStations((List) result);
        }

        protected List loadStations(String[] params) {
            if(params.length != 0) {
                String s = params[0];
            }
            MapLocationActivity.this.dataStore.isLocationEnabled();
            // Refreshes directions only when allRoutes exists but is empty; a null list skips the
            // refresh.
            if(MapLocationActivity.this.dataStore.allRoutes != null && MapLocationActivity.this.dataStore.allRoutes.size() < 1) {
                MapLocationActivity.this.dataStore.refreshDirections();
            }
            List stations = MapLocationActivity.this.dataStore.getRoutesContainingStation(MapLocationActivity.this.stationId);
            // Sorts routes by region compared as Integer values in ascending order; for example,
            // regions 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so routes with equal
            // regions keep the order the data manager returned.
            Collections.sort(stations, new Comparator() {
                public int compareStations(Station first, Station second) {
                    Integer firstRegion = Integer.valueOf(first.getRegion());
                    Integer secondRegion = Integer.valueOf(second.getRegion());
                    if(firstRegion > secondRegion) {
                        return 1;
                    }
                    return firstRegion < secondRegion ? -1 : 0;
                }

                @Override
                public int compare(Object first, Object second) {
                    return this.compareStations(((Station)first), ((Station)second));
                }
            });
            return stations;
        }

        protected void showStations(List stations) {
            // A null result or a missing data manager leaves the previous spinner contents as they
            // were.
            if(MapLocationActivity.this.dataStore != null && stations != null) {
                // Both lists are cleared and refilled together, each with a placeholder at index
                // 0, so their positions stay aligned.
                MapLocationActivity.this.spinnerLabels.clear();
                MapLocationActivity.this.busList.clear();
                MapLocationActivity.this.spinnerLabels.add(MapLocationActivity.this.getResources().getString(R.string.typerout));
                MapLocationActivity.this.busList.add(new Station());
                for(Object item: stations) {
                    // Each item is replaced by the Station that resolveRoute returns before it is
                    // flagged and stored.
                    Station station = MapLocationActivity.this.dataStore.resolveRoute(((Station)item));
                    // The visited flag records whether containsStation finds the chosen stop on
                    // this route. That flag decides which direction fills lines and which fills
                    // stops, and later which name and direction the spinner handler sends.
                    station.setVisited(MapLocationActivity.this.dataStore.containsStation(station.getStationId(), MapLocationActivity.this.stationId));
                    if(station.isVisited()) {
                        station.setLines(MapLocationActivity.this.dataStore.getStations(station.getStationId(), "0"));
                        station.setStops(MapLocationActivity.this.dataStore.getStations(station.getStationId(), "1"));
                    }
                    else {
                        station.setLines(MapLocationActivity.this.dataStore.getStations(station.getStationId(), "1"));
                        station.setStops(MapLocationActivity.this.dataStore.getStations(station.getStationId(), "0"));
                    }
                    MapLocationActivity.this.busList.add(station);
                    // Builds labels like №12 -> "Name", using the city for visited routes and the
                    // district otherwise.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("№");
                    stringBuilder.append(station.getStopCode());
                    stringBuilder.append(" -> \"");
                    if(station.isVisited()) {
                        stringBuilder.append(station.getCity());
                        stringBuilder.append("\"");
                    }
                    else {
                        stringBuilder.append(station.getDistrict());
                        stringBuilder.append("\"");
                    }
                    MapLocationActivity.this.spinnerLabels.add(stringBuilder.toString());
                }
                // Re-arms the one-shot skip before the adapter refresh and the programmatic click
                // that opens the dropdown, so the user can pick a route straight away.
                ignoreSelection = true;
                MapLocationActivity.this.stationAdapter.notifyDataSetChanged();
                stationSpinner.performClick();
            }
        }
    }

}
