/*
 * Lists the stored favourites and lets the user open or delete them. refreshList reads
 * store.loadFavorites() and sets a new FavoriteAdapter; it runs on every onResume and after each
 * delete. A tap passes the favourite's id, held in its end-stop field, and its name to
 * FavoriteViewActivity. A long tap asks for confirmation and then deletes the favourite by that
 * id.
 */
package app.busstop;

import app.api.BusDataManager;
import app.model.BusRoute;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hotaru.tashtrans.FavoriteViewActivity;
import com.example.hotaru.tashtrans.R;

import java.util.List;

/**
 * The saved favourites: a tap opens one, a long tap deletes it
 * (the favourites tab, FavoriteListActivity).
 */
public class FavoriteListFragment extends Fragment {

	private BusDataManager store;
	private RecyclerView list;

	public static FavoriteListFragment newInstance() {
		FavoriteListFragment fragment = new FavoriteListFragment();
		return fragment;
	}

	/**
	 * Skipped while detached, because the adapter inflates its rows through getActivity.
	 */
	private void refreshList() {
		if (!isAdded()) {
			return;
		}
		// Reads the store again on each call instead of keeping a copy, so the list matches what
		// is saved.
		list.setAdapter(new FavoriteAdapter(store.loadFavorites()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.store = BusDataManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_recycler, container, false);

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.fav_list_title));

		// GONE removes the clear button from the layout, while INVISIBLE keeps the space of the
		// search button.
		v.findViewById(R.id.clear_button).setVisibility(View.GONE);
		v.findViewById(R.id.search_new).setVisibility(View.INVISIBLE);

		this.list = (RecyclerView) v.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// favourites added or changed on other screens show on return
		this.refreshList();
	}

	private class FavoriteAdapter extends RecyclerView.Adapter<FavoriteHolder> {

		private List items;

		public FavoriteAdapter(List items) {
			this.items = items;
		}

		@Override
		public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_favorite, parent, false);
			return new FavoriteHolder(itemView);
		}

		@Override
		public void onBindViewHolder(FavoriteHolder holder, int pos) {
			holder.bind((BusRoute) this.items.get(pos));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Handles both short and long taps on the whole row; the bound favourite is kept for the two
	 * handlers.
	 */
	private class FavoriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		private BusRoute favorite;

		private ImageView iconView;
		private TextView titleView;
		private TextView subtitleView;

		public FavoriteHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);

			iconView = (ImageView) view.findViewById(R.id.imageView);
			titleView = (TextView) view.findViewById(R.id.title);
			subtitleView = (TextView) view.findViewById(R.id.subtitle);
		}

		public void bind(BusRoute favorite) {
			this.favorite = favorite;
			iconView.setImageResource(R.drawable.app_favorite_route);
			// The title shows the user-given name, and the subtitle shows the station name that
			// FavoriteStationFragment saves in the code field.
			titleView.setText(favorite.getNumber());
			subtitleView.setText(favorite.getCode());
		}

		@Override
		public void onClick(View view) {
			// getEndStop holds the favourite's stored id, the same key that getFavorite and
			// deleteFavorite take.
			Intent i = FavoriteViewActivity.newIntent(getActivity(), this.favorite.getEndStop(), this.favorite.getNumber());
			startActivity(i);
		}

		@Override
		public boolean onLongClick(View view) {
			new AlertDialog.Builder(getActivity())
					.setTitle(this.favorite.getNumber())
					.setMessage(R.string.fav_delete_question)
					.setPositiveButton(R.string.fav_delete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes by id, then reloads the list so the row disappears at once.
							store.deleteFavorite(favorite.getEndStop());
							refreshList();
						}
					})
					.setNegativeButton(R.string.fav_cancel, null)
					.show();
			// Returning true consumes the long tap, so no click is delivered after it.
			return true;
		}
	}
}
