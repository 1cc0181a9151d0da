/*
 * Lets the user pick start and end stops on a map, searches bus routes between them, estimates
 * each route's trip time and lists the results. MapFragment reports stops through onStopsFound:
 * the first call stores the start stops, and the second stores the end stops and launches one
 * direct-route task and one transfer-route task per start stop. Each task adds its RoutePlans to
 * routes on the main thread and increments processedCount. When a transfer task sees the count
 * reach twice the start count, RouteAnalysisTask fetches vehicle arrivals into segments, rewrites
 * each plan's title to a minute estimate and sorts the plans for RouteListAdapter to show.
 */
package com.example.hotaru.tashtrans;

import app.api.BusApi;
import app.api.BusDataManager;
import app.api.RouteCalculator;
import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.RoutePlan;
import app.model.Station;
import app.model.Stop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchAnalyzeActivity extends AppCompatActivity
        implements MapFragment.StopsListener {

    /**
     * ArrivalInfo entries gathered by the analysis, each tagged with the stop code of the station
     * it was built for; rows read it for their icons and the map receives it when a row is tapped.
     */
    private List segments = new ArrayList();
    private BusDataManager repository;
    /**
     * Null until the first onStopsFound call, and that null is what sends the first call to the
     * start branch; restart sets it back to null.
     */
    private List startPoints;
    /**
     * Set by the second onStopsFound call; while both lists are non-null, later stop reports
     * change nothing.
     */
    private List endPoints;
    /**
     * Leg tasks finished so far; each start stop yields two tasks, so the analysis starts when
     * this equals startPoints.size() * 2.
     */
    private int processedCount=0;
    /**
     * Stop codes of start stations from plans with isStartFixed, handed to findTransferRoutes.
     */
    private Set seenIds = new HashSet();

    private HashMap routeCacheA = new HashMap();
    private HashMap routeCacheB = new HashMap();

    private boolean flagFirst = false;
    private boolean flagSecond = false;
    private boolean flagDone = false;

    private List spareListK = new ArrayList();
    private List spareListL = new ArrayList();
    private List spareListM = new ArrayList();

    /**
     * RoutePlans from both searches; the analysis rewrites each title to a minute estimate and
     * sorts this list in place, and the adapter reads this same list object.
     */
    private List routes = new ArrayList();

    private TextView statusText;

    private RecyclerView resultsList;
    private TextView restartButton;
    private TextView showListButton;
    private FloatingActionButton nextStepFab;

    public static Intent createIntent(Context context) {

        return new Intent(context, SearchAnalyzeActivity.class);
    }

    @Override
    public void onStopsFound(List stops) {
        // First report: the stops are copied into a new list and restart becomes available.
        if(startPoints == null) {
            restartButton.setEnabled(true);
            startPoints = new ArrayList();
            for (Stop stop : (List<Stop>) stops) {
                startPoints.add(stop);
            }
        }
        else if (endPoints == null) {
            // Second report: the end stops are kept as given and the buttons are hidden while the
            // searches run.
            endPoints = stops;

            restartButton.setVisibility(View.GONE);
            nextStepFab.setVisibility(View.GONE);
            statusText.setText("Начался анализ. Пожалуйста, подождите 10-15 секунд.");

            // Each start stop gets its own one-element list, so 3 start stops launch 3 direct and
            // 3 transfer tasks and the Toasts count up to 6; all tasks share the end stop list.
            for(Object start : startPoints) {
                List startList = new ArrayList();
                startList.add(start);
                new FirstLegSearchTask().execute(new List[] {startList, endPoints });
            }

            // Transfer searches use the same one-stop lists; only these tasks check whether every
            // search has finished.
            for(Object start : startPoints) {
                List startList = new ArrayList();
                startList.add(start);
                new SecondLegSearchTask().execute(new List[] {startList, endPoints });
            }
        }
    }

    protected Fragment createFragment() {
        return MapFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_search_analyze);

        // Shared data source used by every task and by onDestroy.
        repository = BusDataManager.getInstance(getApplicationContext());

        statusText = (TextView) findViewById(R.id.bottom_panel_text);
        statusText.setText("Поставьте сперва маркер в место, из которого вы хотите уехать, далее поставьте маркер в место, которое хотите приехать. Затем ждите");

        showListButton = (TextView) findViewById(R.id.search_started_show_list_button);
        showListButton.setVisibility(View.GONE);
        showListButton.setEnabled(false);

        restartButton = (TextView) findViewById(R.id.search_started_restart_button);
        restartButton.setEnabled(false);

        nextStepFab = (FloatingActionButton) findViewById(R.id.next_step_fab);
        resultsList = (RecyclerView) findViewById(R.id.results_list_recycler_view);
        resultsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        resultsList.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager restores the map fragment itself, so a new one is
        // added only when none is found; this prevents a second map in the container.
        Fragment fragment = fragmentManager.findFragmentById(R.id.search_map_fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.search_map_fragment_container, fragment).commit();
        }

        // Clears the collected results and both stop lists so the next two map reports start a
        // fresh search.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                segments.clear();
                routes.clear();
                processedCount =0;
                startPoints=null;
                endPoints = null;

                ((MapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.search_map_fragment_container))
                        .clearMap();

                restartButton.setEnabled(false);
            }
        });
        // The button disables and hides itself before asking the map to locate the user, so it
        // cannot be pressed twice.
        nextStepFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStepFab.setEnabled(false);
                nextStepFab.setVisibility(View.GONE);

                ((MapFragment) getSupportFragmentManager().findFragmentById(R.id.search_map_fragment_container)).locateUser();
            }
        });

        // Swaps the status text for the result list and builds a fresh adapter over routes.
        showListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                statusText.setVisibility(View.INVISIBLE);
                resultsList.setVisibility(View.VISIBLE);

                updateAdapter();
            }
        });
    }

    /**
     * A new adapter is built over the routes list each time instead of notifying the existing one
     * of changes.
     */
    private void updateAdapter() {
        resultsList.setAdapter(new RouteListAdapter(routes));
    }

    private void refreshProgress() {

    }

    private class RouteAnalysisTask extends AsyncTask {
        /**
         * Builds arrival data for one station toward one stop: the station's two stop lists are
         * loaded in an order chosen by whether the station contains stopCode, sorted by distance,
         * and passed with the live BusApi vehicle response to RouteCalculator.computeArrivals.
         */
        private List buildRoute(String apiName, String stopCode) {

            Station route = repository.findRouteById(apiName);
            route.getNextStation();

            RouteDetails details = BusApi.buildRouteDetails(route);

            boolean routeMatchesDirection;
            details.setTitle(route.getStationId());

            List allVisiblePlates = new ArrayList();
            // When the station contains stopCode, list "0" becomes the lines and list "1" the
            // stops; otherwise the two are swapped.
            routeMatchesDirection = repository.containsStation(route.getStationId(), stopCode);
            if (routeMatchesDirection) {
                route.setLines(repository.getStations(route.getStationId(), "0"));
                route.setStops(repository.getStations(route.getStationId(), "1"));

                allVisiblePlates.addAll(route.getLines());
                allVisiblePlates.addAll(route.getStops());
                details.setSchedules(route.getLines());
                details.setNotices(route.getStops());
            } else {

                route.setLines(repository.getStations(route.getStationId(), "1"));
                route.setStops(repository.getStations(route.getStationId(), "0"));

                allVisiblePlates.addAll(route.getLines());
                allVisiblePlates.addAll(route.getStops());

                details.setSchedules(route.getLines());
                details.setNotices(route.getStops());
            }

            // Both sorts order by getDistance ascending; equal distances compare as 0, and
            // Collections.sort is stable, so such stops keep their loaded order.
            Collections.sort((List) details.getSchedules(), new Comparator() {
                public int compare(Object firstStop, Object secondStop) {
                    Double firstDist = new Double(((Stop) firstStop).getDistance());
                    Double secondDist = new Double(((Stop) secondStop).getDistance());
                    if (firstDist < secondDist)
                        return -1;
                    if (firstDist > secondDist)
                        return 1;
                    return 0;
                }
            });
            Collections.sort((List) details.getNotices(), new Comparator() {
                public int compare(Object firstNotice, Object secondNotice) {
                    Double firstDist = new Double(((Stop) firstNotice).getDistance());
                    Double secondDist = new Double(((Stop) secondNotice).getDistance());
                    if (firstDist < secondDist)
                        return -1;
                    if (firstDist > secondDist)
                        return 1;
                    return 0;
                }
            });
            // allVisiblePlates was filled before the sorts, so transfers hold the lines and then
            // the stops in their loaded order.
            details.setTransfers(allVisiblePlates);

            // The same containsStation check runs again to reload the station's lists and store
            // the direction in the visited flag, which later selects the direction code for
            // computeArrivals.
            if (repository.containsStation(route.getStationId(), stopCode)) {
                route.setLines(repository.getStations(route.getStationId(), "0"));
                route.setStops(repository.getStations(route.getStationId(), "1"));
                route.setVisited(true);
            } else {
                route.setLines(repository.getStations(route.getStationId(), "1"));
                route.setStops(repository.getStations(route.getStationId(), "0"));
                route.setVisited(false);
            }

            boolean checkPosition = true;
            boolean displayRoute = false;

            BusApi api = new BusApi(repository.getSessionId(), repository.isLocationEnabled());
            List vehicleResponse = api.fetchBusInfo(apiName, stopCode,
                    checkPosition, displayRoute);

            boolean statusFlag = true;
            // A visited station, meaning one that contains stopCode, sends "0" to computeArrivals;
            // any other sends "1".
            if (!route.isVisited())
                statusFlag = false;
            List lastSegment = RouteCalculator.computeArrivals(vehicleResponse, details.getPlatforms(),
                    details.getStops(), stopCode, details.getSchedules(), details.getNotices(), statusFlag ? "0" : "1");

            return lastSegment;

        }

        /**
         * For each plan, builds arrivals for its start station and, for transfer plans, its end
         * station, and appends them to segments. A station whose alias is already set, for example
         * by an earlier plan, is skipped.
         */
        protected List loadRoutes(String[] params) {
            repository.isNotifyEnabled();

            for (RoutePlan plan : (List<RoutePlan>) routes) {
                Station start = plan.getStartStation();

                // A null alias marks a station that has not been processed yet. Setting it to the
                // short label of the last stop in list "0" records that the station is done and
                // also supplies the divisor that finishAnalysis reads back with Double.valueOf.
                if (start.getAlias() == null) {
                    start.setLines(repository.getStations(start.getStationId(), "0"));
                    start.setAlias(((Stop) start.getLines().get(start.getLines().size() - 1)).getShortLabel());

                    SearchAnalyzeActivity.this.repository.isLocationEnabled();
                    List arrivals = new ArrayList();

                    arrivals = buildRoute(start.getStationId(),
                            plan.getStartPoint().getName());
                    // Position holds the arrival count, so 3 arrivals give 3; finishAnalysis
                    // divides by it and treats 0 as no vehicles.
                    start.setPosition(arrivals.size());
                    for (ArrivalInfo ai : (List<ArrivalInfo>) arrivals) {
                        // Tagging each arrival with the station's stop code lets rows and the map
                        // pick this station's entries out of the shared segments list.
                        ai.setPlate(start.getStopCode());
                        segments.add(ai);
                    }

                }

                // Transfer plans: the end station takes its alias from list "1" and is queried
                // toward the plan's first item.
                if (plan.isEndFixed()) {

                    Station end = plan.getEndStation();

                    if (end.getAlias() == null) {
                        end.setLines(repository.getStations(end.getStationId(), "1"));
                        end.setAlias(((Stop) end.getLines().get(end.getLines().size() - 1)).getShortLabel());

                        SearchAnalyzeActivity.this.repository.isLocationEnabled();
                        List arrivals = new ArrayList();

                        arrivals = buildRoute(end.getStationId(),
                                ((Stop) plan.getItems().get(0)).getName());
                        end.setPosition(arrivals.size());
                        for (ArrivalInfo ai : (List<ArrivalInfo>) arrivals) {
                            ai.setPlate(end.getStopCode());
                            segments.add(ai);
                        }
                    }

                }

            }
            // Returns the shared segments list itself; finishAnalysis works from routes and does
            // not read its argument.
            return segments;
        }

        protected void finishAnalysis(List result) {

            for (int i = 0; i < 10; i++) {

            }

            for (RoutePlan plan : (List<RoutePlan>) routes) {
                int intervalMinutes;

                // "1000" marks a plan for which no vehicles were found
                if (plan.getStartStation().getPosition() == 0) {
                    // Setting the marker and skipping the plan also keeps the division below from
                    // dividing by a zero count.
                    plan.setTitle("1000");
                    continue;
                }
                // Minutes = getNextStation parsed as an int and divided by the arrival count, plus
                // nextStation / 2 * plan latitude / alias, truncated. With nextStation "30", 3
                // arrivals, latitude 4.0 and alias "12": 30 / 3 = 10, plus 30.0 / 2 * 4.0 / 12 =
                // 5.0, giving 15. Integer.valueOf and Double.valueOf throw NumberFormatException
                // on non-numeric strings.
                intervalMinutes=Integer.valueOf(plan.getStartStation().getNextStation()) / plan.getStartStation().getPosition();
                System.out.println("INTERVAL"+intervalMinutes);
                Integer N = Integer.valueOf(plan.getStartStation().getNextStation());
                Double x = plan.getLatitude();
                Double mps = Double.valueOf(plan.getStartStation().getAlias());
                Double km = (Double.valueOf(plan.getStartStation().getNextStation())/2*(double)plan.getLatitude())/Double.valueOf(plan.getStartStation().getAlias());
                intervalMinutes=intervalMinutes+km.intValue();
                System.out.println("INTERVAL+FIRST "+intervalMinutes);
                // Transfer plans add the same two terms for the end station, with longitude in
                // place of latitude; a zero end count marks the whole plan "1000" instead.
                if (plan.isEndFixed()) {
                    if (plan.getEndStation().getPosition() == 0) {
                        plan.setTitle("1000");
                        continue;
                    }
                    intervalMinutes=intervalMinutes+Integer.valueOf(plan.getEndStation().getNextStation()) / plan.getEndStation().getPosition();
                    System.out.println("FIRST+INTERVALSECOND "+intervalMinutes);
                    Integer N2 = Integer.valueOf(plan.getEndStation().getNextStation());
                    Double x2 = plan.getLongitude();
                    Double mps2 = Double.valueOf(plan.getEndStation().getAlias());
                    Double km2 = (Double.valueOf(plan.getEndStation().getNextStation())/2*(double)plan.getLongitude())/Double.valueOf(plan.getEndStation().getAlias());
                    intervalMinutes=intervalMinutes+km2.intValue();
                    System.out.println("TOTAL "+intervalMinutes);
                }
                // Totals above 200 become 100 (230 becomes 100), so every computed title is at
                // most 200 and the "1000" plans sort after all of them.
                if(intervalMinutes>200)
                    intervalMinutes=100;
                plan.setTitle(String.valueOf(intervalMinutes));
            }

            // Sorts by numeric title ascending; at this point every title is a number, either an
            // estimate or "1000".
            Collections.sort((List) routes, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int firstTime = Integer.valueOf(((RoutePlan) o1).getTitle());
                    int secondTime = Integer.valueOf(((RoutePlan) o2).getTitle());
                    if (firstTime > secondTime)
                        return 1;
                    if (secondTime > firstTime)
                        return -1;
                    return 0;
                }
            });

            // direct trips before trips with a transfer
            Collections.sort((List) routes, new Comparator(){
                // Collections.sort is stable, so this second pass keeps the time order inside each
                // group; it only ranks a start-fixed plan before an end-fixed one and calls every
                // other pair equal.
                @Override
                public int compare(Object o1, Object o2) {
                    if(((RoutePlan)o1).isStartFixed()&&((RoutePlan)o2).isEndFixed())
                        return -1;
                    else if(((RoutePlan)o1).isEndFixed()&&((RoutePlan)o2).isStartFixed())
                        return 1;
                    else
                        return 0;
                }
            });
            // Shows the list at once, and enables the list button so the user can return to the
            // list after a row opens a route on the map.
            showListButton.setEnabled(true);
            showListButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.GONE);
            statusText.setVisibility(View.INVISIBLE);
            resultsList.setVisibility(View.VISIBLE);
            updateAdapter();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute passes an empty String array, so the cast holds; loadRoutes does not read
            // params.
            return loadRoutes((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishAnalysis((List) result);
        }

    }

    private class FirstLegSearchTask extends AsyncTask {
        /**
         * Runs in the background: linkStations is called first, then findDirectRoutes with the
         * single start stop and the end stops.
         */
        protected List searchFirstLeg(List[] params) {
            repository.linkStations();
            List finishedPlans = new ArrayList();

            // This local startPoints shadows the field and holds params[1], the end stops; with an
            // empty params array, a blank Stop and an empty list are passed instead.
            List startPoints = new ArrayList();
            Stop start = new Stop();
            if(params.length != 0){
                start = (Stop) params[0].get(0);
                startPoints = params[1];
            }
            finishedPlans = repository.findDirectRoutes(start, startPoints);
            List extraPlans = new ArrayList();
            return finishedPlans;
        }

        /**
         * Main thread: appends the plans to routes, records the start stop codes of start-fixed
         * plans in seenIds and counts this task as done; unlike the transfer task, it never starts
         * the analysis.
         */
        protected void publishFirstLeg(List result) {

            for(RoutePlan plan : (List<RoutePlan>) result){
                routes.add(plan);
                if(plan.isStartFixed())
                    seenIds.add(plan.getStartStation().getStopCode());
            }
            refreshProgress();
            processedCount++;
            Toast.makeText(getApplicationContext(), "Обработано "+processedCount+" из "+startPoints.size()*2, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return searchFirstLeg((List[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            publishFirstLeg((List) result);
        }
    }
    private class SecondLegSearchTask extends AsyncTask {

        /**
         * Unpacks params the same way as the direct search, but findTransferRoutes also receives
         * seenIds as it stands when this task runs.
         */
        protected List searchSecondLeg(List[] params) {

            List finishedPlans = new ArrayList();

            List startPoints = new ArrayList();
            Stop start = new Stop();
            if(params.length != 0){
                start = (Stop) params[0].get(0);
                startPoints = params[1];
            }
            finishedPlans = repository.findTransferRoutes(start, startPoints, SearchAnalyzeActivity.this.seenIds);
            return finishedPlans;
        }

        protected void publishSecondLeg(List result) {

            for(RoutePlan plan : (List<RoutePlan>) result){
                routes.add(plan);
                if(plan.isStartFixed())
                    seenIds.add(plan.getStartStation().getStopCode());
            }

            refreshProgress();
            processedCount++;
            Toast.makeText(getApplicationContext(), "Обработано "+processedCount+" из "+startPoints.size()*2, Toast.LENGTH_SHORT).show();

            // For example, 2 start stops give 4 tasks; once this count reaches 4,
            // RouteAnalysisTask is started with an empty String array.
            if(startPoints.size()*2==processedCount){

                new RouteAnalysisTask().execute(new String[0]);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return searchSecondLeg((List[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            publishSecondLeg((List) result);
        }

    }

    @Override
    protected void onDestroy() {
        // Clearing every route's alias makes a later analysis rebuild arrivals for those stations
        // instead of skipping them in loadRoutes.
        List<Station> routeList = repository.getRoutes();

        for (Station route : routeList) {
            route.clearAlias();
        }

        super.onDestroy();
    }

    /**
     * One result row: bind fills it from a RoutePlan and keeps the plan and its description for
     * onClick.
     */
    private class RouteViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView titleText;

        private TextView transferText;
        private TextView durationText;

        private TextView detailsText;

        private ImageView firstIcon;
        private ImageView secondIcon;
        private TextView extraLabel;
        private RoutePlan route;
        private CardView card;

        /**
         * Set by bind; onClick shows it in the status text.
         */
        private String description;

        public RouteViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleText = (TextView) itemView.findViewById(R.id.list_item_cell_title);
            transferText = (TextView) itemView.findViewById(R.id.list_item_cell_transfer_title);
            durationText = (TextView) itemView.findViewById(R.id.list_item_cell_time_title);
            detailsText = (TextView) itemView.findViewById(R.id.list_item_cell_description);
            firstIcon = (ImageView) itemView.findViewById(R.id.list_item_first_icon);
            secondIcon = (ImageView) itemView.findViewById(R.id.list_item_second_icon);
            extraLabel = (TextView) itemView.findViewById(R.id.list_item_cell_needs_transfer);
            card = (CardView) itemView.findViewById(R.id.list_item_back);
        }

        public void bind(RoutePlan routePlan) {
            route = routePlan;
            durationText.setVisibility(View.VISIBLE);
            titleText.setText(routePlan.getStartStation().getStopCode());

            // Direct plan: hides the transfer views and takes the icon from the first segment
            // tagged with the start stop code; a "1000" title gets the no-transport colour.
            if( route.isStartFixed()){
                String title = "Поездка без пересадок на № "+routePlan.getStartStation().getStopCode()+" ~ "+routePlan.getTitle()+" мин.";
                description = title;
                extraLabel.setVisibility(View.INVISIBLE);
                transferText.setText("");
                detailsText.setText("");
                secondIcon.setVisibility(View.INVISIBLE);
                for(ArrivalInfo ai : (List<ArrivalInfo>)segments){
                    if(ai.getPlate().equals(routePlan.getStartStation().getStopCode())) {
                        firstIcon.setImageResource(ai.getModelIcon());
                        break;
                    }
                }
                if(routePlan.getTitle().equals("1000"))
                    card.setBackgroundColor(getResources().getColor(R.color.no_transport));
                else
                    card.setBackgroundColor(getResources().getColor(R.color.one_transfer));
            }

            // Transfer plan: the details list the line names of the start point, the first item
            // and the end point. The icon loops have no break, so for each code the last matching
            // segment sets the icon.
            if( route.isEndFixed()) {

                String s = "Сперва № "+routePlan.getStartStation().getStopCode()+" затем № "+routePlan.getEndStation().getStopCode()+" ~ "+routePlan.getTitle()+" мин.";
                description = s;

                if(routePlan.getTitle().equals("1000"))
                    card.setBackgroundColor(getResources().getColor(R.color.no_transport));
                else
                    card.setBackgroundColor(getResources().getColor(R.color.two_transfer));

                transferText.setText(routePlan.getEndStation().getStopCode());

                String plate1 = route.getStartPoint().getLineName()+" \n";
                String plate2 = ((Stop) route.getItems().get(0)).getLineName();
                String plate3 = route.getEndPoint().getLineName();
                detailsText.setText("Начало: "+plate1+"Пересадка: "+plate2+" \nКонечная:"+plate3);
                for(ArrivalInfo ai : (List<ArrivalInfo>)segments){
                    if(ai.getPlate().equals(routePlan.getStartStation().getStopCode())){
                        firstIcon.setImageResource(ai.getModelIcon());
                    }
                    if(ai.getPlate().equals(routePlan.getEndStation().getStopCode())){
                        secondIcon.setImageResource(ai.getModelIcon());
                    }
                }


            }

            durationText.setText("Время поездки с ожиданием ~ "+routePlan.getTitle()+" мин");

            // A "1000" title replaces the duration text set just above with a no-buses message.
            if(routePlan.getTitle().equals("1000"))
                durationText.setText("Нет автобусов :(");

        }

        @Override
        public void onClick(View v) {

            // Shows the row's description in the status panel, passes the plan and all of segments
            // to the map's showRoute and hides the list; the relabelled list button brings the
            // list back.
            showListButton.setText("К списку");
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(description);
            ((MapFragment) getSupportFragmentManager().findFragmentById(R.id.search_map_fragment_container))
                    .showRoute(route,segments);
            resultsList.setVisibility(View.GONE);

        }
    }

    /**
     * Keeps the list it is given, not a copy, so each bind reads routes as it stands; rows are
     * inflated from list_view_item.
     */
    private class RouteListAdapter extends RecyclerView.Adapter<RouteViewHolder> {

        private List items;

        public RouteListAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(RouteViewHolder holder, int position) {
            RoutePlan routePlan = (RoutePlan) items.get(position);
            holder.bind(routePlan);
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View view = layoutInflater.inflate(R.layout.list_view_item, parent, false);
            return new RouteViewHolder(view);
        }

    }
}
