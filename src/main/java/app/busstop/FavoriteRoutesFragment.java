/*
 * Shows live arrivals for the buses of one saved favorite and refreshes them on an 8-second timer
 * while the screen is in the foreground. onCreate reads the favorite id from the arguments and
 * starts LoadFavoriteTask, which loads the favorite from BusDataManager off the main thread and
 * then starts the refresh loop and sets the title. Each refresh runs LoadRoutesTask, which
 * resolves the favorite's stations on first use, fetches buses through BusApi, and filters and
 * computes arrivals per station. It then hands a list sorted by ETA to updateList. RouteAdapter
 * and RouteViewHolder bind that list, and tapping a row opens the map screen for that bus.
 */
package app.busstop;

import app.api.BusApi;
import app.api.BusDataManager;
import app.api.RouteCalculator;
import app.model.ArrivalInfo;
import app.model.BusRoute;
import app.model.RouteDetails;
import app.model.Station;
import app.model.Stop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hotaru.tashtrans.MapMainActivity;
import com.example.hotaru.tashtrans.NewFavoriteActivity;
import com.example.hotaru.tashtrans.R;
import com.example.hotaru.tashtrans.SessionActivity;
import com.example.hotaru.tashtrans.TimerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fields are written by the tasks' main-thread callbacks and by click handlers, and read when rows
 * are bound. setRetainInstance keeps them across configuration changes, so a recreated view can
 * show the last results at once.
 */
public class FavoriteRoutesFragment extends Fragment
{
  private RecyclerView recyclerView;
  private Button timerButton;
  private BusDataManager db;
  private ProgressBar progressBar;
  private TextView emptyView;
  private ImageView favoriteButton;

  /**
   * Rows currently on screen. showRoutes swaps in a new list on each load, and updateList wraps it
   * in a fresh adapter.
   */
  private List routes = new ArrayList();
  private List allRoutes = new ArrayList();
  /**
   * RouteDetails keyed by station id. They are filled only while the favorite's stops are first
   * resolved, then reused by every later refresh to compute arrivals.
   */
  private HashMap routeInfos = new HashMap();
  private boolean loaded = false;
  /**
   * Set to true once a load returns no arrivals. updateList then replaces the empty view's text
   * with the no-buses message.
   */
  private Boolean empty = Boolean.valueOf(false);
  private String favoriteId;
  private BusRoute favorite;
  /**
   * Number of stops parsed from the favorite. onPreExecute uses it as the progress bar's maximum.
   */
  private int routeCount = 0;
  /**
   * Task started by the refresh timer. It is cancelled before the timer starts the next one. Tasks
   * started from the menu or the show-all button are not stored here.
   */
  private AsyncTask loadTask;
  /**
   * False keeps only the first computed arrival per station, and true keeps them all. Only the
   * show-all button sets it, and it stays set for later refreshes.
   */
  private boolean showAll;
  private Button showAllButton;
  private Handler handler;
  private Runnable refreshTask;
  /**
   * True from onCreate/onResume until onPause. The refresh runnable stops rescheduling itself once
   * this is false.
   */
  private boolean active;

  /**
   * Stores the id in the arguments bundle under "favorite_id", which onCreate and onResume read
   * back.
   */
  public static FavoriteRoutesFragment newInstance(String paramString)
  {
    Bundle localBundle = new Bundle();
    localBundle.putSerializable("favorite_id", paramString);
    FavoriteRoutesFragment localFavoriteRoutesFragment = new FavoriteRoutesFragment();
    localFavoriteRoutesFragment.setArguments(localBundle);
    return localFavoriteRoutesFragment;
  }

