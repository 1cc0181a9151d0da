/*
 * Shows live arrivals of one route at one station and reloads them every 8 s while the fragment is
 * resumed. onResume posts refreshTask, which cancels any running LoadBusesTask, starts a new one
 * and then reposts itself. onPause clears active and removes the pending post, which ends the
 * chain. The background task loads the route geometry and both directions' stop lists once, then
 * on each run fetches the route's buses and turns them into ArrivalInfo items with
 * RouteCalculator. onPostExecute stores the result in buses, updateList sets a fresh BusAdapter,
 * and its holders open MapMainActivity for the tapped bus.
 */
package app.busstop;

import app.api.BusApi;
import app.api.BusDataManager;
import app.api.RouteCalculator;
import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.Stop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hotaru.tashtrans.MapMainActivity;
import com.example.hotaru.tashtrans.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The buses of one route coming to one station, nearest first, refreshed every 8 s while shown
 * (BusOnStationActivity).
 */
public class BusStationFragment extends Fragment {

	private BusDataManager db;
	private RecyclerView recyclerView;
	private TextView emptyView;

	private String routeId;
	private String stationId;
	private String stationDist;
	private String direction;

	/**
	 * Filled by the first LoadBusesTask run and reused by later runs; because the instance is
	 * retained, they also survive a configuration change.
	 */
	private RouteDetails routeDetails;
	private List forwardStops;
	private List backwardStops;

	/**
	 * The arrivals last shown; it starts empty so that updateList before the first load shows the
	 * empty view.
	 */
	private List buses = new ArrayList();
	/**
	 * Set once a load returns no buses, which switches the empty view to the no_buses text; until
	 * then the layout's own text stays.
	 */
	private boolean empty = false;
	private boolean active;
	/**
	 * Kept so the next refresh can cancel a task that is still running.
	 */
	private AsyncTask loadTask;
	private Handler handler = new Handler();
	private Runnable refreshTask;

