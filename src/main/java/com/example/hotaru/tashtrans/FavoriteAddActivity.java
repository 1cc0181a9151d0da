/*
 * Hosts a StationSearchFragment in favorite_add_container. The fragment is created only when the
 * container is empty, so after re-creation the fragment manager's restored instance is kept.
 * newIntent carries no extras, and the fragment is built without arguments.
 */
package com.example.hotaru.tashtrans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.busstop.StationSearchFragment;

public class FavoriteAddActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, FavoriteAddActivity.class);
    }

    protected Fragment createFragment() {
        return StationSearchFragment.newInstance();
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
