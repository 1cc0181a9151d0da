/*
 * Map screen for one favorite. It hosts a RouteMapFragment built from the favorite id and two
 * coordinate strings. As the fragment's RouteListener, it fills a panel of views when an arrival
 * is selected and hides a hint text when data is ready. The three values come from the intent on
 * first launch and from saved state through onRestoreInstanceState on re-creation, and each
 * creation may show a counted notice dialog.
 */
package com.example.hotaru.tashtrans;

import app.api.AppPrefs;
import app.api.BusDataManager;
import app.model.ArrivalInfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MapFavActivity extends AppCompatActivity implements RouteMapFragment.RouteListener {

    /**
     * Set in onCreate only when there is no saved state; otherwise set in onRestoreInstanceState,
     * which Android calls after onCreate.
     */
    private String favoriteId;
    private String coordLx;
    private String coordLy;

    private TextView distanceView;
    private TextView stopNameView;
    private TextView directionView;
    private ImageView routeIcon;
    private TextView routeNameView;
    private TextView routeInfoView;
    private BusDataManager favoriteStore;

    // подсказка показывается только первые 24 раза
    private void showVisitNotice() {
        // Example: a stored count of 23 shows the dialog and stores 24. From then on the count
        // stays at 24 and no dialog appears.
        int busStopVisits = AppPrefs.getInfoStat(this);
        if (busStopVisits < 24) {
            busStopVisits++;
            AppPrefs.setInfoStat(this, busStopVisits);
            showMessageDialog(getResources().getString(R.string.map_fav_dialog));
        }
    }

    protected Fragment createFragment() {
        return RouteMapFragment.newInstance(favoriteId, coordLx, coordLy);
    }


    /**
     * The OK handler is empty, so tapping it only dismisses the dialog.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_text_header_other).setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    @Override
    public void onArrivalSelected(ArrivalInfo arrivalInfo) {

        // A null selection leaves the panel showing its previous values.
        if (arrivalInfo == null) {
            return;
        }

        // The status must equal "0 м" exactly to show the standing text. Otherwise the line is the
        // prefix string followed by formatDistanceTrimmed applied to the ETA converted to a
        // string.
        if (arrivalInfo.getStatus().equals("0 м")) {
            distanceView.setText(getResources().getString(R.string.standing));
        } else {
            distanceView.setText(getResources().getString(R.string.prefix) + arrivalInfo.formatDistanceTrimmed(String.valueOf(arrivalInfo.getEta())));
        }
        // stopNameView receives formatSpeed and directionView receives formatDuration, as written
        // here.
        stopNameView.setText(arrivalInfo.formatSpeed());
        directionView.setText(arrivalInfo.formatDuration());
        routeIcon.setImageResource(arrivalInfo.getModelIcon());
        routeNameView.setText(arrivalInfo.getPlate());

        // The direction is looked up in the store's stationCodes map. For example, plate "12" and
        // direction "X" with code "A" give "Маршрут № 12 | A - X"; with no code the text is
        // "Маршрут № 12 | X".
        if (favoriteStore.stationCodes.containsKey(arrivalInfo.getDirection())) {
            String siapaCode = (String) favoriteStore.stationCodes.get(arrivalInfo.getDirection());
            routeInfoView.setText("Маршрут № " + arrivalInfo.getPlate() + " | " + siapaCode + " - " + arrivalInfo.getDirection());
        } else {
            routeInfoView.setText("Маршрут № " + arrivalInfo.getPlate() + " | " + arrivalInfo.getDirection());
        }
    }

    @Override
    public void onDataReady() {
        // The view is looked up on each call rather than kept in a field; setting GONE again when
        // it is already hidden changes nothing.
        TextView routeInfoText = findViewById(R.id.arrivalinfotext);
        routeInfoText.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_fav);

        favoriteStore = BusDataManager.getInstance(this);

        distanceView = findViewById(R.id.stat_arrive_on);
        stopNameView = findViewById(R.id.stat_route_name);
        directionView = findViewById(R.id.stat_route_dir);
        routeIcon = findViewById(R.id.stat_bus_icon);
        routeNameView = findViewById(R.id.stat_route);
        routeInfoView = findViewById(R.id.stat_route_info);

        // On re-creation the fields stay null at this point. The restored fragment is found below,
        // so createFragment is not reached, and onRestoreInstanceState fills the fields
        // afterwards.
        if (savedInstanceState == null) {
            favoriteId = (String) getIntent().getSerializableExtra("favorite_id");
            coordLx = (String) getIntent().getSerializableExtra("coord_lx");
            coordLy = (String) getIntent().getSerializableExtra("coord_ly");
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if(fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

        // Runs on every creation, including re-creation, so a rotation also counts toward the
        // limit.
        showVisitNotice();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back the same three keys that onSaveInstanceState writes.
        favoriteId = savedInstanceState.getString("favorite_id");
        coordLx = savedInstanceState.getString("coord_lx");
        coordLy = savedInstanceState.getString("coord_ly");

    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("favorite_id",favoriteId);
        savedInstanceState.putString("coord_lx",coordLx);
        savedInstanceState.putString("coord_ly",coordLy);
    }

}
