// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.model.Marker): a marker
// that the app adds to a GoogleMap. Only the members the app calls.
package com.google.android.gms.maps.model;

public final class Marker {
}
