/*
 * Lets the user pick routes through one station and save them under a name as a favourite.
 * onCreate starts LoadRoutesTask, which reads the routes through the station. When a favourite id
 * was given, the task also reads that favourite's name and puts its routes' ids into checkedIds.
 * Tapping a row toggles its id in checkedIds. saveFavorite packs the checked routes into a
 * BusRoute, updates the favourite with the given id or adds a new one, then finishes the activity.
 * The retained instance keeps routes, checkedIds and the running task across configuration
 * changes.
 */
package app.busstop;

import app.api.BusDataManager;
import app.model.BusRoute;
import app.model.Station;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hotaru.tashtrans.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The routes through a station to check, and a name: saving stores them as a favourite
 * (FavoriteAddCheckBoxActivity), or updates the favourite whose id it was given.
 */
public class FavoriteStationFragment extends Fragment {

	private BusDataManager store;
	private String stationId;
	private String stationName;
	private String favoriteId;

	/**
	 * The routes through the station, in the order getRoutesContainingStation returns them; the
	 * list is empty until the load finishes.
	 */
	private List routes = new ArrayList();
	/**
	 * Station ids of the checked routes; the check state lives here rather than in the rows, so
	 * recycled rows show it correctly.
	 */
	private Set checkedIds = new HashSet();
	/**
	 * Set only when an existing favourite is edited; onPostExecute copies it into the name field.
	 */
	private String favoriteName;

	private RecyclerView list;
	private EditText nameEdit;

	public static FavoriteStationFragment newInstance(String stationId, String stationName, String favoriteId) {
		Bundle args = new Bundle();
		args.putSerializable("station_id", stationId);
		args.putSerializable("station_name", stationName);
		args.putSerializable("favorite_id", favoriteId);
		FavoriteStationFragment fragment = new FavoriteStationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void refreshList() {
		if (!isAdded()) {
			return;
		}
		list.setAdapter(new RouteCheckAdapter(this.routes));
	}

	/**
	 * Only routes in the loaded list count, in that list's order; for example, with routes A, B, C
	 * and B then A checked, the favourite stores A, B.
	 */
	private void saveFavorite() {
		List checked = new ArrayList();
		for (Object obj : this.routes) {
			Station route = (Station) obj;
			if (this.checkedIds.contains(route.getStationId())) {
				checked.add(route);
			}
		}

		// The name comes from the edit box, the station id goes in title and the station name in
		// code; FavoriteListFragment shows the name and the code.
		BusRoute favorite = new BusRoute();
		favorite.setNumber(nameEdit.getText().toString());
		favorite.setTitle(this.stationId);
		favorite.setCode(this.stationName);
		favorite.packStops(checked);

		// A given id makes this an update of that row, with the id carried in the end-stop field;
		// without one a new favourite is added.
		if (this.favoriteId != null) {
			favorite.setEndStop(this.favoriteId);
			store.updateFavorite(favorite);
		} else {
			store.addFavorite(favorite);
		}

		Toast.makeText(getContext(), getResources().getString(R.string.fav_saved), Toast.LENGTH_SHORT).show();
		getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		this.store = BusDataManager.getInstance(getActivity());
		this.stationId = (String) getArguments().getSerializable("station_id");
		this.stationName = (String) getArguments().getSerializable("station_name");
		this.favoriteId = (String) getArguments().getSerializable("favorite_id");
		// Started only here; a retained instance does not run onCreate again on rotation, so the
		// load is not repeated.
		new LoadRoutesTask().execute(new String[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorite_station, container, false);

		TextView title = (TextView) v.findViewById(R.id.station_title);
		title.setText(this.stationName);

		this.nameEdit = (EditText) v.findViewById(R.id.favorite_name);
		// A new favourite starts out named after the station; an existing one gets its stored name
		// when the load finishes.
		if (this.favoriteId == null)
			this.nameEdit.setText(this.stationName);

		Button saveButton = (Button) v.findViewById(R.id.save_favorite_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveFavorite();
			}
		});

		this.list = (RecyclerView) v.findViewById(R.id.route_check_list);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Shows the routes already loaded, or an empty list before the load ends.
		this.refreshList();

		return v;
	}

	private class LoadRoutesTask extends AsyncTask<String, Void, List> {

		@Override
		protected List doInBackground(String... params) {
			// an existing favourite: its name and its routes come checked
			if (favoriteId != null) {
				BusRoute favorite = store.getFavorite(favoriteId);
				favoriteName = favorite.getNumber();
				// The stored routes come back as Station items; only their ids are kept, and rows
				// are later matched to them by getStationId.
				for (Object obj : favorite.parseStops()) {
					checkedIds.add(((Station) obj).getStationId());
				}
			}
			return store.getRoutesContainingStation(stationId);
		}

		@Override
		protected void onPostExecute(List result) {
			// Replaces the list, and refreshList then builds a new adapter over it.
			routes = result;
			if (favoriteName != null)
				nameEdit.setText(favoriteName);
			refreshList();
		}
	}

	private class RouteCheckHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private Station route;
		private CheckedTextView checkView;

		public RouteCheckHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			checkView = (CheckedTextView) view.findViewById(android.R.id.text1);
		}

		public void bind(Station route) {
			this.route = route;
			// The row text is "№ ", the stop code, two spaces, the district, " - " and the city.
			checkView.setText("№ " + route.getStopCode() + "  " + route.getDistrict() + " - " + route.getCity());
			checkView.setChecked(checkedIds.contains(route.getStationId()));
		}

		@Override
		public void onClick(View view) {
			// Toggles the id in the shared set and reads it back for the check mark; rows with the
			// same station id share one state.
			if (checkedIds.contains(route.getStationId())) {
				checkedIds.remove(route.getStationId());
			} else {
				checkedIds.add(route.getStationId());
			}
			checkView.setChecked(checkedIds.contains(route.getStationId()));
		}
	}

	private class RouteCheckAdapter extends RecyclerView.Adapter<RouteCheckHolder> {

		private List items;

		public RouteCheckAdapter(List items) {
			this.items = items;
		}

		@Override
		public RouteCheckHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(getActivity())
					.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			return new RouteCheckHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RouteCheckHolder holder, int pos) {
			holder.bind((Station) this.items.get(pos));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
