// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.SupportMapFragment): an androidx
// Fragment showing a plain view in place of the rendered map. Its GoogleMap is made from the "MapOptions"
// argument when the view is created, and handed to every getMapAsync callback on the main thread once the
// view exists. Only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        if (this.map == null) {
            Bundle args = getArguments();
            this.map = new GoogleMap(args != null ? (GoogleMapOptions) args.getParcelable("MapOptions") : null);
        }
        this.map.view = view;
        this.handler.post(this::deliverMap);
        return view;
    }

    /**
     * Any thread may call this here; Play services throws off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        this.callbacks.add(callback);
        if (this.map != null) {
            this.handler.post(this::deliverMap);
        }
    }

    private void deliverMap() {
        while (!this.callbacks.isEmpty()) {
            this.callbacks.remove(0).onMapReady(this.map);
        }
    }
}
