/*
 * Shows one bus route's stations for a chosen direction and for the opposite direction, with live
 * bus entries placed among the stations, and refreshes those buses every 8 seconds. onCreate reads
 * the route arguments and starts two background tasks: one loads and sorts the stations of both
 * directions and fetches arrivals, the other picks up to two saved favorite stops for this route
 * and direction. After the stations are shown, a Handler loop runs a refresh task again and again,
 * and its result is merged into the same station lists by mergeAndComputeDistances, which drops
 * old bus entries, inserts new ones and scores every row. The list fields, arrivals and the
 * direction strings are shared by these tasks and by the adapters, which keep references to the
 * list objects they were built with. Row holders open the map for a bus, the screen for a stop, or
 * the station list of another route through that stop.
 */
package com.example.hotaru.tashtrans;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.api.AppPrefs;
import app.api.BusApi;
import app.api.BusDataManager;
import app.api.RouteCalculator;
import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.Station;
import app.model.Stop;
import app.model.StopInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class RouteStationsFragment extends Fragment {

  /**
   * Static, so every instance shares them; onCreate sets them from the arguments and the station
   * rows pass them to BusOnStationActivity.
   */
  private static String routeName;
  private static String terminalName;

  /**
   * onAttach casts the host activity to this type, so a host that does not implement it fails with
   * ClassCastException; it is called once favorites are shown and at least one was found.
   */
  public interface OnFavoritesLoadedListener {
    public void onFavoritesLoaded();
  }

  /**
   * Both are created by schedulePeriodicRefresh; onResume removes the pending runnable before it
   * schedules a new one.
   */
  private Handler refreshHandler;
  private Runnable refreshRunnable;
  /**
   * Static and shared by all instances; set to false after the first station load, and onResume
   * restarts refreshing only once this is false.
   */
  private static Boolean isFirstLoad = true;
  /**
   * Static boxed flag, true from onCreate and onResume, false from onPause; the refresh runnable
   * reposts itself only while it is true, and onCreate sets it before any runnable can read it.
   */
  private static Boolean isResumed;

  private RecyclerView primaryRecycler;
  private RecyclerView oppositeRecycler;

  private RecyclerView.SmoothScroller smoothScroller;
  private LinearLayoutManager primaryLayoutManager;
  private LinearLayoutManager extraLayoutManager;

  /**
   * Shows the primary adapter a second time, and is visible only while isUnlocked is true.
   */
  private RecyclerView extraRecycler;
  private LinearLayoutManager oppositeLayoutManager;
  private TextView primaryCountText;
  private TextView oppositeCountText;
  private OnFavoritesLoadedListener listener;

  private RecyclerView favoritesRecycler;
  /**
   * The list the primary adapter shows; showStations clears and refills this same object and
   * mergeAndComputeDistances edits it in place, so the adapter sees changes after
   * notifyDataSetChanged.
   */
  private List primaryStations = new ArrayList();

  /**
   * Replaced by a new list in loadStations on the background thread; updatePrimaryLists must run
   * afterwards to bind an adapter to the new object.
   */
  private List oppositeStations = new ArrayList();
  /**
   * showFavorites appends at most two stops per run without clearing; applyArrivals copies scores
   * into these entries from primary stations with the same name.
   */
  private List favoriteStops = new ArrayList();
  /**
   * The latest bus list, written by loadStations and by RefreshArrivalsTask on background threads
   * and read by showStations and showFavorites.
   */
  private List arrivals = new ArrayList();
  /**
   * Station names found here get the favorite icon and the success background in
   * RouteViewHolder.bind.
   */
  private List expandedIds = new ArrayList();

  private BusDataManager repository;

  private RouteItemAdapter primaryAdapter;
  private RouteItemAdapter oppositeAdapter;
  private RouteItemAdapter favoritesAdapter;

  private String routeId;
  private String direction;
  private String oppositeDirection;
  /**
   * Built from the route in loadStations; in alternate mode its platforms and stops feed
   * RouteCalculator.assignDirections in both loading tasks, and the refresh loop starts only after
   * loadStations has set it.
   */
  private RouteDetails segmentInfo;

  private String routeDirection;

  /**
   * Taken from the "position" argument when present, otherwise stays -1.
   */
  private int scrollPosition = -1;
  /**
   * Toggled by lockButton; when true the extra list is shown and the favorites list is hidden.
   */
  private boolean isUnlocked = false;
  private FloatingActionButton lockButton;

  /**
   * Read once in onCreate from repository.isNotifyEnabled(); when true, buses come from
   * fetchBusInfo plus assignDirections instead of fetchNearBuses.
   */
  private boolean isAlternateSource = false;

  private ProgressBar progressBar;
  private boolean isLoading = false;
  /**
   * Window width in pixels, halved in landscape, used as the width of each station row container.
   */
  private int screenWidth = 0;
  /**
   * Window width in density-independent pixels, which calculateSpanCount divides by 45 to get the
   * grid span count.
   */
  private int columnCount = 0;

  /**
   * Increments the stored info counter until it reaches 23, moves the help counter from 0 to 1,
   * and shows the dialog when the help counter is 2 or 4, storing 3 or 5 afterwards; for example a
   * stored 2 shows the dialog and stores 3, so the next call shows nothing.
   */
  private void checkRatingPrompt() {
    int infoStat = AppPrefs.getInfoStat(requireContext());
    if (infoStat < 23) {
      AppPrefs.setInfoStat(requireContext(), infoStat + 1);
    }
    int viewMainAndSecondHelp = AppPrefs.getViewMainAndSecondHelp(requireContext());
    if (viewMainAndSecondHelp == 0) {
      AppPrefs.setViewMainAndSecondHelp(requireContext(), 1);
    }
    if (viewMainAndSecondHelp == 2 || viewMainAndSecondHelp == 4) {
      showAlert(getResources().getString(R.string.info_about_update));
      AppPrefs.setViewMainAndSecondHelp(requireContext(), ++viewMainAndSecondHelp);
    }
  }

  private void onViewsReady() {
  }

  /**
   * For each bus whose wait flag equals the direction, finds the first station in list order whose
   * short label is at least the bus limit and builds a new active Stop with that station's name
   * and line name, its short label as distance, and the bus; buses with no such station are
   * dropped. Example: labels 0, 500, 1200 and a limit of 700 match the 1200 station.
   */
  private List matchStations(List buses, List stations, String direction) {
    List results = new ArrayList();

    Iterator iterator = buses.iterator();
    while (iterator.hasNext()) {
      ArrivalInfo bus = (ArrivalInfo) iterator.next();
      if (bus.getWaitFlag().equals(direction)) {
        Stop stop = findNearestStop(Double.valueOf(bus.getLimit()), stations);

        if (stop != null) {
          Stop route = new Stop();

          route.setName(stop.getName());
          route.setBus(bus);
          route.setActive(true);

          route.setDistance(stop.getShortLabel());
          route.setLineName(stop.getLineName());

          results.add(route);
        }
      }
    }

    return results;
  }

  /**
   * Works in place on the given list and returns that same list: strips old bus entries, inserts
   * the newly matched ones, then scores every row.
   */
  private List mergeAndComputeDistances(List stations, List buses, String direction) {
    List items = new ArrayList();

    // Remove buses from stations
    ListIterator iterator = stations.listIterator();
    while (iterator.hasNext()) {
      Stop stop = (Stop) iterator.next();

      if (stop.isActive()) {
        iterator.remove();
      }
    }

    // Match buses and stations
    items = matchStations(buses, stations, direction);

    // Adding buses on stations list
    Iterator busIterator = items.iterator();
    while (busIterator.hasNext()) {
      Stop bus = (Stop) busIterator.next();

      int position = -1;

      Iterator stationIterator = stations.iterator();
      for (int i = 0; stationIterator.hasNext(); ++i) {
        Stop station = (Stop) stationIterator.next();

        if (!station.isActive() && bus.getName().equals(station.getName())) {
          position = i;
          break;
        }
      }

      if (position != -1) {
        stations.add(position, bus);
      }
    }

    // Computing score for each station and bus
    Iterator stationIterator = stations.iterator();
    ArrivalInfo bus = null;
    for (int i = 0; stationIterator.hasNext(); ++i) {
      Stop station = (Stop) stationIterator.next();
      if (station.isActive()) {
        bus = station.getBus();
      }

      if (bus == null) {
        station.setScore(10000000.0);
      }
      else {
        // Score is (station distance minus bus limit) divided by 1000; for a limit of 700 and a
        // station distance of 1200 it is 0.5, and a bus entry is scored against its own bus using
        // its short label.
        double score = 0;

        double limit = Double.valueOf(bus.getLimit());
        score = Double.valueOf(station.getDistance());
        score -= limit;

        station.setScore(score / 1000);
      }
    }

    return stations;
  }

  /**
   * Returns the first station in list order whose short label, parsed as a double, is at least the
   * limit, or null when none is; a non-numeric label throws NumberFormatException.
   */
  private Stop findNearestStop(Double limit, List stations) {
    Stop result = null;

    Iterator iterator = stations.iterator();
    while (iterator.hasNext()) {
      result = (Stop) iterator.next();
      double currentLimit = Double.valueOf(result.getShortLabel());

      if (limit <= currentLimit) {
        return result;
      }
    }

    return null;
  }

  /**
   * Every value goes in as a Serializable under the keys onCreate and onResume read back; "name_a"
   * carries the terminal name.
   */
  public static RouteStationsFragment newInstance(String routeId, int routeDirection, String routeName, String terminalName) {
    Bundle bundle = new Bundle();

    bundle.putSerializable("route_id", routeId);
    bundle.putSerializable("route_direction", Integer.valueOf(routeDirection));
    bundle.putSerializable("route_name", routeName);
    bundle.putSerializable("name_a", terminalName);

    RouteStationsFragment fragment = new RouteStationsFragment();

    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Same as newInstance plus "position"; onCreate reads it back with getInt, which accepts the
   * Integer stored here.
   */
  public static RouteStationsFragment newInstanceWithPosition(String routeId,
                                                              int routeDirection,
                                                              String routeName,
                                                              String terminalName,
                                                              int position) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("route_id", routeId);
    bundle.putSerializable("route_direction", Integer.valueOf(routeDirection));
    bundle.putSerializable("route_name", routeName);
    bundle.putSerializable("name_a", terminalName);
    bundle.putSerializable("position", Integer.valueOf(position));
    RouteStationsFragment fragment = new RouteStationsFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * The new Handler is bound to the calling thread's looper, the main thread for the callers here;
   * the runnable runs at once and then every 8000 ms, and once isResumed is false it stops
   * reposting, so onResume has to start a new loop.
   */
  private void schedulePeriodicRefresh(final String routeId, final String direction) {
    refreshHandler = new Handler();
    refreshRunnable = new Runnable() {
      @Override
      public void run() {
        if (isResumed) {
          new RefreshArrivalsTask().execute(new String[]{routeId, direction});
      refreshHandler.postDelayed(this, 8000);
    }
  }
    };
    refreshHandler.post(refreshRunnable);
  }

  /**
   * Builds new adapters over the current list objects; the isAdded check skips the work when a
   * task finishes while the fragment is not attached.
   */
  private void updatePrimaryLists() {
    if (isAdded()) {
      primaryAdapter = new RouteItemAdapter(primaryStations, direction);
      primaryRecycler.setAdapter(primaryAdapter);
      if (isUnlocked) {
        extraRecycler.setVisibility(View.VISIBLE);
        extraRecycler.setAdapter(primaryAdapter);
      }
      else {
        extraRecycler.setVisibility(View.GONE);
      }

      oppositeAdapter = new RouteItemAdapter(oppositeStations, oppositeDirection);
      oppositeRecycler.setAdapter(oppositeAdapter);
    }
  }

  /**
   * Both branches bind a fresh adapter over favoriteStops; only visibility depends on isUnlocked.
   */
  private void updateFavoritesList() {
    if (isAdded()) {
      if (isUnlocked) {
        favoritesRecycler.setVisibility(View.GONE);
        favoritesAdapter = new RouteItemAdapter(favoriteStops, direction);
        favoritesRecycler.setAdapter(favoritesAdapter);

      }
      else {
        favoritesRecycler.setVisibility(View.VISIBLE);
        favoritesAdapter = new RouteItemAdapter(favoriteStops, direction);
        favoritesRecycler.setAdapter(favoritesAdapter);

      }
    }
  }

  /**
   * The cast binds the host activity as the favorites listener; onDetach clears it again.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    listener = (OnFavoritesLoadedListener) activity;
  }

  /**
   * Retained instance, so these fields and the running tasks outlive configuration changes while
   * the views are rebuilt in onCreateView. The opposite direction is "1" when the direction is "0"
   * and "0" for any other value.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    setRetainInstance(true);
    Bundle arguments = getArguments();

    String routeId = (String) arguments.getSerializable("route_id");
    int direction = (Integer) arguments.getSerializable("route_direction");

    this.direction = String.valueOf(direction);

    if (this.direction.equals("0")) {
      oppositeDirection = "1";
    } else {
      oppositeDirection = "0";
    }
    routeName = (String) getArguments().getSerializable("route_name");
    // Reads the same value as getSerializable would, through the untyped getter.
    terminalName = (String) getArguments().get("name_a");
    isResumed = true;
    if (getArguments() != null && getArguments().containsKey("position")) {
      scrollPosition = getArguments().getInt("position");
    }

    // The repository is a shared instance; alternate mode is decided once here and not reread
    // later.
    repository = BusDataManager.getInstance(getActivity());
    isAlternateSource = repository.isNotifyEnabled();

    // Both tasks start before the views exist; their results reach the lists through the shared
    // fields and the adapters.
    new LoadStationsTask().execute(new String[]{routeId, String.valueOf(direction)});
    new LoadFavoritesTask().execute(new String[]{routeId, String.valueOf(direction)});

    this.routeId = routeId;
    this.routeDirection = String.valueOf(direction);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_stations, container, false);
    primaryRecycler = (RecyclerView) view.findViewById(R.id.stations_recycle_view);
    primaryLayoutManager = new LinearLayoutManager(getActivity());
    primaryRecycler.setLayoutManager(primaryLayoutManager);
    extraRecycler = (RecyclerView) view.findViewById(R.id.stations_extra_recycle_view);
    extraLayoutManager = new LinearLayoutManager(getActivity());
    extraRecycler.setLayoutManager(extraLayoutManager);
    lockButton = (FloatingActionButton) view.findViewById(R.id.lock_button);
    smoothScroller = new LinearSmoothScroller(requireContext()) {
      @Override
      protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
      }

      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
      }
    };

    oppositeRecycler = (RecyclerView) view.findViewById(R.id.opposite_stations_recycle_view);
    oppositeLayoutManager = new LinearLayoutManager(getActivity());
    oppositeRecycler.setLayoutManager(oppositeLayoutManager);
    primaryCountText = (TextView) view.findViewById(R.id.primary_list_count);
    oppositeCountText = (TextView) view.findViewById(R.id.opposite_list_count);

    Configuration configuration = getActivity().getResources().getConfiguration();
    int orientation = configuration.orientation;

    Display display = getActivity().getWindowManager().getDefaultDisplay();
    DisplayMetrics outDisplayMetrics = new DisplayMetrics();
    display.getMetrics(outDisplayMetrics);

    // Example: 1080 px wide at density 2.625 gives columnCount 411, so rows get 9 grid spans;
    // landscape halves screenWidth but not columnCount.
    float density = getResources().getDisplayMetrics().density;
    screenWidth = outDisplayMetrics.widthPixels;
    columnCount = Math.round(screenWidth / density);
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      screenWidth = screenWidth / 2;
    }
    // Flips isUnlocked, rebinds both list groups so visibility follows the new state, and shows a
    // toast and a button color for the new state.
    lockButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (!isUnlocked) {
          isUnlocked = true;
          updatePrimaryLists();
          updateFavoritesList();
          String lockNotification = "Вы заблокировали второе направление и горизонтальный скролл";
          Toast.makeText(requireContext(), lockNotification, Toast.LENGTH_SHORT).show();
          lockButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }
        else {
          isUnlocked = false;
          updatePrimaryLists();
          updateFavoritesList();
          String unlockNotification = "Вы разблокировали второе направление и горизонтальный скролл";
          Toast.makeText(requireContext(), unlockNotification, Toast.LENGTH_SHORT).show();
          lockButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
        }
      }
    });

    favoritesRecycler = (RecyclerView) view.findViewById(R.id.favorite_routes_view);
    favoritesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

    progressBar = (ProgressBar) view.findViewById(R.id.circularProgressBar);
    progressBar.setIndeterminate(true);
    progressBar.setVisibility(View.VISIBLE);
    // Binds adapters over whatever lists exist now, empty on the first creation; LoadStationsTask
    // fills them and rebinds when it finishes.
    updatePrimaryLists();

    onViewsReady();

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  /**
   * Raw AsyncTask whose parameters are the route id and the direction as strings.
   */
  private class LoadStationsTask extends AsyncTask {

    /**
     * Runs on a background thread and writes segmentInfo, oppositeStations and arrivals as a side
     * effect; with no parameters both ids stay empty strings, and a single parameter throws
     * ArrayIndexOutOfBoundsException.
     */
    protected List loadStations(String... params) {
      String routeId = "";
      String direction = "";

      if (params.length != 0) {
        routeId = params[0];
        direction = params[1];
      }
      List stations = repository.getStations(routeId, direction);
      boolean hasDirections = repository.isLocationEnabled();

      Station route = repository.findRouteById(routeId);
      segmentInfo = BusApi.buildRouteDetails(route);
      oppositeStations = repository.getStations(routeId, oppositeDirection);

      // Both direction lists are ordered by distance parsed as a double, smallest first.
      Collections.sort(stations, new Comparator<Stop>() {
        @Override
        public int compare(Stop lhs, Stop rhs) {
          Double distance1 = Double.valueOf(lhs.getDistance());
          Double distance2 = Double.valueOf(rhs.getDistance());

          if (distance1 < distance2) {
            return -1;
          }
          else if (distance1 > distance2) {
            return 1;
          }
          else {
            return 0;
          }
        }
      });

      Collections.sort(oppositeStations, new Comparator<Stop>() {
        @Override
        public int compare(Stop lhs, Stop rhs) {
          Double distance1 = Double.valueOf(lhs.getDistance());
          Double distance2 = Double.valueOf(rhs.getDistance());

          if (distance1 < distance2) {
            return -1;
          }
          else if (distance1 > distance2) {
            return 1;
          }
          else {
            return 0;
          }
        }
      });

      String nearestStation = "";
      // The reference station for bus queries is the one at the index returned by getTypeWeight
      // for this route, so the list needs more entries than that index.
      if (stations != null && stations.size() > 0) {
        Stop nearestStop = (Stop) stations.get(BusDataManager.getTypeWeight(routeId));
        nearestStation = nearestStop.getName();
      }

      List busesOnGps = new ArrayList();

      String sessionId = repository.getSessionId();
      // With location off and not in alternate mode, arrivals is replaced by nearby buses; with
      // location on and not in alternate mode it keeps its earlier value.
      if (hasDirections == false && !isAlternateSource) {
        BusApi busApi = new BusApi(sessionId, hasDirections);
        arrivals = busApi.fetchNearBuses(routeId, nearestStation);
      }
      // Alternate mode fetches bus info, assigns directions from the route's platforms and stops,
      // and copies the result into a new arrivals list.
      if (isAlternateSource) {
        // Получая информацию об автобусах
        BusApi rssBus = new BusApi(sessionId, hasDirections);
        List directions = rssBus.fetchBusInfo(routeId, nearestStation, true, repository.isSortEnabled());
        // Обрабатываем информацию об автобусах
        directions = RouteCalculator.assignDirections(directions, segmentInfo.getPlatforms(), segmentInfo.getStops());

        arrivals = new ArrayList();

        Iterator<ArrivalInfo> iterator = directions.iterator();
        while (iterator.hasNext()) {
          ArrivalInfo bus = (ArrivalInfo) iterator.next();
          arrivals.add(bus);
        }
      }

      return stations;
    }

    /**
     * Runs on the main thread with the sorted primary list and merges the current arrivals into
     * both directions.
     */
    protected void showStations(List stations) {
      mergeAndComputeDistances(stations, arrivals, direction);
      mergeAndComputeDistances(oppositeStations, arrivals, oppositeDirection);

      // Refilling the existing list object keeps any adapter that already holds primaryStations
      // pointing at the new contents.
      primaryStations.clear();
      Iterator iterator = stations.iterator();
      while (iterator.hasNext()) {
        Stop stop = (Stop) iterator.next();
        primaryStations.add(stop);
      }

      // Active entries are the inserted buses, so these counts are the number of buses shown in
      // each direction.
      int primaryActiveCount = 0;
      Iterator primaryIterator = primaryStations.iterator();
      while (primaryIterator.hasNext()) {
        Stop stop = (Stop) primaryIterator.next();
        if (stop.isActive()) {
          ++primaryActiveCount;
        }
      }

      int oppositeActiveCount = 0;
      Iterator oppositeIterator = oppositeStations.iterator();
      while (oppositeIterator.hasNext()) {
        Stop stop = (Stop) oppositeIterator.next();
        if (stop.isActive()) {
          ++oppositeActiveCount;
        }
      }

      // The header shows the last station's line name, an arrow and the bus count, and is set only
      // when both lists are non-empty.
      if (primaryStations != null && oppositeStations != null && primaryStations.size() > 0
          && oppositeStations.size() > 0) {
        primaryCountText.setText(((Stop) primaryStations.get(primaryStations.size() - 1)).getLineName()
                                 + " ↓ " + String.valueOf(primaryActiveCount));
        oppositeCountText
            .setText(((Stop) oppositeStations.get(oppositeStations.size() - 1)).getLineName() + " ↓ "
                     + String.valueOf(oppositeActiveCount));
      }
      primaryRecycler.setVisibility(View.VISIBLE);
      extraRecycler.setVisibility(View.VISIBLE);
      updatePrimaryLists();
      isFirstLoad = false;

      // Starts the 8-second refresh loop with the direction captured in onCreate.
      schedulePeriodicRefresh(routeId, routeDirection);

      checkRatingPrompt();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      return this.loadStations((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object stations) {
      this.showStations((List) stations);
    }
  }

  private class LoadFavoritesTask extends AsyncTask {

    /**
     * Keeps saved favorites whose code equals the route id and whose name equals the direction
     * string, and builds a new Stop for each station whose name equals the favorite's address,
     * copying the favorite's index.
     */
    protected List loadFavorites(String... params) {
      String routeId = "";
      String direction = "";

      if (params.length != 0) {
        routeId = params[0];
        direction = params[1];
      }

      List favorites = repository.loadHalfFavorites();
      List stations = repository.getStations(routeId, direction);
      List matched = new ArrayList();

      for (int i = 0; i < favorites.size(); i++) {
        StopInfo currentFavorite = (StopInfo) favorites.get(i);

        if (!currentFavorite.getCode().equals(routeId)
            || !currentFavorite.getName().equals(direction)) {
          continue;
        }

        for (int j = 0; j < stations.size(); j++) {
          Stop station = (Stop) stations.get(j);

          if (station.getName().equals(currentFavorite.getAddress())) {
            Stop stop = new Stop();

            stop.setLineName(station.getLineName());
            stop.setName(station.getName());
            stop.setStopType(station.getStopType());
            stop.setDistance(station.getShortLabel());
            stop.setIndex(currentFavorite.getIndex());

            matched.add(stop);
          }
        }
      }

      return matched;
    }

    /**
     * Sorts by index, highest first, and moves the first two into favoriteStops.
     */
    protected void showFavorites(List stops) {
      Collections.sort(stops, new Comparator<Stop>() {
        @Override
        public int compare(Stop lhs, Stop rhs) {
          if (lhs.getIndex() < rhs.getIndex()) {
            return 1;
          }
          else if (lhs.getIndex() > rhs.getIndex()) {
            return -1;
          }
          else {
            return 0;
          }
        }
      });

      int index = 0;

      Iterator iterator = stops.iterator();
      while (iterator.hasNext()) {
        if (index == 2) {
          break;
        }

        Stop stop = (Stop) iterator.next();
        favoriteStops.add(stop);
        ++index;
      }

      // Runs on the whole sorted list: the two shared Stop objects get their scores, while any
      // inserted bus entries stay in this local list only.
      if (arrivals.size() > 0) {
        mergeAndComputeDistances(stops, arrivals, direction);
      }

      favoritesRecycler.setVisibility(View.VISIBLE);
      updateFavoritesList();

      // The listener is null after onDetach, so a task finishing after detach notifies nobody.
      if (favoriteStops.size() > 0 && listener != null) {
        listener.onFavoritesLoaded();
      }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      return this.loadFavorites((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object stations) {
      this.showFavorites((List) stations);
    }
  }

  private class RefreshArrivalsTask extends AsyncTask {

    /**
     * Background step that picks the reference station from primaryStations the same way
     * loadStations does and fetches buses for it.
     */
    protected List loadArrivals(String... params) {
      String routeId = "";
      String direction = "";

      if (params.length != 0) {
        routeId = params[0];
        direction = params[1];
      }

      String nearestStation = "";
      if (primaryStations != null && primaryStations.size() > 0) {
        Stop nearestStop = (Stop) primaryStations.get(BusDataManager.getTypeWeight(routeId));
        nearestStation = nearestStop.getName();
      }

      List busesOnGps = new ArrayList();

      String sessionId = repository.getSessionId();
      boolean isGpsEnabled = repository.isLocationEnabled();
      // Nearby buses are fetched only with location off, a known reference station and alternate
      // mode off; otherwise this list stays empty unless alternate mode fills it.
      if (isGpsEnabled == false && !nearestStation.equals("") && !isAlternateSource) {
        BusApi busApi = new BusApi(sessionId, isGpsEnabled);
        busesOnGps = busApi.fetchNearBuses(routeId, nearestStation);
      }
      if (isAlternateSource) {
        BusApi rssBus = new BusApi(sessionId, isGpsEnabled);
        busesOnGps = rssBus.fetchBusInfo(routeId, nearestStation, true, repository.isSortEnabled());
        // Обрабатываем информацию об автобусах
        busesOnGps = RouteCalculator.assignDirections(busesOnGps, segmentInfo.getPlatforms(), segmentInfo.getStops());
      }

      // An empty fetch with more than one earlier bus keeps the old list and marks every bus
      // active; otherwise arrivals becomes a copy of the new fetch. Example: 0 new and 3 old keeps
      // the 3, while 0 new and 1 old empties arrivals.
      if ((busesOnGps.size() == 0 && arrivals != null) && arrivals.size() > 1) {
        Iterator<ArrivalInfo> iterator = arrivals.iterator();
        while (iterator.hasNext()) {
          ArrivalInfo bus = (ArrivalInfo) iterator.next();
          bus.setActive(true);
        }
      }
      else {
        arrivals = new ArrayList();

        Iterator<ArrivalInfo> iterator = busesOnGps.iterator();
        while (iterator.hasNext()) {
          ArrivalInfo bus = (ArrivalInfo) iterator.next();
          arrivals.add(bus);
        }
      }

      return arrivals;
    }

    /**
     * Main-thread step that merges the buses into both lists and tells both adapters to redraw; it
     * expects the adapters that updatePrimaryLists created.
     */
    protected void applyArrivals(List buses) {
      if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
      mergeAndComputeDistances(primaryStations, buses, direction);
      mergeAndComputeDistances(oppositeStations, buses, oppositeDirection);

      primaryAdapter.notifyDataSetChanged();
      oppositeAdapter.notifyDataSetChanged();

      if (favoritesAdapter != null) {

        // Copies each primary station's score onto favorites with the same name, since favorites
        // keep separate Stop objects.
        Iterator iterator = primaryStations.iterator();
        while (iterator.hasNext()) {
          Stop station = (Stop) iterator.next();

          Iterator favoritesIterator = favoriteStops.iterator();
          while (favoritesIterator.hasNext()) {
            Stop stop = (Stop) favoritesIterator.next();
            if (station.getName().equals(stop.getName())) {
              stop.setScore(station.getScore());
            }
          }
        }

        favoritesAdapter.notifyDataSetChanged();
      }
    }

    /**
     * Shows the progress spinner for the length of each refresh; applyArrivals hides it again.
     */
    @Override
    protected void onPreExecute() {
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
      }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      return this.loadArrivals((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object stations) {
      this.applyArrivals((List) stations);
    }
  }

  /**
   * Shows a mixed list where view type 1 is a bus entry and 0 a station, picked from the Stop's
   * active flag; both types read the same shared list.
   */
  private class RouteItemAdapter extends RecyclerView.Adapter {

    private List stations;
    private String direction;

    public RouteItemAdapter(List stations, String direction) {
      this.stations = stations;
      this.direction = direction;
    }

    @Override
    public int getItemViewType(int position) {
      Stop item = (Stop) stations.get(position);

      if (item.isActive()) {
        return 1; // bus item
      }
      else {
        return 0; // station item
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Stop stop = (Stop) stations.get(position);

      switch (holder.getItemViewType()) {
        case 0:
          ((RouteViewHolder) holder).bind(stop, direction);
          break;
        case 1:
          ((BusViewHolder) holder).bind(stop, direction);
          break;
        default:
          break;
      }
    }

    @Override
    public int getItemCount() {
      return stations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(getActivity());

      switch (viewType) {
        case 0:
          return new RouteViewHolder(inflater.inflate(R.layout.list_item_route, parent, false));
        case 1:
          return new BusViewHolder(inflater.inflate(R.layout.list_item_route_bus, parent, false));
        default:
          break;
      }

      return null;
    }
  }

  /**
   * Card for a bus entry; clicking it opens the map for this bus.
   */
  private class BusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleText;
    private TextView subtitleText;
    private TextView detailText;
    private TextView etaText;
    private ImageView iconImage;
    private Stop route;
    private CardView card;
    private ImageView acIcon;
    private ImageView alertIcon;
    private ImageView lowFloorIcon;
    private ArrivalInfo arrival;

    public BusViewHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(this);

      titleText = (TextView) itemView.findViewById(R.id.bus_name_view);
      subtitleText = (TextView) itemView.findViewById(R.id.bus_subtitle_view);
      detailText = (TextView) itemView.findViewById(R.id.route_details_view);
      etaText = (TextView) itemView.findViewById(R.id.route_eta_view);
      iconImage = (ImageView) itemView.findViewById(R.id.route_icon_view);
      card = (CardView) itemView.findViewById(R.id.list_item_bg);
      acIcon = (ImageView) itemView.findViewById(R.id.ac_icon);
      alertIcon = (ImageView) itemView.findViewById(R.id.warning_icon);
      lowFloorIcon = (ImageView) itemView.findViewById(R.id.lowfloor_icon);
    }

    /**
     * Returns early for station entries, so only bus rows are filled.
     */
    public void bind(Stop route, String direction) {
      if (!route.isActive()) {
        return;
      }

      this.route = route;
      arrival = route.getBus();

      ArrivalInfo bus = route.getBus();

      titleText.setText(bus.formatSpeed());

      String detailsLabel = "" + bus.getDirection();
      etaText.setText(detailsLabel);

      iconImage.setImageResource(bus.getModelIcon());
      int busStatus = bus.getPositionValue();

      // Picks a color from the position value: under 10 success, under 60 warning, otherwise
      // error; the checks below repaint the card, so the last matching rule sets the final color.
      if (busStatus < 10) {
        card.setCardBackgroundColor(getResources().getColor(R.color.routeSuccess));
      }
      else if (busStatus < 60) {
        card.setCardBackgroundColor(getResources().getColor(R.color.routeWarning));
      }
      else {
        card.setCardBackgroundColor(getResources().getColor(R.color.routeError));
      }

      // Если не активен
      if (!bus.isActive()) {
        card.setCardBackgroundColor(getResources().getColor(R.color.routeSuccess));
      }

      if (bus.isActive()) {
        card.setCardBackgroundColor(getResources().getColor(R.color.routeError));
      }

      if (bus.isSelected()) {
        card.setCardBackgroundColor(getResources().getColor(R.color.routeError));
      }

      String nextStop = "";

      if (bus.getDirection() != null) {
        String[] parts = bus.getDirection().split("\\|");
        if (parts.length > 0) {
          nextStop = parts[0].trim();
        }
      }

      // The listener is set again on every bind, which replaces the earlier one.
      if (acIcon != null) {
        acIcon.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            String airConditionNotification = "Автобус оборудован кондиционером";
            Toast.makeText(requireContext(), airConditionNotification, Toast.LENGTH_SHORT).show();
          }
        });
      }

      // Capacity 1 shows the air-conditioning icon; the electric flag shows the low-floor icon.
      if (bus.getCapacity() == 1) {
        acIcon.setVisibility(View.VISIBLE);
      } else {
        acIcon.setVisibility(View.GONE);
      }

      if (bus.isElectro()) {
        lowFloorIcon.setVisibility(View.VISIBLE);
      } else {
        lowFloorIcon.setVisibility(View.GONE);
      }

      // Types 1 and 2 show the warning icon and paint the card in the accent color, overriding the
      // earlier colors.
      if (bus.getType() == 1 || bus.getType() == 2) {
        alertIcon.setVisibility(View.VISIBLE);
        alertIcon.setContentDescription("Автобус потерял связь с сервером либо отключает трекер. Осторожно");
        card.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
      } else {
        alertIcon.setVisibility(View.GONE);
      }

      iconImage.setContentDescription(arrival.getModel());
    }

    @Override
    public void onClick(View v) {
      // Passes the fragment's route id, the stop's name and short label, and the bus code,
      // destination and stop name.
      Intent intent = MapMainActivity.createIntent(getActivity(), routeId,
                                               route.getName(), route.getShortLabel(),
                                                   arrival.getCode(), arrival.getDestination(),
                                                   arrival.getStopName());
      startActivity(intent);
    }
  }

  /**
   * Card for a station entry that can expand a grid of the other routes passing through the
   * station.
   */
  private class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Stop route;
    private TextView nameText;
    private ImageView iconImage, addFavoriteButton;
    private TextView timeText;
    private RelativeLayout container;
    private CardView card;
    private ImageView expandButton;
    private RecyclerView stopsRecycler;

    private List stops = new ArrayList();
    private String direction;
    private boolean isExpanded = false;

    public RouteViewHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(this);

      nameText = (TextView) itemView.findViewById(R.id.route_name_view);
      iconImage = (ImageView) itemView.findViewById(R.id.favorite_icon_view);
      addFavoriteButton = (ImageView) itemView.findViewById(R.id.plus_stops);
      timeText = (TextView) itemView.findViewById(R.id.route_time_view);
      container = (RelativeLayout) itemView.findViewById(R.id.route_container);
      card = (CardView) itemView.findViewById(R.id.list_item_bg);
      expandButton = (ImageView) itemView.findViewById(R.id.router);
      stopsRecycler = (RecyclerView) itemView.findViewById(R.id.stops_recyclerview);
      // The span count and row width are fixed when the holder is created, from the values
      // computed in onCreateView.
      stopsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), calculateSpanCount(columnCount)));
      container.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Example: 411 gives 9; a value under 45 gives 0, which GridLayoutManager rejects with
     * IllegalArgumentException.
     */
    public int calculateSpanCount(int columnCount) {
      return columnCount / 45;
    }

    /**
     * Skipped while the fragment is not added, because the adapter inflates through getActivity.
     */
    private void bindStopsAdapter(List stops) {
      if (isAdded()) {
        StationAdapter adapter = new StationAdapter(stops, route);
        stopsRecycler.setAdapter(adapter);
      }
    }

    /**
     * Bus entries only get their direction and duration as the name and return; station entries
     * are filled from the highlight list, their score and their expansion flag.
     */
    public void bind(Stop route, String direction) {
      this.route = route;
      this.bindStopsAdapter(this.stops);

      this.direction = direction;

      if (route.isActive()) {
        String routeNr = route.getBus().getDirection() + route.getBus().getDurationDecimal();
        nameText.setText(routeNr);

        return;
      }

      boolean isFound = false;

      Iterator iterator = expandedIds.iterator();
      while (iterator.hasNext()) {
        String item = (String) iterator.next();
        if (item.equals(route.getName())) {
          iconImage.setVisibility(View.VISIBLE);
          card.setCardBackgroundColor(getResources().getColor(R.color.routeSuccess));
          isFound = true;
        }
      }

      if (!isFound) {
        iconImage.setVisibility(View.GONE);
        card.setCardBackgroundColor(getResources().getColor(R.color.cardview_light_background));
      }

      // A score becomes a distance bucket text and marker icon; with no score the row shows "-" on
      // a white circle.
      if (this.route.getScore() != null) {

        timeText.setText(Stop.getDistanceBucket(this.route.getScore()));
        timeText.setBackgroundDrawable(getResources().getDrawable(Stop.getMarkerIcon(this.route.getScore())));
      }
      else {
        timeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_circle));
        timeText.setText("-");
      }

      // The expansion flag is kept on the Stop itself, so a reused holder restores it; expanded
      // rows reload their route grid.
      if (this.route.isEnabled() == true) {
        stopsRecycler.setVisibility(View.VISIBLE);
        new LoadStopsTask().execute(new String[]{this.route.getName()});
        this.isExpanded = false;
      }
      else {
        stopsRecycler.setVisibility(View.GONE);
        this.isExpanded = true;
      }

      addFavoriteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = NewFavoriteActivity.createFavoriteIntent(getActivity(), true, route.getName() + "," + "0");
          startActivity(intent);
        }
      });

      nameText.setText(route.getLineName());
      // isExpanded as read right after toggleStops picks the arrow rotation; toggleStops sets it
      // at once when opening, but only at the end of the slide-out when closing.
      expandButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toggleStops(stopsRecycler);

          ObjectAnimator expanding = ObjectAnimator.ofFloat(view, "rotation", 0, 180);
          if (isExpanded) {
            expanding = ObjectAnimator.ofFloat(view, "rotation", 180, 0);
          }

          AnimatorSet set = new AnimatorSet();
          set.playTogether(expanding);
          set.setDuration(500);
          set.start();
        }
      });

      // Records a half favorite with the stop type as code, the argument direction as name, index
      // 1 and the station name as address, the fields that LoadFavoritesTask compares, then opens
      // the stop screen.
      nameText.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          StopInfo halfStop = new StopInfo();
          halfStop.setCode(route.getStopType());
          String halfStopDirection = String.valueOf(getArguments().getSerializable("route_direction"));
          halfStop.setName(halfStopDirection);
          halfStop.setIndex(1);
          halfStop.setAddress(route.getName());
          repository.addHalfFavorite(halfStop);

          Intent intent =
              BusOnStationActivity.newIntent(getActivity(), route.getStopType(), route.getName(), route.getShortLabel(),
                                             routeName, terminalName, route.getLineName(), direction);
          startActivity(intent);
        }
      });
    }

    /**
     * Restarts the slide-in animation on the view, clearing any animation still running.
     */
    public void slideIn(Context context, View view) {
      final Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_top);
      if (slideUpAnimation != null) {
        slideUpAnimation.reset();
        if (view != null) {
          view.clearAnimation();
          view.startAnimation(slideUpAnimation);
        }
      }
    }

    /**
     * The end callback hides the grid and clears both the holder's isExpanded and the Stop's
     * enabled flag, so the collapsed state survives rebinding.
     */
    public void slideOut(Context context, View view) {
      final Animation slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_out_top);
      if (slideDownAnimation != null) {
        slideDownAnimation.reset();
        if (view != null) {
          view.clearAnimation();
          view.startAnimation(slideDownAnimation);
        }
      }
      slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          stopsRecycler.setVisibility(View.GONE);
          isExpanded = false;
          route.setEnabled(false);
        }
      });
    }

    /**
     * isShown is true only when the view and all its ancestors are visible; opening reloads the
     * route grid in the background before sliding it in.
     */
    public void toggleStops(View view) {
      if (stopsRecycler.isShown()) {
        slideOut(requireContext(), stopsRecycler);
      }
      else {
        (new LoadStopsTask()).execute(new String[]{route.getName()});

        stopsRecycler.setVisibility(View.VISIBLE);
        slideIn(requireContext(), stopsRecycler);
        isExpanded = true;
        route.setEnabled(true);
      }
    }

    @Override
    public void onClick(View v) {
      Intent intent = BusOnStationActivity.newIntent(getActivity(), route.getStopType(), route.getName(), route.getShortLabel(),
                                                     routeName, terminalName, route.getLineName(), direction);

      startActivity(intent);
    }

    /**
     * Loads the routes that pass through one station for the expanded grid.
     */
    private class LoadStopsTask extends AsyncTask {

      @Override
      protected void onPreExecute() {

      }

      protected List loadStops(String... params) {
        String stationId = "";
        if (params.length != 0) {
          stationId = params[0];
        }

        String sessionId = repository.getSessionId();
        // An existing but empty route list is refreshed first so the station lookup has data.
        if (repository.allRoutes != null && repository.allRoutes.size() < 1) {
          repository.refreshDirections();
        }
        List routes = repository.getRoutesContainingStation(stationId);

        // Sorted by region parsed as an integer, so "3" comes before "10" numerically rather than
        // as text.
        Collections.sort(routes, new Comparator<Station>() {
          @Override
          public int compare(Station lhs, Station rhs) {
            Integer lhsWeight = Integer.valueOf(lhs.getRegion());
            Integer rhsWeight = Integer.valueOf(rhs.getRegion());

            final int result = lhsWeight > rhsWeight ? 1 : lhsWeight < rhsWeight ? -1 : 0;

            return result;
          }
        });

        Iterator iterator = routes.iterator();
        while (iterator.hasNext()) {
          Station route = (Station) iterator.next();
        }

        return routes;
      }

      /**
       * Stores the routes on the holder so later binds reuse them, and binds a new grid adapter.
       */
      protected void showStops(List stops) {
        if (repository != null && stops != null) {
          RouteViewHolder.this.stops = stops;
          RouteViewHolder.this.bindStopsAdapter(stops);
        }
      }

      @Override
      protected Object doInBackground(Object[] objects) {
        return this.loadStops((String[]) objects);
      }

      @Override
      protected void onPostExecute(Object stations) {
        this.showStops((List) stations);
      }
    }
  }

  /**
   * Grid of routes through one station, each cell showing the route's stop code; selectedRoute is
   * the station row that was expanded.
   */
  private class StationAdapter extends RecyclerView.Adapter {

    private List stops;
    private Stop selectedRoute;

    public StationAdapter(List stops, Stop selectedRoute) {
      this.stops = stops;
      this.selectedRoute = selectedRoute;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindStop((StationViewHolder) holder, position);
    }

    public void bindStop(StationViewHolder holder, int position) {
      Station stop = (Station) stops.get(position);
      holder.bind(stop, selectedRoute);
    }

    @Override
    public int getItemCount() {
      return stops.size();
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      View v = inflater.inflate(R.layout.list_item_station, parent, false);
      return new StationViewHolder(v);
    }
  }

  private class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView nameText;
    private Station stop;
    private Stop route;

    public StationViewHolder(View itemView) {
      super(itemView);
      nameText = (TextView) itemView.findViewById(R.id.resource_name_view);

      itemView.setOnClickListener(this);
    }

    public void bind(Station stop, Stop selectedRoute) {
      this.stop = stop;
      this.route = selectedRoute;
      String stopCode = stop.getStopCode();
      nameText.setText(stopCode);
    }

    /**
     * Finds the expanded station in the clicked route's lines (direction 0) or stops (direction
     * 1), counting the entries passed before it. Example: 5 lines without a match and a match at
     * index 2 of stops give direction 1 and 7; no match gives -1 with the count of both lists and
     * empty terminal names.
     */
    @Override
    public void onClick(View v) {
      int numStartStops = 0;
      int stopDirection = -1;

      Iterator iterator = stop.getLines().iterator();
      while (iterator.hasNext()) {
        Stop station = (Stop) iterator.next();
        if (station.getName().equals(route.getName())) {
          stopDirection = 0;
          break;
        }
        numStartStops++;
      }

      // Not found among the lines: look in the stops list
      if (stopDirection != 0) {
        iterator = stop.getStops().iterator();
        while (iterator.hasNext()) {
          Stop station = (Stop) iterator.next();
          if (station.getName().equals(route.getName())) {
            stopDirection = 1;
            break;
          }
          numStartStops++;
        }
      }

      String lastStopOutbound;
      String lastStopReturn;
      lastStopReturn = lastStopOutbound = "";

      // The two terminal names swap with the direction: direction 0 takes the city as outbound and
      // the district as return, direction 1 the reverse.
      if (stopDirection == 1) {
        lastStopOutbound = stop.getDistrict();
        lastStopReturn = stop.getCity();
      }
      if (stopDirection == 0) {
        lastStopOutbound = stop.getCity();
        lastStopReturn = stop.getDistrict();
      }

      Intent intent =
          RouteStationsActivity.buildIntentWithPosition(getActivity(), stop.getStationId(), stopDirection, stop.getStopCode(),
                                               lastStopOutbound, lastStopReturn, numStartStops);

      startActivity(intent);
    }
  }

  /**
   * Shows the rating layout under the thanks title; OK only lets the dialog close.
   */
  public void showAlert(String bodyText) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

    dialogBuilder.setView(R.layout.rating_dialog);

    dialogBuilder.setTitle(R.string.thanks);

    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    dialogBuilder.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_swap_directions:
        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.direction_swap), Toast.LENGTH_SHORT);
        toast.show();

        // The flipped direction is written back into the arguments so onResume and later reads see
        // it; the primary list stays hidden until showStations makes it visible.
        Bundle arguments = getArguments();
        int direction = (Integer) arguments.getSerializable("route_direction");
        String routeId = (String) getArguments().getSerializable("route_id");

        direction = direction == 0 ? 1 : 0;
        arguments.putSerializable("route_direction", Integer.valueOf(direction));
        this.direction = String.valueOf(direction);
        oppositeDirection = direction == 0 ? "1" : "0";
        primaryRecycler.setVisibility(View.GONE);
        new LoadStationsTask().execute(new String[]{routeId, String.valueOf(direction)});

        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The refresh loop ends at its next tick because the runnable does not repost while paused.
   */
  @Override
  public void onPause() {
    super.onPause();
    isResumed = false;
  }

  /**
   * Rereads the direction from the arguments, which a swap may have changed, and restarts
   * refreshing only after a pause that followed the first load; old callbacks are removed first so
   * two loops do not run at once. On the first resume isResumed is already true, and showStations
   * starts the loop.
   */
  @Override
  public void onResume() {
    super.onResume();
    Bundle arguments = getArguments();
    String routeId = (String) arguments.getSerializable("route_id");

    int direction = ((Integer) arguments.getSerializable("route_direction")).intValue();

    this.direction = String.valueOf(direction);

    if (this.direction.equals("0")) {
      oppositeDirection = "1";
    } else {
      oppositeDirection = "0";
    }
    if (!isResumed && !isFirstLoad) {
      if (refreshHandler != null && refreshRunnable != null) {
        refreshHandler.removeCallbacks(refreshRunnable);
      }
      schedulePeriodicRefresh(routeId, String.valueOf(direction));
    }
    isResumed = true;
  }
}
