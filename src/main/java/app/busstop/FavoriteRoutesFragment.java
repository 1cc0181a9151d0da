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

public class FavoriteRoutesFragment extends Fragment
{
  private RecyclerView recyclerView;
  private Button timerButton;
  private BusDataManager db;
  private ProgressBar progressBar;
  private TextView emptyView;
  private ImageView favoriteButton;

  private List routes = new ArrayList();
  private List allRoutes = new ArrayList();
  private HashMap routeInfos = new HashMap();
  private boolean loaded = false;
  private Boolean empty = Boolean.valueOf(false);
  private String favoriteId;
  private BusRoute favorite;
  private int routeCount = 0;
  private AsyncTask loadTask;
  private boolean showAll;
  private Button showAllButton;
  private Handler handler;
  private Runnable refreshTask;
  private boolean active;

  public static FavoriteRoutesFragment newInstance(String paramString)
  {
    Bundle localBundle = new Bundle();
    localBundle.putSerializable("favorite_id", paramString);
    FavoriteRoutesFragment localFavoriteRoutesFragment = new FavoriteRoutesFragment();
    localFavoriteRoutesFragment.setArguments(localBundle);
    return localFavoriteRoutesFragment;
  }

  private void startRefresh(BusRoute paramBusRoute)
  {
    this.handler = new Handler();
    this.refreshTask = new Runnable()
    {
      @Override
      public void run()
      {
        if (FavoriteRoutesFragment.this.active)
        {
          if (FavoriteRoutesFragment.this.loadTask != null)
            FavoriteRoutesFragment.this.loadTask.cancel(true);
          FavoriteRoutesFragment.this.loadTask = new FavoriteRoutesFragment.LoadRoutesTask().execute(new String[0]);
          if (FavoriteRoutesFragment.this.favorite.isFavorite())
            FavoriteRoutesFragment.this.handler.postDelayed(this, 8000L);
          else if (FavoriteRoutesFragment.this.db.isLocationEnabled())
            FavoriteRoutesFragment.this.handler.postDelayed(this, 8000L);
          else
            FavoriteRoutesFragment.this.handler.postDelayed(this, 8000L);
        }
      }
    };
    this.handler.post(this.refreshTask);
  }

  private void updateList()
  {
    if (isAdded())
    {
      if (this.routes.size() == 0)
      {
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        if (this.empty.booleanValue())
          this.emptyView.setText(getResources().getString(R.string.no_buses));
      }
      else
      {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
      }

      this.recyclerView.setAdapter(new RouteAdapter(this.routes));
    }
  }

  private void updateTitle()
  {
    AppCompatActivity localActivity = (AppCompatActivity)getActivity();
    ActionBar localActionBar = null;
    if (localActivity != null)
      localActionBar = localActivity.getSupportActionBar();
    String str;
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
    setRetainInstance(true);
    this.db = BusDataManager.getInstance(getActivity());
    this.active = true;
    this.db.isNotifyEnabled();
    this.loaded = false;
    this.favoriteId = ((String)getArguments().getSerializable("favorite_id"));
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
    localSpinner.setVisibility(View.GONE);
    this.emptyView = ((TextView)localView.findViewById(R.id.empty_view));
    this.showAllButton = ((Button)localView.findViewById(R.id.button_show_all));
    this.showAllButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        FavoriteRoutesFragment.this.showAll = true;
        new FavoriteRoutesFragment.LoadRoutesTask().execute(new String[0]);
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
    this.progressBar.setIndeterminate(true);
    this.progressBar.setVisibility(View.INVISIBLE);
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

    switch(i)
    {
    default:
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;

    case R.id.menu_item_refresh:
      Toast.makeText(getContext(),getResources().getString(R.string.refreshing),Toast.LENGTH_SHORT).show();
      new LoadRoutesTask().execute(new String[0]);
      this.recyclerView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.VISIBLE);
      bool = true;
      break;
    case R.id.menu_item_history:
      Intent localIntent2 = SessionActivity.createIntent(getActivity());
      startActivity(localIntent2);
      bool = true;
      break;
    case R.id.menu_item_favorite_map:
      Intent localIntent1 = NewFavoriteActivity.createFavoriteIntent(getActivity(), true, this.favoriteId);
      startActivity(localIntent1);
      bool = true;
      break;
    }
    return bool;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    this.active = false;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.favoriteId = ((String)getArguments().getSerializable("favorite_id"));
    if (!this.active)
    {
      if ((this.handler != null) && (this.refreshTask != null))
        this.handler.removeCallbacks(this.refreshTask);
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
      FavoriteRoutesFragment.this.favorite = FavoriteRoutesFragment.this.db.getFavorite(FavoriteRoutesFragment.this.favoriteId);
      FavoriteRoutesFragment.this.routeCount = FavoriteRoutesFragment.this.favorite.parseStops().size();
      return FavoriteRoutesFragment.this.favorite;
    }

