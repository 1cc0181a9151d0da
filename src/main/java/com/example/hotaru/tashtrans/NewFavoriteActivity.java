/*
 * Shows upcoming vehicle arrivals in a spinner next to a FavoriteMapFragment, with a detail panel
 * for the chosen arrival. The map fragment drives the screen through MapCallbacks:
 * onStationsLoaded builds a new adapter, onRoutesUpdated swaps its data, and onStationSelected
 * fills the detail views. Choosing a spinner row sends that arrival's time label and code back to
 * the fragment. onPointSelected stores the stop name and starts LoadTask, which fetches the routes
 * through that stop off the main thread and rebuilds parallel title and route lists. onCreate must
 * look up every view and create the adapter before any callback arrives.
 */
package com.example.hotaru.tashtrans;

import app.api.BusDataManager;
import app.model.ArrivalInfo;
import app.model.Station;
import app.model.Stop;

import com.google.android.gms.common.GooglePlayServicesUtil;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewFavoriteActivity extends androidx.appcompat.app.AppCompatActivity implements FavoriteMapFragment.MapCallbacks  {

    /**
     * Set by onPointSelected and then read by LoadTask on its background thread as the stop name
     * for every route lookup, so it must be assigned before the task starts.
     */
    private String favoriteName;

    private TextView nameNew;
    private TextView addressNew;
    private TextView categoryNew;
    private TextView distanceText;
    private TextView infoText;
    private TextView timeText;
    private TextView descriptionText;
    private TextView titleText;

    private CardView RatingCardView;
    private CardView PriceCardView;
    private CardView contactsCard;

    private ImageView logoImageView;

    private BusDataManager busDataManager;

    private ItemAdapter arrayAdapter;

    private Spinner spinner;

    /**
     * Request code passed to requestPermissions when fine location has not been granted.
     */
    private final int REQ_PERMISSION = 1234;
    private boolean isNightMode = false;
    private boolean favorite = false;

    /**
     * Stays empty unless the activity was launched through createFavoriteIntent; passed to
     * FavoriteMapFragment.newInstance.
     */
    private String favoriteId = "";

    /**
     * Shared by the adapter and the spinner listener, which indexes it by row position, so it must
     * hold ArrivalInfo objects in the same order as the rows shown.
     */
    private List itemsList = new ArrayList<ArrivalInfo>();
    /**
     * Index 0 holds a placeholder Station; route k from LoadTask sits at index k+1, parallel to
     * spinnerItems.
     */
    private List detailList = new ArrayList<Station>();

    private ArrayList<String> spinnerItems = new ArrayList<>();

    /**
     * Every adapter build resets the spinner to this index; nothing here changes it from 0.
     */
    private int POSITION = 0;
    private boolean initial = true;

    /**
     * Marks the launch as non-favourite, so onCreate leaves favoriteId empty.
     */
    public static Intent createIntent(Context context, boolean isCurrentNightMode) {
        Intent detailIntent = new Intent(context, NewFavoriteActivity.class);
        detailIntent.putExtra("is_fav", false);
        return detailIntent;
    }

    /**
     * onCreate reads fav_id only when is_fav is true, so both extras are needed for the id to
     * reach the map fragment.
     */
    public static Intent createFavoriteIntent(Context context, boolean isCurrentNightMode, String id) {
        Intent detailIntent = new Intent(context, NewFavoriteActivity.class);
        detailIntent.putExtra("is_fav", true);
        detailIntent.putExtra("fav_id", id);
        return detailIntent;
    }

    /**
     * Renders rows from its own items list rather than the array given to the superclass, and
     * overrides getCount to match, so the list decides both content and row count.
     */
    public class ItemAdapter extends ArrayAdapter<ArrivalInfo> {
        List<ArrivalInfo> items = new ArrayList<>();

        public ItemAdapter(Context context, int layoutResourceId,
                           ArrivalInfo[] items, List<ArrivalInfo> itemsList) {

            super(context, layoutResourceId, items);
            // Keeps a reference to the caller's list, not a copy, so onStationsLoaded and the
            // spinner listener see the same object.
            this.items = itemsList;

        }

        /**
         * Inflates a fresh row on each call without reusing convertView, and returns a blank row
         * when pos is past the end, for example when replaceItems shrinks the list below the
         * spinner's current index.
         */
        public View getItemView(final int pos, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View listItem = inflater.inflate(R.layout.spinner_item, parent, false);

            if (items.isEmpty()){
                return listItem;
            }

            if(items.size() <= pos){
                return listItem;
            }
            final ArrivalInfo item = items.get(pos);
            TextView itemNameText = (TextView) listItem.findViewById(R.id.item_name);
            CardView itemCardView = (CardView) listItem.findViewById(R.id.itemCardView);
            ImageView itemLogoImageView = (ImageView) listItem.findViewById(R.id.logoImageView);
            TextView itemTimeText   = (TextView) listItem.findViewById(R.id.timeTextView);
            TextView itemDistanceText = (TextView) listItem.findViewById(R.id.distanceTextView);
            TextView infoText = (TextView) listItem.findViewById(R.id.categoryTextView);

            String formatted = item.formatDistanceTrimmed(String.valueOf(item.getEta()));
            Double durationMinutes = item.getEta();

            String innerString = ArrivalInfo.formatEta(durationMinutes);

            itemDistanceText.setText(innerString);
            itemTimeText.setText(formatted);
            infoText.setText(item.formatSpeed());

            // ETA thresholds in minutes: below 2 is green, 2 up to below 8 is yellow, and anything
            // else is red, so 5.0 gives yellow and 8.0 gives red.
            if(durationMinutes<2){
                itemCardView.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
            }else{
                if(durationMinutes<8){
                    itemCardView.setCardBackgroundColor(getResources().getColor(R.color.yellowColor));

                }else{
                    itemCardView.setCardBackgroundColor(getResources().getColor(R.color.redColor));
                }
            }

            // Set after the ETA colour, so an active arrival always shows the accent colour
            // whatever its ETA.
            if (item.isActive()){
                itemCardView.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            }

            String distanceString = item.formatDistanceTrimmed(String.valueOf(durationMinutes)) ;

            // When the formatted distance equals this literal zero-distance text, the time field
            // shows the standing string, replacing the text set a few lines earlier.
            if (distanceString.equals("0 м"))
            {
                itemTimeText.setText(getResources().getString(R.string.standing));
            }
            else
            {
                itemTimeText.setText(item.formatDistanceTrimmed(String.valueOf(durationMinutes)) );
            }

            itemLogoImageView.setImageResource(item.getModelIcon());

            itemNameText.setText(item.getPlate());

            itemLogoImageView.setContentDescription(item.getModel());

            return listItem;
        }
        /**
         * Swaps only the list reference; the caller must then call notifyDataSetChanged, as
         * onRoutesUpdated does.
         */
        public void replaceItems(List<ArrivalInfo> items) {
            this.items = items;
        }

        /**
         * Counts the current items list, not the array given to the superclass, so replaceItems
         * changes the number of rows.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * The drop-down and the closed spinner use the same row layout.
         */
        @Override
        public View getDropDownView(final int pos, View convertView, ViewGroup parent) {
            return getItemView(pos, convertView, parent);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            return getItemView(pos, convertView, parent);
        }
    }

    /**
     * Fills the detail panel from one arrival and colours PriceCardView with the same ETA
     * thresholds the spinner rows use.
     */
    @Override
    public void onStationSelected(ArrivalInfo item) {

        this.nameNew.setText(item.getModel()+" "+item.getDirection());
        this.titleText.setText(item.getPlate());
        this.addressNew.setText(item.getDirection());
        this.categoryNew.setText(item.formatSpeed());

        String formatted = item.formatDistanceTrimmed(String.valueOf(item.getEta()));
        Double durationMinutes = item.getEta();

        String innerString = ArrivalInfo.formatEta(durationMinutes);

        this.distanceText.setText(innerString);
        this.infoText.setText(formatted);

        if(durationMinutes<2){
            this.PriceCardView.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
        }else{
            if(durationMinutes<8){
                this.PriceCardView.setCardBackgroundColor(getResources().getColor(R.color.yellowColor));

            }else{
                this.PriceCardView.setCardBackgroundColor(getResources().getColor(R.color.redColor));
            }
        }

        // Speed colouring: 0 is red, above 0 and below 30 is yellow, 30 up to below 60 is green,
        // and above 60 is red, so a speed of 45 gives green.
        Double speed = item.getSpeedValue();

        if(speed==0){
            RatingCardView.setCardBackgroundColor(getResources().getColor(R.color.redColor));
        }else{
            if(speed<30){
                RatingCardView.setCardBackgroundColor(getResources().getColor(R.color.yellowColor));
            }else{
                if(speed<60){
                    RatingCardView.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
                }
                else{
                    if(speed>60){
                        RatingCardView.setCardBackgroundColor(getResources().getColor(R.color.redColor));
                    }
                }
            }

        }

        // Applied last, so an active arrival's accent colour replaces the ETA colour.
        if (item.isActive()){
            this.PriceCardView.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

        if (item.formatDistanceTrimmed(String.valueOf(durationMinutes)).equals("0 м")){

            this.timeText.setText(getResources().getString(R.string.standing));
        }

        else{

            // Prepends the prefix string resource to the formatted distance.
            this.timeText.setText(getResources().getString(R.string.prefix)+item.formatDistanceTrimmed(String.valueOf(durationMinutes)));
        }

        this.descriptionText.setText(item.getStatus());

        this.logoImageView.setImageResource(item.getModelIcon());
    }

    /**
     * Replaces the adapter entirely: the list is copied into an array for the superclass and also
     * passed itself as the adapter's items, then the selection is reset to POSITION.
     */
    @Override
    public void onStationsLoaded(List stationList) {

        this.itemsList = stationList;

        ArrivalInfo[] itemList = new ArrivalInfo[stationList.size()];

        stationList.toArray(itemList);

        arrayAdapter = new ItemAdapter(this, R.layout.spinner_item, itemList, this.itemsList);

        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(POSITION);
        // Clears the view's selected state only; the chosen row set just above stays the same.
        spinner.setSelected(false);

    }

    @Override
    public void onNearbyLoaded() {
    }

    @Override
    public void onRoutesUpdated(List routes) {
        // Update adapter data
        this.itemsList = routes;
        // Relies on the adapter created in onCreate. itemsList is reassigned above so the spinner
        // listener indexes the same list the adapter shows.
        arrayAdapter.replaceItems(routes);
        arrayAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDataReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_favorites_new);

        getSupportActionBar().hide();
        this.busDataManager = BusDataManager.getInstance(this);

        // The night-mode flag is taken from the manager's isNotifyEnabled value.
        this.isNightMode = this.busDataManager.isNotifyEnabled();

        Intent intentThatStartedThisActivity = getIntent();
        favorite = intentThatStartedThisActivity.getBooleanExtra("is_fav", false);

        if(favorite){
            favoriteId = intentThatStartedThisActivity.getStringExtra("fav_id");
        }

        this.timeText = (TextView) this.findViewById(R.id.timeTextView);
        this.categoryNew = (TextView) this.findViewById(R.id.categoryTextView);
        this.distanceText = (TextView) this.findViewById(R.id.distanceTextView);

        this.logoImageView = (ImageView) this.findViewById(R.id.logoImageView);

        this.descriptionText = (TextView) this.findViewById(R.id.descriptionTextView);
        this.titleText = (TextView) this.findViewById(R.id.titleTextView);
        this.nameNew = (TextView) this.findViewById(R.id.nameTextView);
        this.categoryNew = (TextView) this.findViewById(R.id.categoryTextView);
        this.RatingCardView = (CardView) this.findViewById(R.id.RatingCardView);
        this.addressNew = (TextView) this.findViewById(R.id.addressTextView);
        this.PriceCardView = (CardView) this.findViewById(R.id.PriceCardView);
        // The later assignment wins, so distanceText ends up bound to durationTextView, not
        // distanceTextView.
        this.distanceText = (TextView) this.findViewById(R.id.durationTextView);
        this.infoText = (TextView) this.findViewById(R.id.infoTextView);
        // Looks up the same id as RatingCardView, so the contact-dialog click listener below is
        // attached to the speed card.
        this.contactsCard = (CardView) this.findViewById(R.id.RatingCardView);

        this.spinner = (Spinner) this.findViewById(R.id.spinner_item);

        // itemsList is still empty here, so the spinner starts with no rows until onStationsLoaded
        // or onRoutesUpdated supplies data.
        ArrivalInfo[] itemList = new ArrivalInfo[this.itemsList.size()];

        this.itemsList.toArray(itemList);

        arrayAdapter = new ItemAdapter(this, R.layout.spinner_item, itemList ,this.itemsList);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(POSITION);
        spinner.setSelected(false);

        // The location permission is requested only when it is not already granted; map creation
        // below goes ahead either way.
        boolean granted = androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!granted)
        {
            androidx.core.app.ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQ_PERMISSION);
        }

        FragmentManager fm = getSupportFragmentManager();

        // Add the map fragment only when it is not restored yet
        if (fm.findFragmentById(R.id.map_detail_container) == null) {

            // The fragment is created with favoriteId, which is empty for a non-favourite launch.
            Fragment mapFragment = createDetailFragment();

            fm.beginTransaction()
                    .add(R.id.map_detail_container, mapFragment)
                    .commit();
        }

        contactsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showContactDialog();
            }
        });

        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes itemsList directly, and the fragment in the container is cast
                // to FavoriteMapFragment. The target id and the initial-selection flag are set
                // before selectStationById, so the selection sees them.
                ArrivalInfo routeRun = (ArrivalInfo) itemsList.get(i);

                FavoriteMapFragment detailMapFragment = (FavoriteMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_detail_container);
                detailMapFragment.setTargetId(routeRun.getTimeLabel());
                detailMapFragment.setInitialSelected(false);
                detailMapFragment.selectStationById(routeRun.getCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Factory for the map fragment placed in map_detail_container; the spinner listener later
     * casts whatever sits there to FavoriteMapFragment.
     */
    protected Fragment createDetailFragment() {
        return FavoriteMapFragment.newInstance(favoriteId);
    }

    /**
     * Loads, in the background, the routes that contain the stop named by favoriteName, then
     * builds the spinner title and route lists on the UI thread.
     */
    private class LoadTask extends AsyncTask<String, Integer, List<Station>> {

        @Override
        protected List<Station> doInBackground(String... params) {

            if (params.length != 0) {
                String param = params[0];
            }
            NewFavoriteActivity.this.busDataManager.isLocationEnabled();

            // Refreshes directions only when allRoutes exists but is empty; a null list skips the
            // refresh.
            if (NewFavoriteActivity.this.busDataManager.allRoutes != null && NewFavoriteActivity.this.busDataManager.allRoutes.size() < 1) {
                NewFavoriteActivity.this.busDataManager.refreshDirections();
            }

            List<Station> items = NewFavoriteActivity.this.busDataManager.getRoutesContainingStation(favoriteName);
            // Sorts ascending by region parsed as an integer, so "9" comes before "10", which a
            // string sort would reverse. A non-numeric region throws NumberFormatException on the
            // background thread.
            Collections.sort(items, new Comparator<Station>() {
                @Override
                public int compare(Station lhs, Station rhs) {
                    Integer a = Integer.valueOf(lhs.getRegion());
                    Integer b = Integer.valueOf(rhs.getRegion());

                    if (a > b) {
                        return 1;
                    }
                    else if (a < b) {
                        return -1;
                    }
                    else {
                        return 0;
                    }
                }
            });

            return items;
        }

        /**
         * Runs on the UI thread, so it can update the lists and the spinner.
         */
        @Override
        protected void onPostExecute(List<Station> stations) {
            showFavorites(stations);
        }

        protected void showFavorites(List<Station> stations) {
            // With no manager or no result, both lists keep their previous contents.
            if (NewFavoriteActivity.this.busDataManager == null || stations == null) {
                return;
            }

            NewFavoriteActivity.this.spinnerItems.clear();
            NewFavoriteActivity.this.detailList.clear();

            // Index 0 of both lists is a placeholder pair, the prompt string and an empty Station,
            // before the real routes follow.
            NewFavoriteActivity.this.spinnerItems.add(getResources().getString(R.string.typerout));
            NewFavoriteActivity.this.detailList.add(new Station());
            for (Station s : stations) {
                Station route = NewFavoriteActivity.this.busDataManager.resolveRoute(s);
                // The visited flag decides which direction code fills lines and which fills stops:
                // visited routes get "0" as lines and "1" as stops, others the reverse.
                route.setVisited(NewFavoriteActivity.this.busDataManager.containsStation(route.getStationId(), favoriteName));
                if (route.isVisited()) {
                    route.setLines(NewFavoriteActivity.this.busDataManager.getStations(route.getStationId(), "0"));
                    route.setStops(NewFavoriteActivity.this.busDataManager.getStations(route.getStationId(), "1"));
                }
                else {
                    route.setLines(NewFavoriteActivity.this.busDataManager.getStations(route.getStationId(), "1"));
                    route.setStops(NewFavoriteActivity.this.busDataManager.getStations(route.getStationId(), "0"));
                }
                NewFavoriteActivity.this.detailList.add(route);
                // Builds a title such as №12 -> "Name", using the city for visited routes and the
                // district otherwise.
                StringBuilder title = new StringBuilder();
                title.append("№");
                title.append(route.getStopCode());
                title.append(" -> \"");
                if (route.isVisited()) {
                    title.append( route.getCity());
                    title.append("\"");
                }
                else {
                    title.append(route.getDistrict());
                    title.append("\"");
                }

                NewFavoriteActivity.this.spinnerItems.add(title.toString());
            }

            NewFavoriteActivity.this.initial = true;
            // Notifies the arrival adapter; spinnerItems and detailList are not part of that
            // adapter's data.
            NewFavoriteActivity.this.arrayAdapter.notifyDataSetChanged();

            // Opens the spinner so the user can pick straight after loading.
            spinner.performClick();
        }
    }

    /**
     * Confirmation dialog: the positive button only dismisses it, and the negative button opens a
     * fixed web address through an ACTION_VIEW intent.
     */
    public void showContactDialog(){

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(NewFavoriteActivity.this);
        alertDialogBuilder.setTitle("Внимание!")
                .setMessage(getResources().getString(R.string.alert_text))
                .setPositiveButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                })
                .setNegativeButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Uri uri = Uri.parse("https://t.me/ExampleChannel");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onPointSelected(Stop point) {

        // Must be assigned before the task starts, because LoadTask reads favoriteName in
        // doInBackground; each selected point starts a new task.
        this.favoriteName = point.getName();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();

        new NewFavoriteActivity.LoadTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show an error dialog when Google Play services are not usable
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 is ConnectionResult.SUCCESS; any other code shows the Play services error dialog, and
        // cancelling that dialog finishes the activity.
        if (result != 0) {
            GooglePlayServicesUtil.getErrorDialog(
                    result,
                    this,
                    0,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }
}
