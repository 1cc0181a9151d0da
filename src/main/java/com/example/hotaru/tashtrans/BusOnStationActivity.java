/*
 * Shows one stop on one route. It takes seven string values from the launching intent or, after
 * re-creation, from saved state, and uses them to fill two title lines and build a
 * BusStationFragment from five of them. It also logs the visit as a history entry in the shared
 * BusDataManager. Two buttons open favorite screens keyed by the stop id and name. The same seven
 * keys are written in newIntent and onSaveInstanceState and read in onCreate, so all three places
 * must change together.
 */
package com.example.hotaru.tashtrans;

import app.api.BusDataManager;
import app.busstop.BusStationFragment;
import app.model.FavoriteItem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BusOnStationActivity extends AppCompatActivity {

    /**
     * These hold the seven values read in onCreate. They are plain strings and are null when the
     * matching extra or saved key was not supplied.
     */
    private String routeId;
    private String stationId;
    private String stationDist;
    private String stationName;
    private String routeName;
    private String nameA;
    private String direction;

    private TextView routeTitleView;
    private TextView stationTitleView;
    private Button favoriteAddButton;
    private Button favoriteViewButton;

    /**
     * Shared store obtained in onCreate through getInstance on the application context; this
     * screen uses it only to append a history entry.
     */
    private BusDataManager favoriteStore;


    /**
     * Each key written here must match the one onCreate reads back, or that field is left null.
     */
    public static Intent newIntent(Context context, String routeId, String stationId, String stationDist,
            String routeName, String nameA, String stationName, String direction) {
        Intent intent = new Intent(context, BusOnStationActivity.class);
        intent.putExtra("route_id", routeId);
        intent.putExtra("station_id", stationId);
        intent.putExtra("station_dist", stationDist);
        intent.putExtra("route_name", routeName);  //это номер маршрута. отображается
        intent.putExtra("name_a", nameA);
        intent.putExtra("station_name", stationName);
        intent.putExtra("direction", direction);
        return intent;
    }

    /**
     * Appends the current stop to the store's history. It is called at the end of onCreate, after
     * favoriteStore is assigned, so it runs on every creation, including re-creation after
     * rotation.
     */
    private void loadStationData() {
        FavoriteItem item = new FavoriteItem(1, routeId, stationId, stationDist, stationName, routeName, nameA);
        favoriteStore.addHistoryItem(item);
    }

    /**
     * Only route, stop, distance, name and direction go to the fragment; routeName and nameA stay
     * in the activity for the titles and the history entry.
     */
    protected Fragment createFragment() {
        return BusStationFragment.newInstance(routeId, stationId, stationDist, stationName, direction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_station);

        // Saved state takes priority over the intent, so values survive re-creation exactly as
        // onSaveInstanceState wrote them.
        if (savedInstanceState != null) {
            routeId = savedInstanceState.getString("route_id");
            stationId = savedInstanceState.getString("station_id");
            stationDist = savedInstanceState.getString("station_dist");
            stationName = savedInstanceState.getString("station_name");
            routeName = savedInstanceState.getString("route_name");
            nameA = savedInstanceState.getString("name_a");
            direction = savedInstanceState.getString("direction");
        } else {
            routeId = (String) getIntent().getSerializableExtra("route_id");
            stationId = (String) getIntent().getSerializableExtra("station_id");
            stationDist = (String) getIntent().getSerializableExtra("station_dist");
            stationName = (String) getIntent().getSerializableExtra("station_name");
            routeName = (String) getIntent().getSerializableExtra("route_name"); // номер маршрута
            nameA = (String) getIntent().getSerializableExtra("name_a");
            direction = (String) getIntent().getSerializableExtra("direction");

        }

        // This must be assigned before loadStationData runs at the end of onCreate.
        favoriteStore = BusDataManager.getInstance(getApplicationContext());

        routeTitleView = findViewById(R.id.routetitle);
        stationTitleView = findViewById(R.id.stationtitle);
        favoriteAddButton = findViewById(R.id.favorite_add_button);
        favoriteViewButton = findViewById(R.id.favorite_view_button);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_bus_station);
        // On re-creation the fragment manager has already restored a fragment into the container,
        // so a new one is built only on first launch and the restored one keeps its state.
        if(fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().replace(R.id.fragment_bus_station, fragment).commit();
        }

        // Example: routeName "45" and nameA "Chorsu" give "№ 45", then the dir_titile resource
        // text, then "Chorsu" in double quotes. A null value prints as "null".
        String routeTitle = "№ "+routeName+getResources().getString(R.string.dir_titile)+"\""+nameA+"\"";
        String stationTitle = getResources().getString(R.string.stat_titile)+"\""+stationName+"\"";
        routeTitleView.setText(routeTitle);
        stationTitleView.setText(stationTitle);

        favoriteAddButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A null favorite id is passed, so the next screen receives no existing
                        // favorite id.
                        Intent i = FavoriteAddCheckBoxActivity.newIntent(getApplicationContext(), stationId, stationName, null);
                        startActivity(i);
                    }
                }
        );

        favoriteViewButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The id passed is the stop id with ",0" appended; for example, stop
                        // "1234" becomes "1234,0". FavoriteViewActivity uses this id both for its
                        // fragment and for its history entry.
                        Intent i = FavoriteViewActivity.newIntent(getApplicationContext(), stationId+",0", stationName);
                        startActivity(i);
                    }
                }
        );

        loadStationData();
    }

    // methods for Options Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_bus_on_station, menu);
        // The name is read from the intent rather than from the stationName field, then wrapped in
        // double quotes for the action bar.
        String title = (String) getIntent().getSerializableExtra("station_name");
        String fulltitle = "\""+title+"\"";

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fulltitle);
        }

        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes the same seven keys that onCreate reads when savedInstanceState is not null.
        savedInstanceState.putString("route_id",routeId);
        savedInstanceState.putString("station_id", stationId);
        savedInstanceState.putString("station_dist", stationDist);
        savedInstanceState.putString("station_name", stationName);
        savedInstanceState.putString("route_name", routeName);
        savedInstanceState.putString("name_a", nameA);
        savedInstanceState.putString("direction", direction);
    }

}
