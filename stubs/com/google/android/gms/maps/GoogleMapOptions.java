// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.GoogleMapOptions): the options a
// SupportMapFragment is given in its "MapOptions" argument (map type, compass, starting camera), parcelable
// like the real class. Only the members the app calls.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMapOptions implements Parcelable {
    private int mapType = -1;
    private Boolean compassEnabled;
    private CameraPosition camera;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return this.camera;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the map type, compass flag and camera are written, whereas the SDK class parcels all of
     * its options.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.mapType);
        out.writeValue(this.compassEnabled);
        out.writeInt(this.camera != null ? 1 : 0);
        if (this.camera != null) {
            out.writeDouble(this.camera.target.latitude);
            out.writeDouble(this.camera.target.longitude);
            out.writeFloat(this.camera.zoom);
            out.writeFloat(this.camera.tilt);
            out.writeFloat(this.camera.bearing);
        }
    }

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR = new Parcelable.Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.mapType = in.readInt();
            options.compassEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
            if (in.readInt() != 0) {
                LatLng target = new LatLng(in.readDouble(), in.readDouble());
                options.camera = new CameraPosition(target, in.readFloat(), in.readFloat(), in.readFloat());
            }
            return options;
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
