// Stand-in for Google Play services' Maps SDK (com.google.android.gms.maps.GoogleMap): a map model with no
// renderer. It keeps the markers, polylines and circles the app adds, the camera that moveCamera and
// animateCamera set, and the listeners the app sets; clear() empties it. Only the members the app calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    View view;

    GoogleMap(GoogleMapOptions options) {
        CameraPosition camera = options != null ? options.getCamera() : null;
        this.cameraPosition = camera != null ? camera : CameraPosition.fromLatLngZoom(new LatLng(0.0, 0.0), 0.0f);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this.markers);
        this.markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this.polylines);
        this.polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        this.circles.add(circle);
        return circle;
    }

    public void clear() {
        this.markers.clear();
        this.polylines.clear();
        this.circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        this.cameraPosition = update.apply(this.cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        // The whole move is applied at once, unlike the Maps SDK, which animates the camera over
        // time. Neither this nor moveCamera calls the move or idle listeners, which the SDK fires
        // as the camera moves and stops, so a run must call performCameraIdle itself.
        this.cameraPosition = update.apply(this.cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return this.cameraPosition;
    }

    public Projection getProjection() {
        // With no view set, width and height are 0, so the camera target maps to point (0, 0). In
        // the SDK the projection comes from the rendered map.
        return new Projection(this.cameraPosition, this.view != null ? this.view.getWidth() : 0,
                this.view != null ? this.view.getHeight() : 0);
    }

    public UiSettings getUiSettings() {
        return this.uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        this.onCameraMoveListener = listener;
    }

    // Read-back and gestures for a run under Robolectric (no renderer draws the map): not Maps API members.
    public List<Marker> getMarkers() {
        return new ArrayList<>(this.markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(this.polylines);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(this.circles);
    }

    public void performMapClick(LatLng point) {
        if (this.onMapClickListener != null) this.onMapClickListener.onMapClick(point);
    }

    public boolean performMarkerClick(Marker marker) {
        return this.onMarkerClickListener != null && this.onMarkerClickListener.onMarkerClick(marker);
    }

    public void performCameraIdle() {
        if (this.onCameraIdleListener != null) this.onCameraIdleListener.onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }
}
