// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.CameraUpdate): a camera move made by
// CameraUpdateFactory, a new target and, when given, a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(this.target, this.zoom != null ? this.zoom : camera.zoom, camera.tilt, camera.bearing);
    }
}
