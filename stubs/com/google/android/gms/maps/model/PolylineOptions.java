// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.model.PolylineOptions): the points,
// colour and width a polyline is added with (defaults as in the real class). Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10.0f;

    public PolylineOptions add(LatLng point) {
        this.points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