	/**
	 * The argument keys must match the ones onCreate reads back.
	 */
	public static BusStationFragment newInstance(String routeId, String stationId, String stationDist,
			String stationName, String direction) {
		Bundle args = new Bundle();
		args.putSerializable("route_id", routeId);
		args.putSerializable("station_id", stationId);
		args.putSerializable("station_dist", stationDist);
		args.putSerializable("direction", direction);
		BusStationFragment fragment = new BusStationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Guarded by isAdded because it reads resources and is also called from onPostExecute, which
	 * can arrive after the fragment is detached.
	 */
	private void updateList() {
		if (!isAdded()) {
			return;
		}
		if (this.buses.size() == 0) {
			this.recyclerView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
			if (this.empty)
				this.emptyView.setText(getResources().getString(R.string.no_buses));
		} else {
			this.recyclerView.setVisibility(View.VISIBLE);
			this.emptyView.setVisibility(View.GONE);
		}
		// Sets a new adapter on every call instead of notifying the old one, so the adapter always
		// wraps the current buses list.
		this.recyclerView.setAdapter(new BusAdapter(this.buses));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance outlives configuration changes, so onCreate runs once and the cached route
		// data and buses are kept.
		setRetainInstance(true);
		this.db = BusDataManager.getInstance(getActivity());
		this.routeId = (String) getArguments().getSerializable("route_id");
		this.stationId = (String) getArguments().getSerializable("station_id");
		this.stationDist = (String) getArguments().getSerializable("station_dist");
		this.direction = (String) getArguments().getSerializable("direction");

		// Reposts itself with an 8000 ms delay only while active, so a run that starts after
		// onPause neither loads nor reschedules.
		this.refreshTask = new Runnable() {
			@Override
			public void run() {
				if (BusStationFragment.this.active) {
					// Cancelling first keeps at most one load in flight; a cancelled task's result
					// is discarded in onPostExecute.
					if (BusStationFragment.this.loadTask != null)
						BusStationFragment.this.loadTask.cancel(true);
					BusStationFragment.this.loadTask = new LoadBusesTask().execute(new String[0]);
					BusStationFragment.this.handler.postDelayed(this, 8000L);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorite_routes, container, false);
		this.recyclerView = (RecyclerView) v.findViewById(R.id.favorite_recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		this.emptyView = (TextView) v.findViewById(R.id.empty_view);
		// the favourite's own buttons have no use here
		v.findViewById(R.id.button_timer).setVisibility(View.GONE);
		v.findViewById(R.id.button_show_all).setVisibility(View.GONE);
		v.findViewById(R.id.favorite_button).setVisibility(View.GONE);
		// Shows the buses already held, for example after the view is rebuilt, or the empty view
		// before the first load.
		updateList();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// active must be true before the post, or the first run would see false and never start
		// the chain.
		this.active = true;
		this.handler.post(this.refreshTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.active = false;
		// Only removes a pending run; a load that has already started still finishes, and
		// updateList checks isAdded.
		this.handler.removeCallbacks(this.refreshTask);
	}

	private class LoadBusesTask extends AsyncTask<String, Void, List> {

		@Override
		protected List doInBackground(String... params) {
			// the route's geometry and its stations in both directions are loaded once
			if (BusStationFragment.this.routeDetails == null) {
				// Any direction other than "0" yields "0" as the opposite, so "1" pairs with "0"
				// and "0" pairs with "1".
				String other = direction.equals("0") ? "1" : "0";
				// Orders stops by their distance values as numbers, smallest first; for example
				// 120.5 and 80 sort as 80, 120.5.
				Comparator<Stop> byDistance = new Comparator<Stop>() {
					@Override
					public int compare(Stop first, Stop second) {
						return Double.valueOf(first.getDistance()).compareTo(Double.valueOf(second.getDistance()));
					}
				};
				List forward = db.getStations(routeId, direction);
				List backward = db.getStations(routeId, other);
				Collections.sort(forward, byDistance);
				Collections.sort(backward, byDistance);
				BusStationFragment.this.forwardStops = forward;
				BusStationFragment.this.backwardStops = backward;
				// Built from the route record; its platforms and stops go to computeArrivals
				// together with the two sorted stop lists.
				BusStationFragment.this.routeDetails = BusApi.buildRouteDetails(db.findRouteById(routeId));
			}
			// Runs on every refresh, so the bus data is new each 8 s while the geometry above
			// comes from the first run.
			List arrivals = new BusApi(db.getSessionId(), db.isLocationEnabled())
					.fetchBusInfo(routeId, stationId, false, db.isSortEnabled());
			return RouteCalculator.computeArrivals(arrivals, routeDetails.getPlatforms(), routeDetails.getStops(),
					stationId, forwardStops, backwardStops, direction);
		}

		@Override
		protected void onPostExecute(List result) {
			// Drops a result from a task that a newer refresh has cancelled.
			if (isCancelled()) return;
			BusStationFragment.this.buses = result;
			// The flag is only ever set here, so once a load comes back empty the no_buses text is
			// used for every later empty list.
			if (result.size() == 0)
				BusStationFragment.this.empty = true;
			updateList();
		}
	}

	private class BusHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ArrivalInfo bus;
		private CardView cardView;
		private TextView etaView;
		private TextView distanceView;
		private TextView speedView;
		private TextView statusView;
		private TextView lineView;
		private ImageView iconView;

		public BusHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			this.cardView = (CardView) view.findViewById(R.id.bus_card);
			this.etaView = (TextView) view.findViewById(R.id.bus_eta);
			this.distanceView = (TextView) view.findViewById(R.id.bus_distance);
			this.speedView = (TextView) view.findViewById(R.id.bus_speed);
			this.statusView = (TextView) view.findViewById(R.id.bus_status);
			this.lineView = (TextView) view.findViewById(R.id.bus_line);
			this.iconView = (ImageView) view.findViewById(R.id.bus_icon);
		}

		public void bind(ArrivalInfo bus) {
			this.bus = bus;
			Double eta = bus.getEta();
			this.etaView.setText(ArrivalInfo.formatEta(eta));
			// Colour by ETA value: below 2.0 green, from 2.0 up to below 8.0 yellow, and 8.0 or
			// more red; for example 5.3 gives yellow.
			if (eta < 2.0D)
				this.cardView.setCardBackgroundColor(getResources().getColor(R.color.greenColor));
			else if (eta < 8.0D)
				this.cardView.setCardBackgroundColor(getResources().getColor(R.color.yellowColor));
			else
				this.cardView.setCardBackgroundColor(getResources().getColor(R.color.redColor));

			// The distance text is derived from the ETA; when it formats as "0 м" the row shows
			// the standing text instead of the prefix plus the distance.
			String distance = bus.formatDistanceTrimmed(String.valueOf(eta));
			if (distance.equals("0 м"))
				this.distanceView.setText(getResources().getString(R.string.standing));
			else
				this.distanceView.setText(getResources().getString(R.string.prefix) + distance);

			this.speedView.setText(bus.formatSpeed());
			this.statusView.setText(bus.getStatus());
			// When stationCodes has an entry for the bus's direction, the row reads "code |
			// direction"; otherwise it shows the direction alone.
			if (db.stationCodes.containsKey(bus.getDirection()))
				this.lineView.setText(db.stationCodes.get(bus.getDirection()) + " | " + bus.getDirection());
			else
				this.lineView.setText(bus.getDirection());
			this.iconView.setImageResource(bus.getModelIcon());
		}

		@Override
		public void onClick(View view) {
			// Opens the map for this route and station, passing the tapped bus's code, destination
			// and stop name.
			Intent i = MapMainActivity.createIntent(getActivity(), routeId, stationId, stationDist,
					this.bus.getCode(), this.bus.getDestination(), this.bus.getStopName());
			startActivity(i);
		}
	}

	private class BusAdapter extends RecyclerView.Adapter<BusHolder> {

		private List items;

		public BusAdapter(List items) {
			this.items = items;
		}

		@Override
		public BusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_favorite_bus, parent, false);
			return new BusHolder(itemView);
		}

		@Override
		public void onBindViewHolder(BusHolder holder, int pos) {
			// Rows are cast to ArrivalInfo, so the list must hold only those.
			holder.bind((ArrivalInfo) this.items.get(pos));
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}
	}
}