  /**
   * Each call creates a new Handler, so onResume must remove the old runnable from the old handler
   * before a restart posts a new one.
   */
  private void startRefresh(BusRoute paramBusRoute)
  {
    this.handler = new Handler();
    this.refreshTask = new Runnable()
    {
      @Override
      public void run()
      {
        // When inactive, the runnable returns without posting itself again, which ends the loop
        // until onResume restarts it.
        if (FavoriteRoutesFragment.this.active)
        {
          // Cancelling the previous timer task first means its late result is dropped by the
          // isCancelled check in showRoutes.
          if (FavoriteRoutesFragment.this.loadTask != null)
            FavoriteRoutesFragment.this.loadTask.cancel(true);
          FavoriteRoutesFragment.this.loadTask = new FavoriteRoutesFragment.LoadRoutesTask().execute(new String[0]);
          // All three branches repost after 8000 ms, so the refresh interval is 8 seconds whatever
          // the favorite or location setting.
          if (FavoriteRoutesFragment.this.favorite.isFavorite())
            FavoriteRoutesFragment.this.handler.postDelayed(this, 8000L);
          else if (FavoriteRoutesFragment.this.db.isLocationEnabled())
            FavoriteRoutesFragment.this.handler.postDelayed(this, 8000L);
          else
            FavoriteRoutesFragment.this.handler.postDelayed(this, 8000L);
        }
      }
    };
    // The first load is posted at once instead of waiting out the first 8-second delay.
    this.handler.post(this.refreshTask);
  }

  /**
   * Called from task callbacks that may finish after the fragment is detached. Without the isAdded
   * guard, getResources would fail for lack of a context.
   */
  private void updateList()
  {
    if (isAdded())
    {
      if (this.routes.size() == 0)
      {
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        // Before any load has come back empty, the empty view keeps the text from its layout.
        if (this.empty.booleanValue())
          this.emptyView.setText(getResources().getString(R.string.no_buses));
      }
      else
      {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
      }

      // A new adapter is built on every call instead of notifying the old one.
      this.recyclerView.setAdapter(new RouteAdapter(this.routes));
    }
  }

  private void updateTitle()
  {
    // getActivity may be null when the favorite finishes loading after the fragment was detached.
    // In that case the title is skipped.
    AppCompatActivity localActivity = (AppCompatActivity)getActivity();
    ActionBar localActionBar = null;
    if (localActivity != null)
      localActionBar = localActivity.getSupportActionBar();
    String str;
    // A favorite with code 12 gets the title 12 wrapped in double quotes. A favorite without a
    // code gets the generic all-routes title.
    if (this.favorite.getCode() != null)
      str = "\"" + this.favorite.getCode() + "\"";
    else
      str = getResources().getString(R.string.all_routes_title);
    if (localActionBar != null)
      localActionBar.setTitle(str);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setHasOptionsMenu(true);
    // The instance is retained across rotation, so the fields and loaded favorite survive and
    // onCreate is not run again for the new view.
    setRetainInstance(true);
    this.db = BusDataManager.getInstance(getActivity());
    this.active = true;
    // The value returned here is not used.
    this.db.isNotifyEnabled();
    this.loaded = false;
    this.favoriteId = ((String)getArguments().getSerializable("favorite_id"));
    // loaded was just set to false, so every onCreate starts LoadFavoriteTask.
    if (!this.loaded)
      new LoadFavoriteTask().execute(new String[0]);
  }

