// Stand-in for Google Play services' fused location (com.google.android.gms.location.LocationListener): told
// each location update.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
