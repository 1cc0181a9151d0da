/*
 * Runs MapLocationActivity under Robolectric with TransitStandIn, with fine location granted and
 * the last tapped point stored in AppPrefs. MapRun helpers wait for work to finish and read the
 * map. The tests cover the track button before and after a location is known, and a tapped station
 * whose routes fill a spinner that opens BusOnStationActivity. They also cover the support
 * dialog's link and a refresh after every bus is gone. setUp builds the activity and fetches its
 * map, so each test starts at the stored point.
 */
package com.example.hotaru.tashtrans;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.api.AppPrefs;
import app.api.TransitStandIn;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.example.hotaru.tashtrans.MapRun.titles;
import static com.example.hotaru.tashtrans.MapRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// "Current bus" / "route map" from the menus: the stations around you (FavoriteMapFragment) and the routes through one.
@RunWith(RobolectricTestRunner.class)
public class MapLocationActivityTest {
    private Application app;
    private MapLocationActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the location buttons act instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppPrefs.setCoordsLx(app, "41.3189"); // the map opens where it was last tapped: by Алайский базар
        AppPrefs.setCoordsLy(app, "69.2841");
        // createIntent opens the screen; MapRun.mapOf waits for the map inside the given
        // container.
        activity = Robolectric.buildActivity(MapLocationActivity.class, MapLocationActivity.createIntent(app)).setup().get();
        map = MapRun.mapOf(activity, R.id.map_detail_container);
    }

    @Test
    public void trackSaysSoWithoutALocationAndWithOneShowsTheStationsAroundIt() throws Exception {
        // With no location yet, tracking only shows a toast and draws no markers.
        activity.findViewById(R.id.button_location_track).performClick();
        assertEquals("Местоположение недоступно", ShadowToast.getTextOfLatestToast());
        assertEquals(0, map.getMarkers().size());

        activity.findViewById(R.id.button_location_refresh).performClick(); // your place: the map's centre
        activity.findViewById(R.id.button_location_track).performClick();
        assertEquals("Поиск остановок рядом…", ShadowToast.getTextOfLatestToast());
        // The track button disables itself while searching and is re-enabled when the search ends,
        // which is what until() waits for.
        assertFalse(activity.findViewById(R.id.button_location_track).isEnabled());
        until(() -> activity.findViewById(R.id.button_location_track).isEnabled());
        assertEquals(Arrays.asList("Вы здесь", "Алайский базар", "Алайский базар"), titles(map)); // 176 and 276
        // The marker is placed exactly at the stored latitude, hence the zero tolerance.
        assertEquals(41.3189, map.getMarkers().get(0).getPosition().latitude, 0.0);
    }

    @Test
    public void aRouteChosenAtATappedStationOpensItsArrivalsAndSupportOpensItsLink() throws Exception {
        // Tapping the stored point gives the same three markers; index 1 is the first station.
        map.performMapClick(new LatLng(41.3189, 69.2841));
        until(() -> map.getMarkers().size() == 3);
        map.performMarkerClick(map.getMarkers().get(1));
        assertEquals("Загрузка…", ShadowToast.getTextOfLatestToast());
        Spinner spinner = activity.findViewById(R.id.spinner_item);
        // Items 1 and 2 are the two routes through the station, so a count of 3 means both have
        // loaded.
        until(() -> spinner.getAdapter().getCount() == 3);
        assertEquals("№51 -> \"Академгородок\"", spinner.getAdapter().getItem(1));
        assertEquals("№67 -> \"Алайский базар\"", spinner.getAdapter().getItem(2)); // 176 lies on the 67's way back

        // Selecting item 2, the 67, starts the arrivals screen asynchronously, so the wait peeks
        // at the intent without consuming it.
        spinner.setSelection(2, false);
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusOnStationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("24", intent.getStringExtra("route_id"));
        assertEquals("176", intent.getStringExtra("station_id"));
        assertEquals("67", intent.getStringExtra("route_name"));
        assertEquals("Алайский базар", intent.getStringExtra("station_name"));
        assertEquals("1", intent.getStringExtra("direction"));

        activity.findViewById(R.id.button_location_support).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Да"
        // The link intent may follow the dialog asynchronously, so the test waits again before
        // reading it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://t.me/example_support", shadowOf(activity).getNextStartedActivity().getDataString());
        // Exactly one intent followed the dialog; a second read finds none.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    // A station tapped, then its routes' buses gone: the next 8 s refresh takes their markers off and the screen carries on.
    @Test
    public void aRefreshWithNoBusesLeftTakesTheirMarkersOff() throws Exception {
        // Buses is closed by try-with-resources; the test later adds "all" to its gone set, after
        // which the next wait expects every bus marker to be gone.
        try (MapRun.Buses buses = new MapRun.Buses()) {
            map.performMapClick(new LatLng(41.3189, 69.2841));
            until(() -> map.getMarkers().size() == 3);
            map.performMarkerClick(map.getMarkers().get(1));
            // More than three markers means the buses of the chosen station's routes have been
            // drawn.
            until(() -> map.getMarkers().size() > 3);
            buses.gone.add("all");
            // Exactly one 8 s refresh period passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            until(() -> map.getMarkers().size() == 3);
        }
    }
}
