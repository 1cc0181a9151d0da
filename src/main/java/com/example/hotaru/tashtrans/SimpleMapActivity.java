/*
 * Hosts a bus map fragment and answers its callbacks. Picking a station starts a background load
 * of stations sorted by region, shown as a grid of cards; tapping a card asks the map to select
 * that route, and picking a bus fills the info cards with its model, plate, direction, speed and
 * active state. The stop last picked is kept in a field that both the grid and the route selection
 * read, and the map fragment is looked up by the maps_container id each time it is needed. The
 * back button and the map's cleared callback both hide the result and info cards again.
 */
package com.example.hotaru.tashtrans;

import app.api.BusDataManager;
import app.model.ArrivalInfo;
import app.model.Station;
import app.model.Stop;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleMapActivity extends AppCompatActivity implements BusMapFragment.MapCallback {
    /**
     * Loads the station list off the main thread for a stop name, then hands the sorted result to
     * the grid on the main thread.
     */
    private class MapLoadTask extends AsyncTask<String, Void, List<Station>> {
        private MapLoadTask(){
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Uses only the first argument; with no arguments the lookup runs with an empty string.
         * Routes are refreshed first only when the cached list exists but is empty, so a null list
         * skips the refresh.
         */
        protected List<Station> loadStops(String... busNumber) {
            String number = (busNumber.length != 0)? busNumber[0]:"";
            // The returned session id is not kept here.
            repository.getSessionId();
            if(repository.allRoutes!=null && repository.allRoutes.size()<1){
                repository.refreshDirections();
            }
            List<Station> routes = repository.getRoutesContainingStation(number);
            // Orders stations by region as an integer, ascending, so region 2 comes before region
            // 10.
            Collections.sort(routes, new Comparator<Station>() {
                @Override
                public int compare(Station station, Station station1) {
                    Integer i1 = Integer.valueOf(station.getRegion());
                    Integer i2 = Integer.valueOf(station1.getRegion());
                    return i1.compareTo(i2);
                }
            });

            for(Station st : routes){
            }

            return routes;
        }

        /**
         * Does nothing when the repository or the list is null; otherwise it stores the list in
         * the activity's items field and rebuilds the grid.
         */
        protected void showStops(List<Station> paramList) {
            if (repository != null) {
                if (paramList != null) {
                    items = paramList;
                    showResults(paramList);
                    return;
                }

            }
        }

        @Override
        protected List<Station> doInBackground(String[] params) {
            return loadStops(params);
        }

        /**
         * Runs on the main thread, so the views touched by showStops are changed safely, after
         * onStationSelected has already stored the new stop.
         */
        @Override
        protected void onPostExecute(List<Station> result) {
            showStops(result);
        }
    }

    /**
     * Grid adapter over the loaded stations; it holds the stop that was selected when it was built
     * and passes it to each holder.
     */
    private class StopAdapter extends RecyclerView.Adapter<StopViewHolder> {
        private List<Station> items;
        private Stop selected;

        public StopAdapter(List<Station> paramList, Stop stop) {
            this.items = paramList;
            selected = stop;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Binds by position; the position always comes from onBindViewHolder and stays below
         * getItemCount.
         */
        public void bindItem(StopViewHolder stopViewHolder, int paramInt) {
            stopViewHolder.bind((Station) items.get(paramInt), selected);
        }

        @Override
        public StopViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
            // Inflates the card without attaching it, since the RecyclerView adds the view itself.
            return new StopViewHolder(LayoutInflater.from(
                    getBaseContext()).inflate(R.layout.list_item_map_route, paramViewGroup, false));
        }

        @Override
        public void onBindViewHolder(StopViewHolder holder, int i) {
            this.bindItem(holder, i);
        }

    }

    /**
     * One grid card: shows the station's stop code, and a tap selects that station on the map.
     */
    private class StopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView card;
        private TextView nameText;
        private Station item;

        StopViewHolder(View paramView) {
            super(paramView);
            this.nameText = (TextView) paramView.findViewById(R.id.map_route_name);
            card = (CardView)paramView.findViewById(R.id.bus_card);
            paramView.setOnClickListener(this);
        }

        void bind(Station stop, Stop paramStop) {
            this.item = stop;
            this.nameText.setText(this.item.getStopCode());
        }

        /**
         * Asks the map to select this station's route, tints this card green, then lets
         * setSelectedCard return the previous card to white2 and remember this one.
         */
        public void onClick(View paramView) {
            showDetails(this.item.getStationId());
            this.card.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
            setSelectedCard(card);
        }
    }

    private ImageView imageView;

    private FloatingActionButton fab;
    private ImageButton closeButton;

    private CardView infoCard;
    private CardView summaryCard;
    private CardView detailCard;
    private CardView mapCard;
    private CardView resultCard;

    /**
     * Screen width in dp, set in onCreate and divided into grid columns by calculateColumns.
     */
    private int columnCount;

    /**
     * Stop from the last map selection; it is passed to new adapters and to the map when a route
     * is picked.
     */
    private Stop selected;
    private TextView headerText;
    private TextView subtitleText;
    private TextView valueText;
    private CardView selectedCard;
    private CardView ratingCard;
    private CardView activeCard;
    private TextView nameText;
    private TextView addressText;
    private TextView titleText;
    private TextView labelText;
    private TextView hintText;
    private RecyclerView recyclerView;
    private BusDataManager repository;
    private boolean hasSettings = false;
    private final int permissionRequestCode = 1235;

    /**
     * Latest station list delivered by MapLoadTask.
     */
    private List items = new ArrayList();

    /**
     * Hides the same views as the back button, but leaves the map alone, since the map reported
     * the clearing itself.
     */
    @Override
    public void onMapCleared() {
        closeButton.setVisibility(View.GONE);
        resultCard.setVisibility(View.GONE);
        hideInfoCards();
    }

    private void hideInfoCards(){
        infoCard.setVisibility(View.GONE);
        summaryCard.setVisibility(View.GONE);
        detailCard.setVisibility(View.GONE);
    }

    /**
     * Only one card stays highlighted: the old one is reset to white2 before the new one is
     * stored.
     */
    private void setSelectedCard(CardView card) {
        if (selectedCard != null) {
            selectedCard.setCardBackgroundColor(getResources().getColor(R.color.white2));
        }
        selectedCard = card;
    }

    @Override
    public void onStationSelected(Stop stop) {

        // The load runs in the background, so the grid is replaced only after this method returns
        // and the new stop is already stored.
        new MapLoadTask().execute(stop.getName());
        nameText.setText(stop.getLineName());
        selected = stop;
        hideInfoCards();
    }

    @Override
    public void onBusSelected(ArrivalInfo info) {
        infoCard.setVisibility(View.VISIBLE);
        summaryCard.setVisibility(View.VISIBLE);
        detailCard.setVisibility(View.VISIBLE);

        // Header joins the model and direction with a space, for example "M1 North".
        headerText.setText(info.getModel()+" "+info.getDirection());
        addressText.setText(info.getPlate());
        subtitleText.setText(info.getDirection());
        valueText.setText(info.formatSpeed());
        Double speed = info.getSpeedValue();

        // Speed bands pick the rating card color: 0 is gray, 45 falls under 60 and gives
        // greenColor, and 75 is above 60 and gives gray.
        if(speed==0.00){
            ratingCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
        } else if(speed<30) {
            ratingCard.setCardBackgroundColor(getResources().getColor(R.color.green));
        } else if(speed<60) {
            ratingCard.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
        } else if(speed>60) {
            ratingCard.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
        // The active card shows the accent color only for an active bus and white2 otherwise.
        if(info.isActive()){
            activeCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        } else {
            activeCard.setCardBackgroundColor(getResources().getColor(R.color.white2));
        }
        imageView.setImageResource(info.getModelIcon());
    }

    protected Fragment createFragment() {
        return BusMapFragment.newInstance();
    }

    public static Intent createIntent(Context paramContext) {
        return new Intent(paramContext, SimpleMapActivity.class);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Window features have to be requested before setContentView adds content, so this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        Resources r = getResources();
        float density = r.getDisplayMetrics().density;

        // Divides pixels by density to get width in dp; a 1080 px screen at density 2.75 gives
        // 392.7, rounded to 393, which calculateColumns turns into 7 columns.
        columnCount =  Math.round(dm.widthPixels / density);
        setContentView(R.layout.activity_simple_map);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Shared data manager; the background loader uses it as well.
        repository = BusDataManager.getInstance(SimpleMapActivity.this);
        hasSettings = repository.isNotifyEnabled();

        labelText = (TextView) this.findViewById(R.id.bus_distance);
        valueText = (TextView) this.findViewById(R.id.numberText);
        titleText = (TextView) this.findViewById(R.id.titleText);
        imageView = (ImageView) this.findViewById(R.id.imageView);

        fab = findViewById(R.id.bus_location);
        closeButton = (ImageButton)findViewById(R.id.button_back);

        nameText = (TextView) this.findViewById(R.id.nameText);
        addressText = (TextView) this.findViewById(R.id.addressText);
        headerText = (TextView) this.findViewById(R.id.headerText);

        valueText = (TextView) this.findViewById(R.id.numberText);
        ratingCard = (CardView)findViewById(R.id.speed_card);

        subtitleText = (TextView) this.findViewById(R.id.subtitleText);
        activeCard = (CardView)findViewById(R.id.activeCard);

        // titleText is reassigned here, so from now on it refers to the textStalker view.
        titleText = (TextView) this.findViewById(R.id.textStalker);
        hintText = (TextView) this.findViewById(R.id.bus_distance_text);
        mapCard = (CardView)findViewById(R.id.speed_card);

        resultCard = (CardView)findViewById(R.id.cardView);
        resultCard.setVisibility(View.GONE);

        infoCard = (CardView) findViewById(R.id.cardView2);
        summaryCard = (CardView) findViewById(R.id.cardView3);
        // detailCard, ratingCard and mapCard all point to the speed_card view, so hideInfoCards
        // also hides the speed rating.
        detailCard = (CardView) findViewById(R.id.speed_card);
        hideInfoCards();

        valueText.setText("");
        ((Spinner) this.findViewById(R.id.spinner1)).setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        // Asks for fine location only when it is not already granted; request code 1235 identifies
        // the reply.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    permissionRequestCode);
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the map fragment itself, so a new one is
        // added only when the container is empty, which avoids stacking two maps.
        if (supportFragmentManager.findFragmentById(R.id.maps_container) == null) {
            Fragment mapFragment = this.createFragment();
            supportFragmentManager.beginTransaction().add(R.id.maps_container, mapFragment).commit();
        }

        recyclerView = (RecyclerView)findViewById(R.id.left_drawer);
        // Uses the column count computed from the dp width above.
        GridLayoutManager glm = new GridLayoutManager(this, calculateColumns(columnCount));
        recyclerView.setLayoutManager(glm);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightFab();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the map selection first, when the fragment exists, then hides the close
                // button and all cards.
                BusMapFragment mapFragment = (BusMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.maps_container);
                if (mapFragment != null) {
                    mapFragment.clearSelection();
                }
                closeButton.setVisibility(View.GONE);
                resultCard.setVisibility(View.GONE);
                hideInfoCards();
            }
        });
    }

    /**
     * Each load gets a new adapter built with the current selected stop, and the result card
     * becomes visible.
     */
    private void showResults(List<Station> stations) {
        StopAdapter adapter = new StopAdapter(stations, selected);
        recyclerView.setAdapter(adapter);
        resultCard.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the close button even when no map fragment is found, and passes the station id and the
     * selected stop to the map.
     */
    private void showDetails(String paramString) {

        closeButton.setVisibility(View.VISIBLE);
        BusMapFragment mapFragment = (BusMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.maps_container);
        if (mapFragment != null) {
            mapFragment.selectRoute(paramString, selected);
        }
    }

    /**
     * Two-button confirmation: No only closes the dialog, and Yes opens an external link with an
     * ACTION_VIEW intent.
     */
    public void showWarningDialog() {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(SimpleMapActivity.this);
        aDialog.setTitle("Внимание!");
        aDialog.setMessage(getResources().getString(R.string.dialog_message));
        aDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface paramDialogInterface, final int paramInt)
            {
            }
        });
        aDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface paramDialogInterface, final int paramInt)
            {
                Uri localUri = Uri.parse("https://t.me/ExampleChannel");
                Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
                startActivity(localIntent);
            }
        });
        aDialog.show();
    }

    /**
     * Tints the location button with the accent color, then shows the confirmation dialog.
     */
    private void highlightFab()
    {
        fab.setBackgroundColor(this.getResources().getColor(R.color.colorAccent));
        showWarningDialog();
    }

    /**
     * Integer division by 50 dp per column, so 393 gives 7 and any width under 50 gives 0.
     */
    public int calculateColumns(int width) {
        return width / 50;
    }
}
