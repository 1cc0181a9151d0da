/*
 * Backs a list of ArrivalInfo rows. Each call inflates a traffic row layout and fills its icon and
 * four text views from the arrival's model icon and its formatted distance, speed and duration.
 */
package app.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hotaru.tashtrans.R;

import java.util.List;

public class RouteAdapter extends ArrayAdapter {
	public RouteAdapter(Context context, List<ArrivalInfo> values) {
		// Passing -1 as the layout id works only because getView is overridden, so ArrayAdapter
		// never inflates a row itself.
		super(context, -1, values);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		Object obj = getItem(pos);
		// Every element must be an ArrivalInfo, otherwise this cast throws.
		ArrivalInfo arrival = (ArrivalInfo) obj;

		// A new holder and row are made on every call; convertView is not used, so no row view is
		// reused.
		ViewHolder holder = new ViewHolder();

		// Создаем представление
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_route_desc_traffic, parent, false);

		holder.iconView = (ImageView) view.findViewById(R.id.imageView);
		holder.numberView = (TextView) view.findViewById(R.id.route_number);
		holder.nameView = (TextView) view.findViewById(R.id.route_name);
		holder.timeView = (TextView) view.findViewById(R.id.route_time);
		holder.extraView = (TextView) view.findViewById(R.id.route_extra);

		// Заполняем данными
		int icon = arrival.getModelIcon();
		// getModelIcon must return a drawable resource id for setImageResource.
		holder.iconView.setImageResource(icon);

		// The number column shows the same fixed text on every row.
		holder.numberView.setText("131");
		holder.nameView.setText(arrival.formatDistance());
		holder.timeView.setText(arrival.formatSpeed());
		holder.extraView.setText(arrival.formatDuration());

		return view;
	}


	private static class ViewHolder {
		ImageView iconView;

		TextView numberView;
		TextView nameView;

		TextView timeView;
		TextView extraView;

	}
}
