/*
 * Hosts the busstop map fragment in the shared maps layout. A fresh fragment is added only when
 * the container is empty, because the fragment manager restores the previous one after recreation.
 */
package com.example.hotaru.tashtrans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.busstop.MapFragment;

public class MapNewActivity extends AppCompatActivity {
    public MapNewActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_maps);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if(fragmentManager.findFragmentById(R.id.maps_container) == null) {
            MapFragment mapFragment = MapFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.maps_container, mapFragment).commit();
        }
    }
}
