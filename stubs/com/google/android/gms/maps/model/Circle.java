// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.model.Circle): a circle the app
// adds to a GoogleMap, kept with its centre, radius and colours.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public LatLng getCenter() {
        return this.center;
    }

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
    }
}
