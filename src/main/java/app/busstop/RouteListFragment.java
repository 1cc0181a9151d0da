/*
 * Shows the transit routes of one type in a list, with a search box, a toggle between all routes
 * and favorites, and a status line for each route. onCreate reads the type and the saved view
 * mode, then starts LoadRoutesTask. That task loads routes, the per-route count map and the
 * favorite ids in the background, then sorts, filters and renames routes on the main thread and
 * shows either the full list or the favorites. onCreateView wires the search box, pull-to-refresh
 * and the floating button, and each of them swaps a new RouteAdapter into the RecyclerView.
 * RouteViewHolder reads the shared favoriteIds and counts fields to draw each row and saves
 * favorite changes to AppPrefs.
 */
package app.busstop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.AppPrefs;
import app.api.BusDataManager;
import app.model.Station;
import app.model.SyncResult;

import com.example.hotaru.tashtrans.FavoriteAddActivity;
import com.example.hotaru.tashtrans.FavoriteListActivity;
import com.example.hotaru.tashtrans.InfoTransActivity;
import com.example.hotaru.tashtrans.MapLocationActivity;
import com.example.hotaru.tashtrans.R;
import com.example.hotaru.tashtrans.RouteStationsActivity;
import com.example.hotaru.tashtrans.SearchAnalyzeActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteListFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fab;
    private EditText searchBox;
    private BusDataManager store;
    /**
     * Routes of this fragment's type after applyRoutes has sorted, filtered and renamed them. The
     * all-routes view, the search filter and the busy and unloaded filters all read this list.
     */
    private List routes = new ArrayList();
    /**
     * Routes whose id is in favoriteIds. LoadRoutesTask rebuilds this list and sorts it by region,
     * and row clicks then add or remove entries directly without sorting again.
     */
    private List favorites = new ArrayList();
    /**
     * Route type passed in through newInstance. LoadRoutesTask keeps only routes whose getCount
     * equals this value.
     */
    private int typeId = 1;
    /**
     * True while the favorites list is on screen. It starts from the view mode saved in AppPrefs,
     * where 1 means favorites, and the floating button flips it.
     */
    private boolean showFavorites = false;
    /**
     * Ensures the news dialog is considered at most once per fragment instance, even when routes
     * are reloaded.
     */
    private boolean newsShown = false;
    /**
     * Set after the first onResume, so SyncTask starts only once for this instance;
     * setRetainInstance keeps the flag across configuration changes.
     */
    private boolean loaded = false;
    /**
     * Station ids the user marked as favorite, as stored in AppPrefs. Rows check membership here
     * to choose the filled or white check icon.
     */
    private Set favoriteIds = new HashSet();
    /**
     * Maps a station id to a Station whose getPosition value serves as that route's count. Rows,
     * showBusyRoutes and showUnloadedRoutes look entries up by id, and a route with no entry shows
     * no live status.
     */
    private Map counts = new HashMap();
    private int viewMode = 0;
    private GestureDetector gestureDetector;

    /**
     * Reads the stored info counter and moves it from exactly 15 to 20; any other value is left
     * unchanged. It is called only when the all-routes view is shown.
     */
    private void checkRating() {
        boolean forceRefresh = BusDataManager.forceRefresh;
        int viewCount = AppPrefs.getInfoStat(this.requireContext());

        if (viewCount == 15) {
            AppPrefs.setInfoStat(this.requireContext(), 20);
        }
    }

    private void preloadRoutes() {
        new PreloadTask().execute(new Void[0]);
    }

    private void resetState() {
    }

    /**
     * Stores the type as a Serializable Integer under "type_id". Both onCreate and onResume cast
     * that value back to Integer, so the key and the boxed type must stay the same.
     */
    public static RouteListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putSerializable("type_id", type);
        RouteListFragment fragment = new RouteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips the update when the fragment is not attached, because load results can arrive after
     * the fragment has been detached.
     */
    private void showRoutes(List routes) {
        if (this.isAdded()) {
            this.recyclerView.setAdapter(new RouteAdapter(routes));
        }
    }

    /**
     * Keeps routes whose count entry has a position of 4 or more. For example, positions 3, 4 and
     * 7 keep only the last two, and routes with no entry in counts are left out.
     */
    private void showBusyRoutes() {
        List busyRoutes = new ArrayList();

        for (Object obj : this.routes) {
            Station route = (Station) obj;
            Station count = (Station) this.counts.get(route.getStationId());

            if (count != null && count.getPosition() >= 4) {
                busyRoutes.add(route);
            }
        }

        if (this.isAdded()) {
            this.recyclerView.setAdapter(new RouteAdapter(busyRoutes));
        }
    }

    /**
     * For an int, the test position >= 0 && < 1 keeps only routes whose count position is exactly
     * 0. Routes missing from counts are excluded.
     */
    private void showUnloadedRoutes() {
        List unloadedRoutes = new ArrayList();

        for (Object obj : this.routes) {
            Station route = (Station) obj;
            Station count = (Station) this.counts.get(route.getStationId());

            if (count != null && count.getPosition() >= 0 && count.getPosition() < 1) {
                unloadedRoutes.add(route);
            }
        }

        if (this.isAdded()) {
            this.recyclerView.setAdapter(new RouteAdapter(unloadedRoutes));
        }
    }

    /**
     * Runs on every keystroke through the TextWatcher. Queries that match one of the codes below
     * take their special action; every other query rebuilds the list from routes, keeping stop
     * codes that contain the text, compared case-insensitively.
     */
    private void filterRoutes(String query) {
        // Some numeric codes typed into the search box trigger hidden actions
        if (query.equals("888")) {
            this.showBusyRoutes();
            return;
        }

        if (query.equals("999")) {
            this.showUnloadedRoutes();
            return;
        }

        // This branch does not return. After the activity starts, the query still falls through to
        // the normal stop-code filter below.
        if (query.equals("5282")) {
            Intent intent = SearchAnalyzeActivity.createIntent(this.getActivity());
            this.startActivity(intent);
        }

        if (query.equals("7744")) {
            this.preloadRoutes();
            return;
        }

        if (query.equals("11112")) {
            this.searchBox.getText().clear();
            return;
        }

        // This branch also falls through to the normal filtering after resetState runs.
        if (query.equals("1206")) {
            this.resetState();
        }

        List filtered = new ArrayList();

        for (Object obj : this.routes) {
            Station route = (Station) obj;

            // Both sides are lowercased, so "8T" matches a stop code "8т" only if the letters
            // agree after lowercasing.
            if (route.getStopCode().toLowerCase().contains(query.toLowerCase())) {
                filtered.add(route);
            }
        }

        if (this.isAdded()) {
            this.recyclerView.setAdapter(new RouteAdapter(filtered));
        }
    }

    public void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(R.layout.view_dialogtest_33);
        builder.setTitle(R.string.rateapp);
        builder.setPositiveButton("OK", (click , which) -> {});
        builder.show();
    }

    /**
     * Messages that contain the "ghx" marker are dropped without showing a dialog. A null message
     * still reaches the dialog.
     */
    public void showNews(String message) {
        if (message != null && message.contains("ghx")) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("У нас немного новостей");
        builder.setMessage(message);
        builder.setNeutralButton("ОК", (dialog, which) -> {});
        builder.show();
    }

    /**
     * The hint appears only for type 0; the fab and applyRoutes call this method when the
     * favorites list is empty.
     */
    public void showFavoritesHint() {
        if (this.typeId == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.rateapp);
            builder.setMessage(R.string.favdesc);
            builder.setPositiveButton("OK", (dialog, which) -> {});
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // A retained instance keeps routes, favorites and the flags across configuration changes,
        // so onCreateView can show the loaded list again without another load.
        this.setRetainInstance(true);
        this.gestureDetector = new GestureDetector(new SwipeListener());
        this.store = BusDataManager.getInstance(this.getActivity());
        this.viewMode = AppPrefs.getIsView(this.requireContext());
        // Assumes the fragment was created through newInstance; without the "type_id" argument,
        // getArguments or the cast would fail.
        this.typeId = (Integer) this.getArguments().getSerializable("type_id");

        // The saved view mode decides which list the first load shows and which icon the fab gets.
        if (this.viewMode == 1) {
            this.showFavorites = true;
        } else {
            this.showFavorites = false;
        }

        this.getActivity().getWindow().setSoftInputMode(3);
        (new LoadRoutesTask()).execute(new Void[0]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_list, parent, false);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.searchBox = view.findViewById(R.id.edittext_search);
        this.fab = view.findViewById(R.id.fab);

        if (showFavorites) {
            this.fab.setImageResource(R.drawable.ic_navigate_next_black_24dp);
        } else {
            this.fab.setImageResource(R.drawable.ic_navigate_before_black_24dp);
        }

        // Shows the current routes list right away. On first creation it is usually still empty,
        // and on recreation it holds the retained routes.
        showRoutes(this.routes);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterRoutes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        this.swipeRefresh = view.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setColorSchemeResources(R.color.blue, R.color.divider);

        // Pull-to-refresh reloads only in the all-routes view. In the favorites view it just stops
        // the spinner, since favorites come from the same load.
        this.swipeRefresh.setOnRefreshListener(() -> {
            if (!showFavorites) {
                (new LoadRoutesTask()).execute(new Void[0]);
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });

        // Toggles between the two lists and saves the mode (0 for all routes, 1 for favorites) so
        // the next onCreate starts in the same view.
        this.fab.setOnClickListener(v -> {
            if (showFavorites) {
                showRoutes(routes);
                showFavorites = false;
                fab.setImageResource(R.drawable.ic_navigate_before_black_24dp);
                AppPrefs.setIsView(requireContext(), 0);
            } else {
                showRoutes(favorites);

                if (favorites.size() == 0) {
                    showFavoritesHint();
                }

                showFavorites = true;
                fab.setImageResource(R.drawable.ic_navigate_next_black_24dp);
                AppPrefs.setIsView(requireContext(), 1);
            }
        });

        if (!showFavorites) {
            checkRating();
        }

        // Counts views from 1 up to 4 and then stops; a stored 0 is never increased here.
        int version340 = AppPrefs.getVersion340(this.requireContext());
        if (version340 > 0 && version340 < 4) {
            AppPrefs.setVersion340(this.requireContext(), version340 + 1);
        }

        // helpShown is read once, before the writes. Trace: a stored 0 becomes 1 without a dialog,
        // because the test below still sees the local 0. On the next view creation, 1 shows the
        // dialog and stores 2. A stored 3 shows it again and stores 4, and 2 or 4 show nothing.
        int helpShown = AppPrefs.getViewMainAndSecondHelp(this.requireContext());
        if (helpShown == 0) {
            AppPrefs.setViewMainAndSecondHelp(this.requireContext(), 1);
        }

        if (helpShown == 1 || helpShown == 3) {
            showInfoDialog();
            AppPrefs.setViewMainAndSecondHelp(this.requireContext(), helpShown + 1);
        }

        return view;
    }

    /**
     * Every handled item starts a separate activity and returns true. Any other item is passed to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_app_review:
                Intent reviewIntent = FavoriteAddActivity.newIntent(this.getActivity());
                this.startActivity(reviewIntent);
                return true;
            case R.id.menu_item_favorites:
                Intent favoritesIntent = SearchAnalyzeActivity.createIntent(this.getActivity());
                this.startActivity(favoritesIntent);
                return true;
            case R.id.menu_item_connection_type:
                Intent connectionIntent = InfoTransActivity.newIntent(this.getActivity());
                this.startActivity(connectionIntent);
                return true;
            case R.id.menu_item_current_bus:
                Intent currentBusIntent = MapLocationActivity.createIntent(this.getActivity());
                this.startActivity(currentBusIntent);
                return true;
            case R.id.menu_item_add_favorite:
                Intent addFavoriteIntent = FavoriteListActivity.newIntent(this.getActivity());
                this.startActivity(addFavoriteIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the type again from the arguments on each resume.
        this.typeId = (Integer) this.getArguments().getSerializable("type_id");

        if (!this.loaded) {
            (new SyncTask()).execute(new String[0]);
            this.loaded = true;
        }
    }

    /**
     * loadRoutes runs off the main thread and also replaces counts and favoriteIds and rebuilds
     * favorites. applyRoutes then runs on the main thread with the filtered list and updates
     * routes and the screen.
     */
    private class LoadRoutesTask extends AsyncTask {
        protected List loadRoutes(Void... params) {
            List allRoutes = store.loadRoutes();
            List filteredRoutes = new ArrayList();

            for (Object obj : allRoutes) {
                Station route = (Station) obj;

                // getCount is compared with the fragment's typeId, so each tab created through
                // newInstance keeps only its own routes.
                if (route.getCount() == typeId) {
                    filteredRoutes.add(route);
                }
            }

            counts = store.loadRouteMap();
            favoriteIds = AppPrefs.getFavoriteRoutes(requireContext().getApplicationContext());

            // The stored favorites may come back null, so an empty set is used; later contains and
            // iteration calls rely on it not being null.
            if (favoriteIds == null) {
                favoriteIds = new HashSet();
            }

            favorites.clear();
            boolean hasAll = false;
            boolean hasSpecial = false;

            for (Object obj : filteredRoutes) {
                Station route = (Station) obj;

                if (favoriteIds.contains(route.getStationId())) {
                    favorites.add(route);

                    if (route.getStopCode().equals("5")) {
                        hasSpecial = true;
                    }

                    if (route.getStopCode().equals("1")) {
                        hasAll = true;
                    }
                }
            }

            // The store's show-all flag is set only when the favorites include both stop code "1"
            // and stop code "5"; it is never cleared here.
            if (hasAll && hasSpecial) {
                store.setShowAll(true);
            }

            // Sorts favorites by region parsed as an integer. A region string that is not numeric
            // makes Integer.valueOf throw a NumberFormatException inside the background task.
            Collections.sort(favorites, new Comparator() {
                public int compareKeys(Station a, Station b) {
                    Integer regionA = Integer.valueOf(a.getRegion());
                    Integer regionB = Integer.valueOf(b.getRegion());

                    if (regionA.intValue() > regionB.intValue()) {
                        return 1;
                    } else if (regionA.intValue() < regionB.intValue()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int compare(Object a, Object b) {
                    return this.compareKeys((Station) a, (Station) b);
                }
            });
            return filteredRoutes;
        }

        protected void applyRoutes(List routes) {
            Iterator it = counts.entrySet().iterator();

            while (it.hasNext()) {
                Station station = (Station) ((Map.Entry) it.next()).getValue();
                int tmp = station.getPosition();
            }

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            // The shared routes list is cleared here on the main thread and refilled from the
            // sorted result below.
            RouteListFragment.this.routes.clear();
            // Orders routes by a numeric key. Named variants get half-step keys placed right after
            // their base number, so "8", "8 T" and "9" sort as 8, 8.5 and 9. The "м" codes get
            // large keys, for example 5200.5 for "52м", which puts them after ordinary numbers.
            Collections.sort(routes, new Comparator() {
                public int compareKeys(Station a, Station b) {
                    Double keyA = a.getStopCode().equals("8 T") ? 8.5D : (a.getStopCode().equals("12 T") ? 12.5D : (a.getStopCode().equals("9 T") ? 9.5D : (a.getStopCode().equals("13 T") ? 13.5D : (a.getStopCode().equals("17 T") ? 17.5D : (a.getStopCode().equals("52м") ? 5200.5D : (a.getStopCode().equals("91м") ? 9100.5D : (a.getStopCode().equals("110м") ? 11000.5D : getDoubleOfStationCode(a))))))));
                    Double keyB = b.getStopCode().equals("8 T") ? 8.5D : (b.getStopCode().equals("12 T") ? 12.5D : (b.getStopCode().equals("9 T") ? 9.5D : (b.getStopCode().equals("13 T") ? 13.5D : (b.getStopCode().equals("17 T") ? 17.5D : (b.getStopCode().equals("52м") ? 5200.5D : (b.getStopCode().equals("91м") ? 9100.5D : (b.getStopCode().equals("110м") ? 11000.5D : getDoubleOfStationCode(b))))))));

                    if (keyA > keyB) {
                        return 1;
                    } else if (keyA < keyB) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

                // If the stop code does not parse as a double, the region string is parsed
                // instead; a region that is also not numeric throws a NumberFormatException.
                private Double getDoubleOfStationCode(Station station) {
                    try {
                        return Double.valueOf(station.getStopCode());
                    } catch (NumberFormatException e) {
                        return Double.valueOf(station.getRegion());
                    }
                }

                @Override
                public int compare(Object a, Object b) {
                    return this.compareKeys((Station) a, (Station) b);
                }
            });
            Station lastStation = new Station();
            Iterator it2 = routes.iterator();

            // The nested loops make one pass over the iterator, then show the list and return.
            while (true) {
                while (true) {
                    while (it2.hasNext()) {
                        Station route = (Station) it2.next();

                        // Routes with ids 141, 94, 109 and 125 are skipped. The " T" codes are
                        // rewritten after sorting, so the sort sees the original form and the list
                        // shows the renamed one.
                        if (!route.getStationId().equals("141") && !route.getStationId().equals("94") && !route.getStationId().equals("109") && !route.getStationId().equals("125")) {
                            if (route.getStopCode().equals("8 T")) {
                                route.setStopCode("8т");
                            }

                            if (route.getStopCode().equals("13 T")) {
                                route.setStopCode("13т");
                            }

                            if (route.getStopCode().equals("17 T")) {
                                route.setStopCode("17т");
                            }

                            if (route.getStopCode().equals("9 T")) {
                                route.setStopCode("9т");
                            }

                            // Stop codes that contain "K" are listed only while
                            // BusDataManager.isBusy() returns true.
                            if (!route.getStopCode().contains("K") || BusDataManager.isBusy()) {
                                RouteListFragment.this.routes.add(route);
                            }
                        }

                        boolean in = route.getStationId().equals("146");
                    }

                    if (!showFavorites) {
                        showRoutes(RouteListFragment.this.routes);
                    } else {
                        showRoutes(favorites);

                        if (favorites.size() == 0) {
                            showFavoritesHint();
                        }
                    }

                    String message = BusDataManager.message;

                    // News is shown only when a message exists, this instance has not handled news
                    // yet, and the stored news id differs from noIndex. After it is shown, noIndex
                    // is saved so the same news is not shown again. newsShown is set even when the
                    // stored id already matched.
                    if (message != null && !message.isEmpty() && !newsShown) {
                        if (AppPrefs.getNewsId(getActivity()) != BusDataManager.noIndex) {
                            showNews(BusDataManager.message);
                            AppPrefs.setNewsId(requireContext(), BusDataManager.noIndex);
                        }

                        newsShown = true;
                    }

                    // While a sync is pending, sorting is switched on in the store.
                    if (BusDataManager.isPendingSync()) {
                        store.setSortEnabled(true);
                    }

                    return;
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadRoutes((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            List routes = (List) result;
            this.applyRoutes(routes);
        }
    }

    /**
     * Loads the full route list in the background for the "7744" search code. The result goes to
     * onFetched, which leaves the screen unchanged.
     */
    private class PreloadTask extends AsyncTask {
        protected List fetchRoutes(Void... params) {
            List allRoutes = store.loadRoutes();
            List departures = new ArrayList();
            String sessionId = store.getSessionId();
            boolean locationEnabled = store.isLocationEnabled();

            for (Object obj : allRoutes) {
                Station route = (Station) obj;
            }

            return allRoutes;
        }

        protected void onFetched(List routes) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchRoutes((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            List routes = (List) result;
            this.onFetched(routes);
        }
    }

    /**
     * Wraps the list it is given without copying it, so changes to favorites or routes show up
     * when the view next rebinds or is reset.
     */
    private class RouteAdapter extends RecyclerView.Adapter {
        private List items;

        public RouteAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RouteViewHolder routeHolder = (RouteViewHolder) holder;
            this.bindItem(routeHolder, position);
        }

        public void bindItem(RouteViewHolder holder, int position) {
            Station route = (Station) this.items.get(position);
            holder.bind(route);
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.list_item_bus, parent, false);
            return new RouteViewHolder(view);
        }
    }

    /**
     * Holds the views of one list row. Because RecyclerView reuses holders, bind must set every
     * view's state each time.
     */
    private class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Station route;
        private TextView numberText;
        private ImageView icon;
        private TextView fromText;
        private TextView toText;
        private TextView countText;
        private TextView stopText;
        private TextView minutesText;
        private CardView card;
        private LinearLayout statusLayout;
        private LinearLayout fromLayout;
        private LinearLayout toLayout;
        private RelativeLayout row;

        public RouteViewHolder(View itemView) {
            super(itemView);
            this.numberText = itemView.findViewById(R.id.textview_number);
            this.fromText = itemView.findViewById(R.id.textview_from);
            this.toText = itemView.findViewById(R.id.textview_to);
            this.fromLayout = itemView.findViewById(R.id.from_layout);
            this.toLayout = itemView.findViewById(R.id.to_layout);
            this.statusLayout = itemView.findViewById(R.id.status_layout);
            this.countText = itemView.findViewById(R.id.head_number);
            this.minutesText = itemView.findViewById(R.id.head_text);
            this.card = itemView.findViewById(R.id.cardmain);
            this.stopText = itemView.findViewById(R.id.head_title);
            this.row = itemView.findViewById(R.id.layout_item_bus);
            this.icon = itemView.findViewById(R.id.imagebox);
        }

        /**
         * Scans favoriteIds one id at a time and gives the same answer as contains. It returns
         * false at once for an empty set.
         */
        private boolean isFavorite(Station route) {
            Iterator it = RouteListFragment.this.favoriteIds.iterator();

            String id;

            do {
                if (!it.hasNext()) {
                    return false;
                }

                id = (String) it.next();
            } while (!id.equals(route.getStationId()));

            return true;
        }

        public void bind(final Station route) {
            this.route = route;

            if (this.isFavorite(route)) {
                this.icon.setImageResource(R.drawable.ic_check_circle_black_24dp);
            } else {
                this.icon.setImageResource(R.drawable.ic_check_circle_black_24dp_white);
            }

            // Toggles this route's favorite state and saves the whole id set each time. Removing a
            // favorite redraws the favorites list so the row disappears there. Adding a favorite
            // only appends the route, so the region order is restored only on the next load.
            this.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favoriteIds.contains(route.getStationId())) {
                        favoriteIds.remove(route.getStationId());
                        favorites.remove(route);
                        icon.setImageResource(R.drawable.ic_check_circle_black_24dp_white);
                        AppPrefs.setFavoriteRoutes(requireContext(), RouteListFragment.this.favoriteIds);

                        if (showFavorites) {
                            showRoutes(favorites);
                        }
                    } else {
                        favoriteIds.add(route.getStationId());
                        favorites.add(route);
                        icon.setImageResource(R.drawable.ic_check_circle_black_24dp);
                        AppPrefs.setFavoriteRoutes(requireContext(), RouteListFragment.this.favoriteIds);
                    }
                }
            });
            this.numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (route.getStationId().equals("47")) {
                    }
                }
            });

            // A one-character stop code is padded with spaces on both sides to keep the number
            // label wider.
            if (this.route.getStopCode() != null && this.route.getStopCode().length() == 1) {
                this.numberText.setText(" " + this.route.getStopCode() + " ");
            } else {
                this.numberText.setText(this.route.getStopCode());
            }

            this.fromText.setText("→" + this.route.getDistrict());
            this.toText.setText("→" + this.route.getCity());
            // The "from" text and layout open the stations screen with direction 1 and district
            // before city. The "to" controls pass direction 0 and swap city and district.
            this.fromText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = RouteStationsActivity.buildIntent(getActivity(), RouteViewHolder.this.route.getStationId(), 1, route.getStopCode(), route.getDistrict(), route.getCity());
                    startActivity(intent);
                }
            });
            this.toText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = RouteStationsActivity.buildIntent(getActivity(), route.getStationId(), 0, route.getStopCode(), route.getCity(), route.getDistrict());
                    startActivity(intent);
                }
            });
            this.fromLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = RouteStationsActivity.buildIntent(getActivity(), route.getStationId(), 1, route.getStopCode(), route.getDistrict(), route.getCity());
                    startActivity(intent);
                }
            });
            this.toLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = RouteStationsActivity.buildIntent(getActivity(), route.getStationId(), 0, route.getStopCode(), route.getCity(), route.getDistrict());
                    startActivity(intent);
                }
            });
            // The status views are reset to zeros and a grey card before the counts lookup, so a
            // reused holder does not keep another route's status.
            this.statusLayout.setVisibility(View.VISIBLE);
            this.countText.setText("0");
            this.minutesText.setText("0");
            this.card.setCardBackgroundColor(getResources().getColor(R.color.grey));

            Station arrivalInfo = (Station) RouteListFragment.this.counts.get(this.route.getStationId());

            // Live status is drawn only when the counts entry has a position above 0, which also
            // keeps the minutes division below from dividing by zero.
            if (arrivalInfo != null && arrivalInfo.getPosition() > 0) {
                this.statusLayout.setVisibility(View.VISIBLE);
                this.countText.setText(String.valueOf(arrivalInfo.getPosition()));
                String nextStationStr = this.route.getNextStation();
                int nextInfo;

                // A next station that is not numeric falls back to 1.
                try {
                    nextInfo = Integer.valueOf(nextStationStr).intValue();
                } catch (NumberFormatException e) {
                    System.out.println("dasdsa");
                    nextInfo = 1;
                }

                // Integer division of (20 + nextInfo) by the position. For example, next station
                // "10" and position 3 give 30 / 3 = 10, shown with the minutes suffix.
                String numberStr = String.valueOf((20 + nextInfo) / arrivalInfo.getPosition()) + " мин";
                this.stopText.setText(arrivalInfo.getDirection());
                this.minutesText.setText(numberStr);

                // Positions 1 to 4 give the transition colour, and 5 or more give the connected
                // colour.
                int position = arrivalInfo.getPosition();

                if (position < 1) {
                    this.card.setCardBackgroundColor(getResources().getColor(R.color.grey));
                } else if (position < 5) {
                    this.card.setCardBackgroundColor(getResources().getColor(R.color.transitionBus));
                } else {
                    this.card.setCardBackgroundColor(getResources().getColor(R.color.connectedBus));
                }

                // With live status shown, the number label gets one leading space, replacing the
                // padding applied earlier.
                this.numberText.setText(" " + this.route.getStopCode());
            }
        }

        /**
         * Opens the stations screen in direction 1, the same as a tap on the "from" controls.
         */
        @Override
        public void onClick(View v) {
            Intent intent = RouteStationsActivity.buildIntent(
                getActivity(), route.getStationId(), 1, route.getStopCode(), route.getDistrict(), route.getCity());
            startActivity(intent);
        }
    }


    /**
     * Started once from onResume. Its background step returns nothing, and on completion it turns
     * location off in the store.
     */
    private class SyncTask extends AsyncTask {
        protected SyncResult syncData(String... params) {
            String namespace = "";

            if (params.length != 0) {
                namespace = params[0];
            }

            boolean location = store.isLocationEnabled();
            return null;
        }

        protected void onSynced(SyncResult result) {
            store.setLocationEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            this.syncData((String[]) params);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            SyncResult syncResult = (SyncResult) result;
            this.onSynced(null);
        }
    }

    /**
     * A horizontal fling longer than 120 pixels with horizontal speed above 200 replaces the
     * fragment container with a FavoriteListFragment, in either direction. It returns false, so
     * the fling is not consumed.
     */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (e1.getX() - e2.getX() > 120.0F && Math.abs(vx) > 200.0F) {
                getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container
                    , FavoriteListFragment.newInstance())
                    .commit();
            } else if (e2.getX() - e1.getX() > 120.0F && Math.abs(vx) > 200.0F) {
                getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container
                    , FavoriteListFragment.newInstance())
                    .commit();
            }

            if (e1.getY() - e2.getY() > 120.0F && Math.abs(vy) > 200.0F) {
            }

            if (e2.getY() - e1.getY() > 120.0F && Math.abs(vy) > 200.0F) {
            }

            return false;
        }
    }
}
