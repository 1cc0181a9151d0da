/*
 * Shows the routes of one favorite. The id and name come from the intent or, after re-creation,
 * from saved state. The id builds a FavoriteRoutesFragment and, together with the name, a history
 * entry written on each creation. The title text view shows the name taken from the intent extra.
 */
package com.example.hotaru.tashtrans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.BusDataManager;
import app.busstop.FavoriteRoutesFragment;
import app.model.FavoriteItem;

public class FavoriteViewActivity extends AppCompatActivity {

    /**
     * Opaque id string; BusOnStationActivity passes a stop id with ",0" appended.
     */
    private String favoriteId;
    private String favoriteName;

    private BusDataManager favoriteStore;

    public static Intent newIntent(Context context, String favoriteId, String favoriteName) {
        Intent intent = new Intent(context, FavoriteViewActivity.class);
        intent.putExtra("favorite_name", favoriteName);
        intent.putExtra("favorite_id", favoriteId);
        return intent;
    }

    /**
     * Appends a history entry built from the id and name. It runs at the end of onCreate, after
     * favoriteStore is set, so re-creation adds another entry.
     */
    private void loadFavorite() {
        FavoriteItem item = new FavoriteItem(2, favoriteId, favoriteName);
        favoriteStore.addHistoryItem(item);
    }

    protected Fragment createFragment() {

        return FavoriteRoutesFragment.newInstance(favoriteId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The fields only need to be set before createFragment runs below; here that happens even
        // before super.onCreate.
        if (savedInstanceState !=null) {
            favoriteId = savedInstanceState.getString("favorite_id");
            favoriteName = savedInstanceState.getString("favorite_name");
        } else {
            favoriteId = (String) getIntent().getSerializableExtra("favorite_id");
            favoriteName = (String) getIntent().getSerializableExtra("favorite_name");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main_title);

        favoriteStore = BusDataManager.getInstance(getApplicationContext());

        // The title comes from the intent extra, which getIntent still returns after re-creation,
        // not from favoriteName.
        String title = (String) getIntent().getSerializableExtra("favorite_name");
        TextView titleText = findViewById(R.id.main_title);
        titleText.setText(title);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // A new fragment is built only when none was restored into the container.
        if(fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

        loadFavorite();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes the same two keys that onCreate reads back.
        savedInstanceState.putString("favorite_id", favoriteId);
        savedInstanceState.putString("favorite_name", favoriteName);
    }
}
