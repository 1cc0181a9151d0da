/*
 * Hosts a FavoriteListFragment in favorite_list_container, adding it only when the container is
 * empty. When the options menu is built, it sets the action bar title from the fav_list_title
 * string.
 */
package com.example.hotaru.tashtrans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.busstop.FavoriteListFragment;

public class FavoriteListActivity extends AppCompatActivity {

    /**
     * No extras are carried; the list fragment is created without arguments.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, FavoriteListActivity.class);
    }

    protected Fragment createFragment() {
        return FavoriteListFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_favorite_list);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.favorite_list_container);
        if(fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().replace(R.id.favorite_list_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fav_list, menu);
        String title = getResources().getString(R.string.fav_list_title);


        // getSupportActionBar returns null when the theme provides no action bar, so the title is
        // set only if a bar exists. The menu is still inflated, and true is returned so it is
        // displayed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        return true;
    }

}
