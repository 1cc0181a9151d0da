// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.model.Polyline): a line the app
// adds to a GoogleMap, kept with its points, colour and width until removed. Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    /**
     * Hands out its own list; the Maps SDK returns a copy.
     */
    public List<LatLng> getPoints() {
        return this.points;
    }

    public void remove() {
        this.owner.remove(this);
    }
}
