/*
 * Shows all bus stations and filters them by name as the user types. onCreate starts
 * LoadStationsTask once, and its result replaces stations and is filtered with the current search
 * text. Each text change calls filterStations, which builds a new adapter over the matching
 * stations. A tap opens FavoriteAddCheckBoxActivity for that station, with null as the last
 * argument.
 */
package app.busstop;

import app.api.BusDataManager;
import app.model.Stop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hotaru.tashtrans.FavoriteAddCheckBoxActivity;
import com.example.hotaru.tashtrans.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All bus stations, searchable by name; a tap opens FavoriteAddCheckBoxActivity for that station
 * (FavoriteAddActivity).
 */
public class StationSearchFragment extends Fragment {

	private BusDataManager store;
	/**
	 * Holds every station; filtering reads this full list and never narrows it.
	 */
	private List stations = new ArrayList();

	private RecyclerView list;
	private EditText searchBox;

	public static StationSearchFragment newInstance() {
		StationSearchFragment fragment = new StationSearchFragment();
		return fragment;
	}

	/**
	 * Matches a case-insensitive substring of the line name; for example "чор" matches "Чорсу",
	 * and an empty query matches every station.
	 */
	private void filterStations(String query) {
		List filtered = new ArrayList();
		for (Object obj : this.stations) {
			Stop station = (Stop) obj;
			if (station.getLineName().toLowerCase().contains(query.toLowerCase())) {
				filtered.add(station);
			}
		}

		// The filtered list is built in any case but is only shown while attached, because the
		// adapter inflates through getActivity.
		if (isAdded()) {
			list.setAdapter(new StationAdapter(filtered));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the station list survives rotation and the load is not repeated.
		setRetainInstance(true);
		this.store = BusDataManager.getInstance(getActivity());
		new LoadStationsTask().execute(new String[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_station_search, container, false);

		this.list = (RecyclerView) v.findViewById(R.id.station_list);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));

		this.searchBox = (EditText) v.findViewById(R.id.station_search);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including text the widget restores, so the list always
				// follows the box.
				filterStations(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Applies the current text to the stations already held; before the load finishes this
		// shows an empty list.
		filterStations(searchBox.getText().toString());
		return v;
	}

	private class LoadStationsTask extends AsyncTask<String, Void, List> {

		@Override
		protected List doInBackground(String... params) {
			return store.loadBusStations();
		}

		@Override
		protected void onPostExecute(List result) {
			stations = result;
			// Filters with the text already typed, so a query entered during loading still
			// applies.
			filterStations(searchBox.getText().toString());
		}
	}

	private class StationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private Stop station;
		private TextView nameView;

		public StationHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			nameView = (TextView) view.findViewById(android.R.id.text1);
		}

		public void bind(Stop station) {
			this.station = station;
			nameView.setText(station.getLineName());
		}

		@Override
		public void onClick(View view) {
			// Passes the station's name and line name, with null as the last argument.
			Intent i = FavoriteAddCheckBoxActivity.newIntent(getActivity(), this.station.getName(), this.station.getLineName(), null);
			startActivity(i);
		}
	}

	private class StationAdapter extends RecyclerView.Adapter<StationHolder> {

		private List items;

		public StationAdapter(List items) {
			this.items = items;
		}

		@Override
		public StationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);
			return new StationHolder(itemView);
		}

		@Override
		public void onBindViewHolder(StationHolder holder, int pos) {
			holder.bind((Stop) this.items.get(pos));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
