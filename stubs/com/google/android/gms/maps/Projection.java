// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.Projection): maps LatLng to screen
// points and back from the camera (Web Mercator, 256-pixel world at zoom 0, the camera target at the view's
// centre). Only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Ignores tilt and bearing, which Play services' projection takes into account.
     */
    public Point toScreenLocation(LatLng location) {
        double scale = 256.0 * Math.pow(2.0, this.camera.zoom);
        double x = (worldX(location) - worldX(this.camera.target)) * scale + this.width / 2.0;
        double y = (worldY(location) - worldY(this.camera.target)) * scale + this.height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = 256.0 * Math.pow(2.0, this.camera.zoom);
        double x = worldX(this.camera.target) + (point.x - this.width / 2.0) / scale;
        double y = worldY(this.camera.target) + (point.y - this.height / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y)))), x * 360.0 - 180.0);
    }

    private static double worldX(LatLng location) {
        return (location.longitude + 180.0) / 360.0;
    }

    private static double worldY(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }
}
