/*
 * Hosts a FavoriteStationFragment built from three intent extras: stop id, stop name and favorite
 * id. It uses the same layout and container as FavoriteAddActivity and adds the fragment only when
 * the container is empty.
 */
package com.example.hotaru.tashtrans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.busstop.FavoriteStationFragment;

public class FavoriteAddCheckBoxActivity extends AppCompatActivity {

    /**
     * favId may be null, which is what BusOnStationActivity passes; the fragment then receives
     * null for it.
     */
    public static Intent newIntent(Context context, String stationId, String stationName, String favId) {
        Intent intent = new Intent(context, FavoriteAddCheckBoxActivity.class);
        intent.putExtra("station_id", stationId);
        intent.putExtra("station_name", stationName);
        intent.putExtra("favorite_id", favId);
        return intent;
    }

    /**
     * Extras are read from the intent at call time, and nothing is saved to instance state. The
     * intent is still returned by getIntent after re-creation, and this method runs only when no
     * fragment was restored.
     */
    protected Fragment createFragment() {
        return FavoriteStationFragment.newInstance((String) getIntent().getSerializableExtra("station_id"),
                (String) getIntent().getSerializableExtra("station_name"),
                (String) getIntent().getSerializableExtra("favorite_id"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_favorite_add);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.favorite_add_container);
        if(fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().replace(R.id.favorite_add_container, fragment).commit();
        }

    }
}
