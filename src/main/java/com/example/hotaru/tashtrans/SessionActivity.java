/*
 * Hosts FavoritesFragment in the session container and titles the action bar with the favorites
 * screen string.
 */
package com.example.hotaru.tashtrans;

import app.busstop.FavoritesFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SessionActivity extends AppCompatActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, SessionActivity.class);
    }

    protected Fragment createFragment() {
        return FavoritesFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.session_fragment_container);

        // After a recreation the FragmentManager has already restored the fragment, so one is
        // added only when the container is empty.
        if(fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.session_fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only sets the title and inflates no menu; returning true lets the options menu be shown.
        String title = getResources().getString(R.string.screen_title_favorites);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        return true;
    }
}
