// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.model.CameraPosition): where the
// map camera looks (target, zoom, tilt, bearing). Only the members the app calls.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Accepts a null target here; Play services throws.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom, 0.0f, 0.0f);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }
    }
}