  @Override
  public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
  {
    super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    paramMenuInflater.inflate(R.menu.menu_favorite_routes, paramMenu);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_favorite_routes, paramViewGroup, false);
    this.recyclerView = ((RecyclerView)localView.findViewById(R.id.favorite_recycler_view));
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    Spinner localSpinner = (Spinner)localView.findViewById(R.id.spinner_station);
    // The station spinner from the shared layout is hidden on this screen.
    localSpinner.setVisibility(View.GONE);
    this.emptyView = ((TextView)localView.findViewById(R.id.empty_view));
    this.showAllButton = ((Button)localView.findViewById(R.id.button_show_all));
    this.showAllButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        // This switches all later loads, including timer refreshes, to showing every arrival per
        // station.
        FavoriteRoutesFragment.this.showAll = true;
        new FavoriteRoutesFragment.LoadRoutesTask().execute(new String[0]);
        // Hides the list and shows the empty view until the new load's results call updateList.
        FavoriteRoutesFragment.this.recyclerView.setVisibility(View.GONE);
        FavoriteRoutesFragment.this.emptyView.setVisibility(View.VISIBLE);
        FavoriteRoutesFragment.this.showAllButton.setVisibility(View.GONE);
      }
    });
    this.timerButton = ((Button)localView.findViewById(R.id.button_timer));
    this.timerButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        Intent localIntent  = TimerActivity.createFavoriteIntent(FavoriteRoutesFragment.this.getActivity(),FavoriteRoutesFragment.this.favoriteId);
        FavoriteRoutesFragment.this.startActivity(localIntent);
      }
    });
    this.favoriteButton = ((ImageView)localView.findViewById(R.id.favorite_button));
    this.favoriteButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        Intent localIntent = NewFavoriteActivity.createFavoriteIntent(FavoriteRoutesFragment.this.getActivity(), true, FavoriteRoutesFragment.this.favoriteId);
        FavoriteRoutesFragment.this.startActivity(localIntent);
      }
    });
    this.progressBar = ((ProgressBar)localView.findViewById(R.id.progress_bar));
    // Starts hidden. onPreExecute makes it visible and determinate for each load.
    this.progressBar.setIndeterminate(true);
    this.progressBar.setVisibility(View.INVISIBLE);
    // Repopulates the new view from the retained routes list after a configuration change.
    updateList();
    Toast localToast;
    if (this.loaded)
    {
      localToast = Toast.makeText(getContext(), "К сожалению в данный момент приложение работает в режиме ограниченной функциональности, в данный момент избранное недоступно, пожалуйста, попробуйте позже", Toast.LENGTH_LONG);
      localToast.show();
    }
    return localView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();

    boolean bool;

    // Each handled item returns true to consume the selection. Other ids go to the superclass.
    switch(i)
    {
    default:
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;

    case R.id.menu_item_refresh:
      Toast.makeText(getContext(),getResources().getString(R.string.refreshing),Toast.LENGTH_SHORT).show();
      // This manual refresh runs alongside the timer's task and is not cancelled by it.
      new LoadRoutesTask().execute(new String[0]);
      this.recyclerView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.VISIBLE);
      bool = true;
      break;
    case R.id.menu_item_history:
      startActivity(SessionActivity.createIntent(getActivity()));
      bool = true;
      break;
    case R.id.menu_item_favorite_map:
      startActivity(NewFavoriteActivity.createFavoriteIntent(getActivity(), true, this.favoriteId));
      bool = true;
      break;
    }
    return bool;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // The pending refresh runnable still fires once, sees this flag and stops rescheduling.
    this.active = false;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Re-reads the id so it matches the current arguments.
    this.favoriteId = ((String)getArguments().getSerializable("favorite_id"));
    // This is true only when resuming after onPause. On the first resume, onCreate has already set
    // active and started loading.
    if (!this.active)
    {
      // Removes any still-pending run of the old loop so the restarted loop does not run alongside
      // it.
      if ((this.handler != null) && (this.refreshTask != null))
        this.handler.removeCallbacks(this.refreshTask);
      // LoadFavoriteTask ends by calling startRefresh, which starts a new refresh loop with a new
      // handler.
      if (!this.loaded)
        new LoadFavoriteTask().execute(new String[0]);
    }
    this.active = true;
  }

  private class LoadFavoriteTask extends AsyncTask<String, Integer, BusRoute>
  {
    private LoadFavoriteTask()
    {
    }

    protected BusRoute loadFavorite(String[] paramArrayOfString)
    {
      int i = paramArrayOfString.length;
      // Runs on a background thread. The fetched favorite is stored on the fragment and read by
      // the refresh tasks and row binding.
      FavoriteRoutesFragment.this.favorite = FavoriteRoutesFragment.this.db.getFavorite(FavoriteRoutesFragment.this.favoriteId);
      // The parsed stop count sets the progress bar's maximum for each later route load.
      FavoriteRoutesFragment.this.routeCount = FavoriteRoutesFragment.this.favorite.parseStops().size();
      return FavoriteRoutesFragment.this.favorite;
    }

    protected void onFavoriteLoaded(BusRoute paramBusRoute)
    {
      // Runs on the main thread after favorite is set. Both calls read favorite, so they must not
      // run before this task finishes.
      FavoriteRoutesFragment.this.startRefresh(paramBusRoute);
      FavoriteRoutesFragment.this.updateTitle();
    }

    @Override
    protected BusRoute doInBackground(String... paramArrayOfString)
    {
      return loadFavorite(paramArrayOfString);
    }

    @Override
    protected void onPostExecute(BusRoute paramBusRoute)
    {
      onFavoriteLoaded(paramBusRoute);
    }
  }

  private class LoadRoutesTask extends AsyncTask<String, Integer, List<ArrivalInfo>>
  {
    private LoadRoutesTask()
    {
    }

    protected List<ArrivalInfo> loadRoutes(String[] paramArrayOfString)
    {
      // Arguments are passed as an empty array by every caller in this class, so this branch is
      // skipped.
      if (paramArrayOfString.length != 0)
      {
        String str1 = paramArrayOfString[0];
        String str2 = paramArrayOfString[1];
      }

      // Stations are resolved and their details built only while the favorite has no stops set.
      // Once setStops runs, later refreshes skip this block and reuse routeInfos.
      if (FavoriteRoutesFragment.this.favorite.getStops() == null)
      {
        List parsedStops = FavoriteRoutesFragment.this.favorite.parseStops();
        ArrayList resolvedRoutes = new ArrayList();
        Iterator parsedIterator = parsedStops.iterator();
        while (parsedIterator.hasNext())
        {
          Station localStop = (Station)parsedIterator.next();
          // Stations that resolveRoute returns null for are left out of the favorite's stops.
          Station resolvedRoute = FavoriteRoutesFragment.this.db.resolveRoute(localStop);
          if (resolvedRoute != null)
            resolvedRoutes.add(resolvedRoute);
        }
        FavoriteRoutesFragment.this.favorite.setStops(resolvedRoutes);
        Iterator routeIterator = FavoriteRoutesFragment.this.favorite.getStops().iterator();
        while (routeIterator.hasNext())
        {
          Station savedRoute = (Station)routeIterator.next();
          // Each stored station is resolved again before its details are built. A null result
          // skips that station, so it gets no routeInfos entry.
          Station route = FavoriteRoutesFragment.this.db.resolveRoute(savedRoute);
          if (route != null)
          {
            RouteDetails localRouteDetails = BusApi.buildRouteDetails(route);
            FavoriteRoutesFragment.this.db.isLocationEnabled();
            localRouteDetails.setTitle(route.getStationId());
            ArrayList allStops = new ArrayList();
            // containsStation decides which getStations query result becomes the lines and which
            // the stops. The else branch swaps the two argument values.
            if (FavoriteRoutesFragment.this.db.containsStation(route.getStationId(), FavoriteRoutesFragment.this.favorite.getTitle()))
            {
              route.setLines(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "0"));
              route.setStops(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "1"));
              // Transfers hold the lines followed by the stops, in their order before sorting.
              allStops.addAll(route.getLines());
              allStops.addAll(route.getStops());
              localRouteDetails.setSchedules(route.getLines());
              localRouteDetails.setNotices(route.getStops());
            }
            else
            {
              route.setLines(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "1"));
              route.setStops(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "0"));
              allStops.addAll(route.getLines());
              allStops.addAll(route.getStops());
              localRouteDetails.setSchedules(route.getLines());
              localRouteDetails.setNotices(route.getStops());
            }
            // Sorts ascending by distance. Distances 3.2, 0.5 and 1.0 become 0.5, 1.0, 3.2. Equal
            // distances compare as 0, and Collections.sort is stable, so their order is kept.
            Collections.sort(localRouteDetails.getSchedules(), new Comparator<Stop>()
            {
              public int compareDistance(Stop stop1, Stop stop2)
              {
                Double distance1 = Double.valueOf(stop1.getDistance());
                Double distance2 = Double.valueOf(stop2.getDistance());
                int i;
                if (distance1.doubleValue() < distance2.doubleValue())
                  i = -1;
                else if (distance1.doubleValue() > distance2.doubleValue())
                  i = 1;
                else
                  i = 0;
                return i;
              }

              @Override
              public int compare(Stop stop1, Stop stop2)
              {
                return compareDistance(stop1, stop2);
              }
            });
            // Same ascending-distance order applied to the notices list.
            Collections.sort(localRouteDetails.getNotices(), new Comparator<Stop>()
            {
              public int compareDistance(Stop stop1, Stop stop2)
              {
                Double distance1 = Double.valueOf(stop1.getDistance());
                Double distance2 = Double.valueOf(stop2.getDistance());
                int i;
                if (distance1.doubleValue() < distance2.doubleValue())
                  i = -1;
                else if (distance1.doubleValue() > distance2.doubleValue())
                  i = 1;
                else
                  i = 0;
                return i;
              }

              @Override
              public int compare(Stop stop1, Stop stop2)
              {
                return compareDistance(stop1, stop2);
              }
            });
            localRouteDetails.setTransfers(allStops);
            FavoriteRoutesFragment.this.routeInfos.put(route.getStationId(), localRouteDetails);
            // The same containsStation test is repeated to reset the station's lines and stops and
            // to record it as visited. That flag later chooses the direction value passed to
            // computeArrivals.
            if (FavoriteRoutesFragment.this.db.containsStation(route.getStationId(), FavoriteRoutesFragment.this.favorite.getTitle()))
            {
              route.setLines(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "0"));
              route.setStops(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "1"));
              route.setVisited(true);
            }
            else
            {
              route.setLines(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "1"));
              route.setStops(FavoriteRoutesFragment.this.db.getStations(route.getStationId(), "0"));
              route.setVisited(false);
            }
          }
        }
      }

      // Collects every station id so a single fetchBusesInfo call covers all stations of the
      // favorite.
      ArrayList routeIds = new ArrayList();
      Iterator idIterator = FavoriteRoutesFragment.this.favorite.getStops().iterator();
      while (idIterator.hasNext())
      {
        Station savedRoute = (Station)idIterator.next();
        routeIds.add(savedRoute.getStationId());
      }

      String sessionId = FavoriteRoutesFragment.this.db.getSessionId();
      boolean bool = FavoriteRoutesFragment.this.db.isLocationEnabled();
      // The session id, location setting and sort setting are all read from BusDataManager at the
      // moment of this fetch.
      List buses = new BusApi(sessionId, bool).fetchBusesInfo(routeIds, FavoriteRoutesFragment.this.db.isSortEnabled());
      ArrayList results = new ArrayList();
      int i = 0;
      Iterator routeIterator = FavoriteRoutesFragment.this.favorite.getStops().iterator();
      while (routeIterator.hasNext())
      {
        Station route = (Station)routeIterator.next();
        // Scans the whole bus list once per station and keeps a bus when its time label equals the
        // station id.
        List routeArrivals = new ArrayList();
        Iterator busIterator = buses.iterator();
        while (busIterator.hasNext())
        {
          ArrivalInfo bus = (ArrivalInfo)busIterator.next();
          if (bus.getTimeLabel().equals(route.getStationId()))
            routeArrivals.add(bus);
        }
        // Progress counts stations handled. With three stops it publishes 1, 2 and 3 against a
        // maximum of routeCount.
        i++;
        Integer[] progress = new Integer[1];
        progress[0] = Integer.valueOf(i);
        publishProgress(progress);
        // A visited station passes "0" to computeArrivals, and any other station passes "1".
        Object direction = "1";
        if (route.isVisited())
          direction = "0";
        RouteDetails details = (RouteDetails)FavoriteRoutesFragment.this.routeInfos.get(route.getStationId());
        // Stations without a routeInfos entry keep their raw filtered arrivals.
        if (details != null)
          routeArrivals = RouteCalculator.computeArrivals(routeArrivals, details.getPlatforms(), details.getStops(), FavoriteRoutesFragment.this.favorite.getTitle(), details.getSchedules(), details.getNotices(), (String)direction);
        if (!FavoriteRoutesFragment.this.showAll)
        {
          if (routeArrivals.size() != 0)
          {
            // Only the first entry of the station's arrival list is kept, in whatever order that
            // list has.
            ArrivalInfo nearest = (ArrivalInfo)routeArrivals.get(0);
            // The plate field is overwritten with the station's stop code. RouteViewHolder.bind
            // matches it against the favorite's stops to find the station id, and the row's number
            // view shows it.
            nearest.setPlate(route.getStopCode());
            results.add(nearest);
          }
        }
        else
          for (Iterator arrivalIterator = routeArrivals.iterator(); arrivalIterator.hasNext(); )
          {
            ArrivalInfo localArrivalInfo = (ArrivalInfo)arrivalIterator.next();
            localArrivalInfo.setPlate(route.getStopCode());
            results.add(localArrivalInfo);
          }
      }
      return results;
    }

    protected void showRoutes(List<ArrivalInfo> paramList)
    {
      // A cancelled timer task leaves the list as it is.
      if (this.isCancelled()) return;
      // A new list is built so the adapter currently on screen keeps its own list until updateList
      // replaces it.
      FavoriteRoutesFragment.this.routes = new ArrayList();

      // Sorts ascending by ETA across all stations. ETAs 7.5, 1.0 and 3.0 become 1.0, 3.0, 7.5.
      Collections.sort(paramList, new Comparator<ArrivalInfo>() {
          public int compareEta(ArrivalInfo arrival1, ArrivalInfo arrival2)
          {
            Double eta1 = new Double(arrival1.getEta().doubleValue());
            Double eta2 = new Double(arrival2.getEta().doubleValue());
            int i;
            if (eta1.doubleValue() > eta2.doubleValue())
              i = 1;
            else if (eta1.doubleValue() < eta2.doubleValue())
              i = -1;
            else
              i = 0;
            return i;
          }

          @Override
          public int compare(ArrivalInfo arrival1, ArrivalInfo arrival2)
          {
            return compareEta(arrival1, arrival2);
          }
        });
      // progressBar is null until onCreateView runs, so the task can finish before the view
      // exists.
      if (FavoriteRoutesFragment.this.progressBar != null)
        FavoriteRoutesFragment.this.progressBar.setVisibility(View.INVISIBLE);
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        ArrivalInfo localArrivalInfo = (ArrivalInfo)localIterator.next();
        FavoriteRoutesFragment.this.routes.add(localArrivalInfo);
      }
      // Once set, empty is not set back to false anywhere in this class.
      if (FavoriteRoutesFragment.this.routes.size() == 0)
        FavoriteRoutesFragment.this.empty = Boolean.valueOf(true);
      FavoriteRoutesFragment.this.updateList();
    }

    public void updateProgress(Integer[] paramArrayOfInteger)
    {
      // Called through onProgressUpdate on the main thread with the station count published by
      // loadRoutes.
      int i = paramArrayOfInteger[0];
      FavoriteRoutesFragment.this.progressBar.setProgress(i);
    }

    @Override
    protected List<ArrivalInfo> doInBackground(String... paramArrayOfString)
    {
      return loadRoutes(paramArrayOfString);
    }

    @Override
    protected void onPostExecute(List<ArrivalInfo> paramList)
    {
      showRoutes(paramList);
    }

    @Override
    protected void onPreExecute()
    {
      // Switches the bar from its indeterminate start to a determinate 0..routeCount range for
      // this load.
      if (FavoriteRoutesFragment.this.progressBar != null)
      {
        FavoriteRoutesFragment.this.progressBar.setVisibility(View.VISIBLE);
        FavoriteRoutesFragment.this.progressBar.setIndeterminate(false);
        FavoriteRoutesFragment.this.progressBar.setMax(FavoriteRoutesFragment.this.routeCount);
        FavoriteRoutesFragment.this.progressBar.setProgress(0);
      }
    }

    @Override
    public void onProgressUpdate(Integer... paramArrayOfInteger)
    {
      updateProgress(paramArrayOfInteger);
    }
  }

  /**
   * Holds one list row and opens the map for its bus when tapped. The row's stop, route and trip
   * values are filled in bind.
   */
  private class RouteViewHolder extends RecyclerView.ViewHolder
  implements View.OnClickListener
  {
    private ArrivalInfo trip;
    private TextView nameView;
    private TextView lineView;
    private TextView priceView;
    private TextView distanceView;
    private TextView numberView;
    private TextView statusView;
    private ImageView iconView;
    private ImageView typeIconView;
    private ImageView acView;
    private View itemView;
    private CardView cardView;
    private View badgeView;
    private String routeId;
    private String stopId;

    public RouteViewHolder(View paramView)
    {
      super(paramView);
      this.itemView = paramView;
      // The holder itself handles clicks on the whole row.
      paramView.setOnClickListener(this);
      this.distanceView = ((TextView)paramView.findViewById(R.id.bus_distance));
      // The view with id bus_speed receives formatSpeed in bind.
      this.nameView = ((TextView)paramView.findViewById(R.id.bus_speed));
      this.statusView = ((TextView)paramView.findViewById(R.id.bus_status));
      this.lineView = ((TextView)paramView.findViewById(R.id.bus_line));
      this.priceView = ((TextView)paramView.findViewById(R.id.bus_eta));
      this.numberView = ((TextView)paramView.findViewById(R.id.bus_number));
      this.iconView = ((ImageView)paramView.findViewById(R.id.bus_icon));
      this.typeIconView = ((ImageView)paramView.findViewById(R.id.bus_type_icon));
      this.cardView = ((CardView)paramView.findViewById(R.id.bus_card));
      this.badgeView = paramView.findViewById(R.id.bus_badge);
      this.acView = ((ImageView)paramView.findViewById(R.id.bus_ac));
    }

    public void bind(ArrivalInfo paramArrivalInfo)
    {
      // A null arrival leaves the row showing whatever it was last bound with.
      if (paramArrivalInfo == null)
          return;

      this.trip = paramArrivalInfo;

      Double.valueOf(paramArrivalInfo.getLimit());
      // Finds the favorite station whose stop code equals the plate set in loadRoutes. That
      // station's id is passed to the map screen on click.
      Iterator localIterator = FavoriteRoutesFragment.this.favorite.getStops().iterator();
      while (localIterator.hasNext())
      {
        Station localStop = (Station)localIterator.next();
        if (this.trip.getPlate().equals(localStop.getStopCode()))
        {
          this.stopId = localStop.getStationId();
          break;
        }
      }

      paramArrivalInfo.getRank();
      new Station();

      Double eta = paramArrivalInfo.getEta();

      this.priceView.setText(ArrivalInfo.formatEta(eta));

      // Card color from ETA: 1.5 is green, 5 is yellow, and 8 or more is red.
      if (eta.doubleValue() < 2.0D)
        this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.greenColor));
      else
        if (eta.doubleValue() < 8.0D){
          this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.yellowColor));
        }
        else {
          this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.redColor));
        }

      // An active arrival overrides the ETA color with the accent color.
      if (paramArrivalInfo.isActive())
        this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.colorAccent));

      String distanceText = paramArrivalInfo.formatDistanceTrimmed(String.valueOf(eta));

      // When the formatted distance equals the zero-metre text, the standing label is shown.
      // Otherwise the prefix string is followed by the formatted distance.
      if (distanceText.equals("0 м"))
        this.distanceView.setText(FavoriteRoutesFragment.this.getResources().getString(R.string.standing));
      else
        this.distanceView.setText(FavoriteRoutesFragment.this.getResources().getString(R.string.prefix) + paramArrivalInfo.formatDistanceTrimmed(String.valueOf(eta)));

      // The badge shows only for arrivals whose isElectro is true.
      if (paramArrivalInfo.isElectro()){
          this.badgeView.setVisibility(View.VISIBLE);
      }else {
        this.badgeView.setVisibility(View.GONE);
      }
      this.nameView.setText(paramArrivalInfo.formatSpeed());
      this.nameView.setText(this.trip.formatSpeed());
      // The placeholder status is replaced a few lines below by getStatus.
      this.statusView.setText(FavoriteRoutesFragment.this.getResources().getString(R.string.bus_status_unknown));

      // When BusDataManager knows a station code for the direction, the line reads "code |
      // direction". Otherwise it shows the direction alone.
      if (FavoriteRoutesFragment.this.db.stationCodes.containsKey(paramArrivalInfo.getDirection()))
      {
        String stationCode = (String)FavoriteRoutesFragment.this.db.stationCodes.get(paramArrivalInfo.getDirection());
        this.lineView.setText(stationCode + " | " + paramArrivalInfo.getDirection());
      }
      else
      {
        this.lineView.setText(paramArrivalInfo.getDirection());
      }

      this.iconView.setImageResource(paramArrivalInfo.getModelIcon());
      this.statusView.setText(paramArrivalInfo.getStatus());
      this.typeIconView.setImageResource(paramArrivalInfo.getSelectionIcon());

      this.iconView.setContentDescription(this.trip.getModel());
      this.numberView.setText(paramArrivalInfo.getPlate());

      // The air-conditioning icon gets a tap listener that shows a short toast. The listener is
      // set again on every bind.
      if (this.acView != null)
          this.acView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View paramAnonymousView){
              Toast localToast = Toast.makeText(FavoriteRoutesFragment.this.getContext(),"Автобус оборудован кондиционером",Toast.LENGTH_SHORT);
              localToast.show();
            }
          });

      if ((paramArrivalInfo.getDirection()!= null) && (paramArrivalInfo.getDirection().split("\\|").length > 0))
        paramArrivalInfo.getDirection().split("\\|")[0].trim();

      // Capacity 1 shows the air-conditioning icon. Any other value hides it.
      if (paramArrivalInfo.getCapacity().intValue() == 1)
        this.acView.setVisibility(View.VISIBLE);
      else {
        this.acView.setVisibility(View.GONE);
      }

      this.typeIconView.setContentDescription(FavoriteRoutesFragment.this.getResources().getString(R.string.bus_direction_desc));

      // Tapping the bus icon shows the model of the arrival last bound to this holder.
      this.iconView.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View paramAnonymousView){
          Toast localToast = Toast.makeText(FavoriteRoutesFragment.this.getContext(),RouteViewHolder.this.trip.getModel(),Toast.LENGTH_SHORT);
          localToast.show();
        }
      });
    }

    @Override
    public void onClick(View paramView)
    {
      // Opens the map screen with the matched station id, the favorite's title and this trip's
      // code, destination and stop name.
      Intent localIntent = MapMainActivity.createIntent(FavoriteRoutesFragment.this.getActivity(), this.stopId, FavoriteRoutesFragment.this.favorite.getTitle(), this.routeId, this.trip.getCode(), this.trip.getDestination(), this.trip.getStopName());
      FavoriteRoutesFragment.this.startActivity(localIntent);
    }
  }

  /**
   * Wraps one list of arrivals. updateList creates a new adapter each time the rows change.
   */
  private class RouteAdapter extends RecyclerView.Adapter
  {
    private List items;

    public RouteAdapter(List paramList)
    {
      // Keeps the list reference it was given, and getItemCount reads its size directly.
      this.items = paramList;
    }

    @Override
    public int getItemCount()
    {
      return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
    {
      bindItem((FavoriteRoutesFragment.RouteViewHolder)paramViewHolder, paramInt);
    }

    public void bindItem(FavoriteRoutesFragment.RouteViewHolder paramRouteViewHolder, int paramInt)
    {
      // Items are fetched by position and bound one per row.
      ArrivalInfo localArrivalInfo = (ArrivalInfo)this.items.get(paramInt);
      paramRouteViewHolder.bind(localArrivalInfo);
    }

    @Override
    public FavoriteRoutesFragment.RouteViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
      LayoutInflater localLayoutInflater = LayoutInflater.from(FavoriteRoutesFragment.this.getActivity());
      // Inflates against the parent for layout parameters but does not attach, since RecyclerView
      // adds the row itself.
      View localView = localLayoutInflater.inflate(R.layout.list_item_favorite_bus, paramViewGroup, false);
      return new FavoriteRoutesFragment.RouteViewHolder(localView);
    }
  }
}
