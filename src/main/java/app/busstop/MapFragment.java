/*
 * Shows a Google map that opens on a fixed camera position. Once the map is ready, it draws an
 * outlined circle and a marker for each place in PlaceCatalog. newInstance passes the camera and
 * map options through the fragment arguments. onCreate requests the map asynchronously, and only
 * the ready callback sets map and draws. onResume checks Google Play services and shows the
 * library's error dialog when they are not available.
 */
package app.busstop;

import app.api.BusDataManager;
import app.api.PlaceCatalog;
import com.example.hotaru.tashtrans.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import app.model.RouteInfo;
import com.google.android.gms.common.GooglePlayServicesUtil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapFragment extends SupportMapFragment
{
  private List stations = new ArrayList();
  private List routeLines = new ArrayList();
  private List markers = new ArrayList();
  private int minZoom = -1;
  private int maxZoom = -1;
  private BusDataManager db;
  private List polylines = new ArrayList();
  private List circles = new ArrayList();
  private List overlays = new ArrayList();
  private List zones = new ArrayList();
  private boolean myLocationEnabled = true;
  private boolean compassEnabled = false;
  private boolean trafficEnabled = false;
  private boolean zoomEnabled = true;
  private GoogleMap map;


  /**
   * Needs map to be set, so it runs only from the map-ready callback. Each place's name and code
   * are parsed as latitude and longitude and its ids as the circle radius in metres. A non-numeric
   * value throws NumberFormatException.
   */
  private void addMarkers()
  {
    Iterator localIterator = PlaceCatalog.getPlaces().iterator();

    while(localIterator.hasNext()){
    RouteInfo localRouteInfo = (RouteInfo)localIterator.next();
    LatLng localLatLng = new LatLng(new Double(localRouteInfo.getName()), new Double(localRouteInfo.getCode()));
    CircleOptions localCircleOptions = new CircleOptions().center(localLatLng).radius(new Double(localRouteInfo.getIds())).fillColor(Color.TRANSPARENT).strokeColor(268435456).strokeWidth(5.0F);
    this.map.addCircle(localCircleOptions);
    // The marker uses the end-marker drawable centred on the point and is titled with the place's
    // direction.
    MarkerOptions localMarkerOptions = new MarkerOptions().position(localLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end)).anchor(0.5F, 0.5F).title(localRouteInfo.getDirection());
    this.map.addMarker(localMarkerOptions);
    }
  }

  /**
   * Starts at zoom 15 on the fixed coordinates with the compass turned off. The options are stored
   * in the arguments under "MapOptions".
   */
  public static MapFragment newInstance()
  {
    Double latitude = new Double(41.280402);
    Double longitude = new Double(69.241692);
    GoogleMapOptions localGoogleMapOptions = new GoogleMapOptions();
    CameraPosition localCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), 15.0F);
    localGoogleMapOptions.mapType(1).compassEnabled(false).camera(localCameraPosition);
    CameraPosition.builder().target(new LatLng(latitude, longitude));
    Bundle localBundle = new Bundle();
    localBundle.putParcelable("MapOptions", localGoogleMapOptions);
    MapFragment localMapFragment = new MapFragment();
    localMapFragment.setArguments(localBundle);
    return localMapFragment;
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setHasOptionsMenu(true);
    this.db = BusDataManager.getInstance(getActivity());
    // map stays null until this callback runs, and the markers are drawn only then.
    getMapAsync(new OnMapReadyCallback()
    {
      @Override
      public void onMapReady(GoogleMap googleMap)
      {
        MapFragment.this.map = googleMap;
        MapFragment.this.addMarkers();
      }
    });
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Any result other than zero disables zoom and shows the error dialog built for that result.
    // Cancelling the dialog does nothing further.
    final int i = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
    if (i != 0)
    {
      this.zoomEnabled = false;
      Dialog localDialog = GooglePlayServicesUtil.getErrorDialog(i, getActivity(), 0, new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface paramAnonymousDialogInterface)
        {
        }
      });

      localDialog.show();
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Rebuilds the options menu, since onCreate registered this fragment as having menu items.
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }
}
