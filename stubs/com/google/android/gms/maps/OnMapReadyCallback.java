// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.OnMapReadyCallback): told when a
// SupportMapFragment's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
