// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.UiSettings): the map's UI flags.
// Only the members the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
