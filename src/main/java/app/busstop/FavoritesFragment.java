/*
 * Shows the stored favorites from the shared BusDataManager in a RecyclerView and sends taps to
 * detail screens. onCreate fetches the manager once and keeps the fragment instance across
 * configuration changes. onCreateView builds the view and calls refreshList, which wraps the
 * manager's current history items in a new adapter. The clear button empties the stored list,
 * clears the session list in AppPrefs and refreshes. Each row holder picks its icon and texts from
 * the item type, and a tap opens the stops view for type 2 or the station screen for any other
 * type; menu items launch other screens.
 */
package app.busstop;

import app.model.FavoriteItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.BusDataManager;
import app.api.AppPrefs;

import com.example.hotaru.tashtrans.BusOnStationActivity;
import com.example.hotaru.tashtrans.FavoriteAddActivity;
import com.example.hotaru.tashtrans.FavoriteListActivity;
import com.example.hotaru.tashtrans.FavoriteViewActivity;
import com.example.hotaru.tashtrans.InfoTransActivity;
import com.example.hotaru.tashtrans.MapLocationActivity;
import com.example.hotaru.tashtrans.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link FavoritesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoritesFragment extends Fragment {

	/**
	 * Fetched once in onCreate and shared by the clear button, refreshList and the row click
	 * handler.
	 */
	private BusDataManager store;
	private Button clearButton;
	private RecyclerView list;
	private ImageView icon;

	/**
	 * Replaced on every refresh; holds the adapter most recently set on the list.
	 */
	private FavoritesAdapter adapter;


	private Boolean ready = false;

	public FavoritesFragment() {
	}

	public static FavoritesFragment newInstance() {
		FavoritesFragment fragment = new FavoritesFragment();
		return fragment;
	}

	/**
	 * Rebuilds rather than updates: each call creates a new adapter over store.getHistoryItems()
	 * and sets it, so changes to the stored list show up after this call.
	 */
	private void refreshList() {
        // Returns early while the fragment is detached, since the list and the resources the
        // holders use belong to an attached fragment.
        if (!isAdded()) {
            return;
        }
        FavoritesAdapter adapter = new FavoritesAdapter(store.getHistoryItems());
		list.setAdapter(adapter);
		this.adapter = adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps store across configuration changes; onCreateView still runs
		// again and rebuilds the list and adapter for the new view.
		setRetainInstance(true);
		this.store = BusDataManager.getInstance(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_recycler, container, false);

		TextView title = (TextView)v.findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.favorites_list));

		clearButton = (Button) v.findViewById(R.id.clear_button);
		clearButton.setText(this.getResources().getString(R.string.home));
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stored list is replaced with an empty one before refreshList reads it back,
				// so the refreshed list shows no rows.
				store.setHistoryItems(new ArrayList<>());

				// requireContext() throws if the click arrives after the fragment has been
				// detached.
				AppPrefs.clearSessionList(requireContext());

				refreshList();
			}
		});

		this.list = (RecyclerView) v.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));

		this.icon = (ImageView) v.findViewById(R.id.search_new);
		// INVISIBLE hides the icon but keeps its space in the layout.
		this.icon.setVisibility(View.INVISIBLE);

		// update list
		this.refreshList();

		return v;
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Each case starts an activity and returns true to mark the item handled; any other id
			// goes to the superclass.
			case R.id.menu_route_map:
				startActivity(MapLocationActivity.createIntent(getActivity()));
				return true;
			case R.id.menu_info_stops:
				startActivity(InfoTransActivity.newIntent(getActivity()));
				return true;
			case R.id.menu_route_code:
				startActivity(FavoriteAddActivity.newIntent(getActivity()));
				return true;
			case R.id.menu_favorites:
				startActivity(FavoriteListActivity.newIntent(getActivity()));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}



	private class FavoritesAdapter extends RecyclerView.Adapter<FavoriteHolder> {

		/**
		 * Raw list; every element must be a FavoriteItem, otherwise binding throws
		 * ClassCastException.
		 */
		private List items;

		/**
		 * The list is kept by reference, so it reflects the store's list as it was handed over.
		 */
		public FavoritesAdapter(List items) {
			this.items = items;
		}

		@Override
		public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(FavoritesFragment.this.getActivity());
			// Inflated with attachToRoot false because the RecyclerView attaches the row itself.
			View itemView = layoutInflater.inflate(R.layout.list_favorite, parent, false);
			FavoriteHolder viewHolder = new FavoriteHolder(itemView);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(FavoriteHolder holder, int pos) {
			holder.bind((FavoriteItem) this.items.get(pos));
		}


		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Also handles row taps; the item from the latest bind decides where a tap leads.
	 */
	private class FavoriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private FavoriteItem item;

		private ImageView iconView;
		private TextView titleView;
		private TextView subtitleView;
		private LinearLayout leftBox;
		private LinearLayout rightBox;

		public FavoriteHolder(View view) {
			super(view);
			// The whole row is the click target.
			view.setOnClickListener(this);

			iconView = (ImageView) view.findViewById(R.id.imageView);
			titleView = (TextView) view.findViewById(R.id.title);
			subtitleView = (TextView) view.findViewById(R.id.subtitle);

			leftBox = (LinearLayout) view.findViewById(R.id.left_box);
			rightBox = (LinearLayout) view.findViewById(R.id.right_box);

			// Both side boxes center their children horizontally.
			leftBox.setGravity(Gravity.CENTER_HORIZONTAL);
			rightBox.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		public void bind(FavoriteItem obj) {
			item = (FavoriteItem) obj;

			// Type 1 rows show origin and destination joined by an arrow as the title and the item
			// title below it; origin A and destination B give "A -> B".
			if (obj.getType() == 1) {
				subtitleView.setText(item.getTitle());
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.app_favorite_online));

				// traffic info
				String title = item.getOrigin() + " -> " + item.getDestination();
				titleView.setText(title);
			} else {
				// Any type other than 1 needs stopsCsv set, or split throws NullPointerException.
				// Exactly two pieces, as from "12,34" or ",34", select the QR layout; any other
				// count, such as three from "12,34,56", selects the route layout.
				String [] list = item.getStopsCsv().split(",");
				if (list.length == 2) {
					iconView.setImageDrawable(getResources().getDrawable(R.drawable.app_favorite_qr));
					titleView.setText(getResources().getString(R.string.qr_code_title));
					subtitleView.setText(item.getCode());
				} else {
					iconView.setImageDrawable(getResources().getDrawable(R.drawable.app_favorite_route));
					titleView.setText(getResources().getString(R.string.station_long));
					subtitleView.setText(item.getCode());
				}

			}

		}

		@Override
		public void onClick(View view) {
			// Only type 2 opens the stops view built from the stored CSV and code; every other
			// type, 1 included, opens the station screen with route, direction and stop.
			if (this.item.getType() == 2) {
				Intent i = FavoriteViewActivity.newIntent(getActivity(), this.item.getStopsCsv(), this.item.getCode());
				startActivity(i);
			} else {
				boolean duplicate = store.containsStation(this.item.getRouteId(), this.item.getDirection());
				// The flag passed on is "0" when the store already holds this route and direction,
				// and "1" when it does not.
				String exist = duplicate ? "0" : "1";
				Intent i = BusOnStationActivity.newIntent(getActivity(),
						this.item.getRouteId(), this.item.getDirection(), this.item.getStopId(),
						this.item.getOrigin(), this.item.getDestination(),
						this.item.getTitle(), exist);
				startActivity(i);
			}
		}
	}





	}