    protected void onFavoriteLoaded(BusRoute paramBusRoute)
    {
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
      if (paramArrayOfString.length != 0)
      {
        String str1 = paramArrayOfString[0];
        String str2 = paramArrayOfString[1];
      }

      if (FavoriteRoutesFragment.this.favorite.getStops() == null)
      {
        List localArrayList5 = FavoriteRoutesFragment.this.favorite.parseStops();
        ArrayList localArrayList6 = new ArrayList();
        Iterator localIterator1 = localArrayList5.iterator();
        while (localIterator1.hasNext())
        {
          Station localStop = (Station)localIterator1.next();
          Station localStop1 = FavoriteRoutesFragment.this.db.resolveRoute(localStop);
          if (localStop1 != null)
            localArrayList6.add(localStop1);
        }
        FavoriteRoutesFragment.this.favorite.setStops(localArrayList6);
        Iterator localIterator2 = FavoriteRoutesFragment.this.favorite.getStops().iterator();
        while (localIterator2.hasNext())
        {
          Station localStop2 = (Station)localIterator2.next();
          Station localStop3 = FavoriteRoutesFragment.this.db.resolveRoute(localStop2);
          if (localStop3 != null)
          {
            RouteDetails localRouteDetails = BusApi.buildRouteDetails(localStop3);
            FavoriteRoutesFragment.this.db.isLocationEnabled();
            localRouteDetails.setTitle(localStop3.getStationId());
            ArrayList localArrayList9 = new ArrayList();
            if (FavoriteRoutesFragment.this.db.containsStation(localStop3.getStationId(), FavoriteRoutesFragment.this.favorite.getTitle()))
            {
              localStop3.setLines(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "0"));
              localStop3.setStops(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "1"));
              localArrayList9.addAll(localStop3.getLines());
              localArrayList9.addAll(localStop3.getStops());
              localRouteDetails.setSchedules(localStop3.getLines());
              localRouteDetails.setNotices(localStop3.getStops());
            }
            else
            {
              localStop3.setLines(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "1"));
              localStop3.setStops(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "0"));
              localArrayList9.addAll(localStop3.getLines());
              localArrayList9.addAll(localStop3.getStops());
              localRouteDetails.setSchedules(localStop3.getLines());
              localRouteDetails.setNotices(localStop3.getStops());
            }
            Collections.sort(localRouteDetails.getSchedules(), new Comparator<Stop>()
            {
              public int compareDistance(Stop paramAnonymousStation1, Stop paramAnonymousStation2)
              {
                Double localDouble1 = Double.valueOf(paramAnonymousStation1.getDistance());
                Double localDouble2 = Double.valueOf(paramAnonymousStation2.getDistance());
                int i;
                if (localDouble1.doubleValue() < localDouble2.doubleValue())
                  i = -1;
                else if (localDouble1.doubleValue() > localDouble2.doubleValue())
                  i = 1;
                else
                  i = 0;
                return i;
              }

              @Override
              public int compare(Stop paramAnonymousStation1, Stop paramAnonymousStation2)
              {
                return compareDistance(paramAnonymousStation1, paramAnonymousStation2);
              }
            });
            Collections.sort(localRouteDetails.getNotices(), new Comparator<Stop>()
            {
              public int compareDistance(Stop paramAnonymousStation1, Stop paramAnonymousStation2)
              {
                Double localDouble1 = Double.valueOf(paramAnonymousStation1.getDistance());
                Double localDouble2 = Double.valueOf(paramAnonymousStation2.getDistance());
                int i;
                if (localDouble1.doubleValue() < localDouble2.doubleValue())
                  i = -1;
                else if (localDouble1.doubleValue() > localDouble2.doubleValue())
                  i = 1;
                else
                  i = 0;
                return i;
              }

              @Override
              public int compare(Stop paramAnonymousStation1, Stop paramAnonymousStation2)
              {
                return compareDistance(paramAnonymousStation1, paramAnonymousStation2);
              }
            });
            localRouteDetails.setTransfers(localArrayList9);
            FavoriteRoutesFragment.this.routeInfos.put(localStop3.getStationId(), localRouteDetails);
            if (FavoriteRoutesFragment.this.db.containsStation(localStop3.getStationId(), FavoriteRoutesFragment.this.favorite.getTitle()))
            {
              localStop3.setLines(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "0"));
              localStop3.setStops(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "1"));
              localStop3.setVisited(true);
            }
            else
            {
              localStop3.setLines(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "1"));
              localStop3.setStops(FavoriteRoutesFragment.this.db.getStations(localStop3.getStationId(), "0"));
              localStop3.setVisited(false);
            }
          }
        }
      }

      ArrayList localArrayList1 = new ArrayList();
      Iterator localIterator3 = FavoriteRoutesFragment.this.favorite.getStops().iterator();
      while (localIterator3.hasNext())
      {
        Station localStop4 = (Station)localIterator3.next();
        localArrayList1.add(localStop4.getStationId());
      }

      String str3 = FavoriteRoutesFragment.this.db.getSessionId();
      boolean bool = FavoriteRoutesFragment.this.db.isLocationEnabled();
      List localArrayList4 = new BusApi(str3, bool).fetchBusesInfo(localArrayList1, FavoriteRoutesFragment.this.db.isSortEnabled());
      ArrayList localArrayList3 = new ArrayList();
      int i = 0;
      Iterator localIterator4 = FavoriteRoutesFragment.this.favorite.getStops().iterator();
      while (localIterator4.hasNext())
      {
        Station localStop5 = (Station)localIterator4.next();
        List localArrayList2 = new ArrayList();
        Iterator localIterator5 = localArrayList4.iterator();
        while (localIterator5.hasNext())
        {
          ArrivalInfo localArrivalInfo2 = (ArrivalInfo)localIterator5.next();
          if (localArrivalInfo2.getTimeLabel().equals(localStop5.getStationId()))
            localArrayList2.add(localArrivalInfo2);
        }
        i++;
        Integer[] arrayOfInteger4 = new Integer[1];
        arrayOfInteger4[0] = Integer.valueOf(i);
        publishProgress(arrayOfInteger4);
        Object localObject3 = "1";
        if (localStop5.isVisited())
          localObject3 = "0";
        RouteDetails localRouteDetails1 = (RouteDetails)FavoriteRoutesFragment.this.routeInfos.get(localStop5.getStationId());
        if (localRouteDetails1 != null)
          localArrayList2 = RouteCalculator.computeArrivals(localArrayList2, localRouteDetails1.getPlatforms(), localRouteDetails1.getStops(), FavoriteRoutesFragment.this.favorite.getTitle(), localRouteDetails1.getSchedules(), localRouteDetails1.getNotices(), (String)localObject3);
        if (!FavoriteRoutesFragment.this.showAll)
        {
          if (localArrayList2.size() != 0)
          {
            ArrivalInfo localArrivalInfo3 = (ArrivalInfo)localArrayList2.get(0);
            localArrivalInfo3.setPlate(localStop5.getStopCode());
            localArrayList3.add(localArrivalInfo3);
          }
        }
        else
          for (Iterator localIterator6 = localArrayList2.iterator(); localIterator6.hasNext(); )
          {
            ArrivalInfo localArrivalInfo = (ArrivalInfo)localIterator6.next();
            localArrivalInfo.setPlate(localStop5.getStopCode());
            localArrayList3.add(localArrivalInfo);
          }
      }
      return localArrayList3;
    }

    protected void showRoutes(List<ArrivalInfo> paramList)
    {
      if (this.isCancelled()) return;
      FavoriteRoutesFragment.this.routes = new ArrayList();

      Collections.sort(paramList, new Comparator<ArrivalInfo>() {
          public int compareEta(ArrivalInfo paramAnonymousArrivalInfo1, ArrivalInfo paramAnonymousArrivalInfo2)
          {
            Double localDouble1 = new Double(paramAnonymousArrivalInfo1.getEta().doubleValue());
            Double localDouble2 = new Double(paramAnonymousArrivalInfo2.getEta().doubleValue());
            int i;
            if (localDouble1.doubleValue() > localDouble2.doubleValue())
              i = 1;
            else if (localDouble1.doubleValue() < localDouble2.doubleValue())
              i = -1;
            else
              i = 0;
            return i;
          }

          @Override
          public int compare(ArrivalInfo paramAnonymousArrivalInfo1, ArrivalInfo paramAnonymousArrivalInfo2)
          {
            return compareEta(paramAnonymousArrivalInfo1, paramAnonymousArrivalInfo2);
          }
        });
      if (FavoriteRoutesFragment.this.progressBar != null)
        FavoriteRoutesFragment.this.progressBar.setVisibility(View.INVISIBLE);
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        ArrivalInfo localArrivalInfo = (ArrivalInfo)localIterator.next();
        FavoriteRoutesFragment.this.routes.add(localArrivalInfo);
      }
      if (FavoriteRoutesFragment.this.routes.size() == 0)
        FavoriteRoutesFragment.this.empty = Boolean.valueOf(true);
      FavoriteRoutesFragment.this.updateList();
    }

    public void updateProgress(Integer[] paramArrayOfInteger)
    {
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
      paramView.setOnClickListener(this);
      this.distanceView = ((TextView)paramView.findViewById(R.id.bus_distance));
      this.nameView = ((TextView)paramView.findViewById(R.id.bus_speed));
      this.statusView = ((TextView)paramView.findViewById(R.id.bus_status));
      this.lineView = ((TextView)paramView.findViewById(R.id.bus_line));
      this.priceView = ((TextView)paramView.findViewById(R.id.bus_eta));
      this.numberView = ((TextView)paramView.findViewById(R.id.bus_number));
      this.iconView = ((ImageView)paramView.findViewById(R.id.bus_icon));
      this.typeIconView = ((ImageView)paramView.findViewById(R.id.bus_type_icon));
      this.cardView = ((CardView)paramView.findViewById(R.id.bus_card));
      this.badgeView = ((ImageView)paramView.findViewById(R.id.bus_badge));
      this.acView = ((ImageView)paramView.findViewById(R.id.bus_ac));
    }

    public void bind(ArrivalInfo paramArrivalInfo)
    {
      if (paramArrivalInfo == null)
          return;

      this.trip = paramArrivalInfo;

      Double.valueOf(paramArrivalInfo.getLimit());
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

      Double double3 = paramArrivalInfo.getEta();

      this.priceView.setText(ArrivalInfo.formatEta(double3));

      if (double3.doubleValue() < 2.0D)
        this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.greenColor));
      else
        if (double3.doubleValue() < 8.0D){
          this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.yellowColor));
        }
        else {
          this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.redColor));
        }

      if (paramArrivalInfo.isActive())
        this.cardView.setCardBackgroundColor(FavoriteRoutesFragment.this.getResources().getColor(R.color.colorAccent));

      String s3 = paramArrivalInfo.formatDistanceTrimmed(String.valueOf(double3));

      String s4 = "0 м";

      if (s3.equals(s4))
        this.distanceView.setText(FavoriteRoutesFragment.this.getResources().getString(R.string.standing));
      else
        this.distanceView.setText(FavoriteRoutesFragment.this.getResources().getString(R.string.prefix) + paramArrivalInfo.formatDistanceTrimmed(String.valueOf(double3)));

      if (paramArrivalInfo.isElectro()){
          this.badgeView.setVisibility(View.VISIBLE);
      }else {
        this.badgeView.setVisibility(View.GONE);
      }
      this.nameView.setText(paramArrivalInfo.formatSpeed());
      String s5 = this.trip.formatSpeed();
      this.nameView.setText(s5);
      String s6 = FavoriteRoutesFragment.this.getResources().getString(R.string.bus_status_unknown);
      this.statusView.setText(s6);

      if (FavoriteRoutesFragment.this.db.stationCodes.containsKey(paramArrivalInfo.getDirection()))
      {
        String s7 = (String)FavoriteRoutesFragment.this.db.stationCodes.get(paramArrivalInfo.getDirection());
        this.lineView.setText(s7 + " | " + paramArrivalInfo.getDirection());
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

      if (paramArrivalInfo.getCapacity().intValue() == 1)
        this.acView.setVisibility(View.VISIBLE);
      else {
        this.acView.setVisibility(View.GONE);
      }

      this.typeIconView.setContentDescription(FavoriteRoutesFragment.this.getResources().getString(R.string.bus_direction_desc));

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
      Intent localIntent = MapMainActivity.createIntent(FavoriteRoutesFragment.this.getActivity(), this.stopId, FavoriteRoutesFragment.this.favorite.getTitle(), this.routeId, this.trip.getCode(), this.trip.getDestination(), this.trip.getStopName());
      FavoriteRoutesFragment.this.startActivity(localIntent);
    }
  }

  private class RouteAdapter extends RecyclerView.Adapter
  {
    private List items;

    public RouteAdapter(List paramList)
    {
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
      ArrivalInfo localArrivalInfo = (ArrivalInfo)this.items.get(paramInt);
      paramRouteViewHolder.bind(localArrivalInfo);
    }

    @Override
    public FavoriteRoutesFragment.RouteViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
      LayoutInflater localLayoutInflater = LayoutInflater.from(FavoriteRoutesFragment.this.getActivity());
      View localView = localLayoutInflater.inflate(R.layout.list_item_favorite_bus, paramViewGroup, false);
      return new FavoriteRoutesFragment.RouteViewHolder(localView);
    }
  }
}
