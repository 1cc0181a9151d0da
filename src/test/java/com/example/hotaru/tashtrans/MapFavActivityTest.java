/*
 * Runs MapFavActivity over TransitStandIn, using the map helpers from MapMainActivityTest. setUp
 * stores one favourite as a BusRoute, and start() opens it as favourite "1" at fixed coordinates.
 * The tests wait with until() for markers, lines and the info panel. They also check the visit
 * counter that limits a notice dialog, and that a screen destroyed before its tasks run draws
 * nothing. The first two tests end with assertTimersStop, which destroys the screen and checks
 * that no refresh stays scheduled.
 */
package com.example.hotaru.tashtrans;

import static com.example.hotaru.tashtrans.MapMainActivityTest.assertTimersStop;
import static com.example.hotaru.tashtrans.MapMainActivityTest.mapOf;
import static com.example.hotaru.tashtrans.MapMainActivityTest.text;
import static com.example.hotaru.tashtrans.MapMainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.api.AppPrefs;
import app.api.BusDataManager;
import app.api.TransitStandIn;
import app.model.ArrivalInfo;
import app.model.BusRoute;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// MapFavActivity with RouteMapFragment against the transit server stand-in: a favourite at Алайский базар (176)
// with routes 51 (id 66) and 67 (id 24), saved as FavoriteStationFragment saves one.
@RunWith(RobolectricTestRunner.class)
public class MapFavActivityTest {
    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
        // The BusRoute fields hold favourite data: number the shown name, title the station id
        // 176, code the station name, and stopsCsv the route ids with a leading comma.
        BusRoute favorite = new BusRoute();
        favorite.setNumber("Базар");
        favorite.setTitle("176");
        favorite.setCode("Алайский базар");
        favorite.setStopsCsv(",66,24");
        BusDataManager.getInstance(RuntimeEnvironment.getApplication()).addFavorite(favorite);
    }

    private static ActivityController<MapFavActivity> start() {
        // favorite_id "1" is the favourite added in setUp; coord_lx and coord_ly are latitude and
        // longitude passed as strings, and the origin marker must sit at coord_lx.
        return Robolectric.buildActivity(MapFavActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapFavActivity.class)
                .putExtra("favorite_id", "1").putExtra("coord_lx", "41.318860").putExtra("coord_ly", "69.284024")).setup();
    }

    @Test
    public void favouriteRoutesTheirNearestBusesAndTheSelectedArrival() throws Exception {
        ActivityController<MapFavActivity> controller = start();
        MapFavActivity a = controller.get();
        GoogleMap map = mapOf((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // Three markers means the stop and one bus per route are drawn; only then are the
        // remaining assertions reliable.
        until(() -> map.getMarkers().size() == 3);

        // the favourite's stop, both lines of each route, the nearest bus of each route labelled with its number
        List<Integer> lines = new ArrayList<>();
        for (Polyline line : map.getPolylines()) lines.add(line.getPoints().size());
        // Two 9-point lines for one route and two 5-point lines for the other, in the order the
        // map received them.
        assertEquals(Arrays.asList(9, 9, 5, 5), lines);
        Marker origin = map.getMarkers().get(0);
        assertEquals("Базар", origin.getTitle());
        assertEquals(41.318860, origin.getPosition().latitude, 1e-6);
        // The 51 bus marker is tagged with its ArrivalInfo, whose plate field reads "51" here,
        // while the 67 bus is checked through its marker title.
        assertEquals("51", ((ArrivalInfo) map.getMarkers().get(1).getTag()).getPlate());
        Marker bus67 = map.getMarkers().get(2);
        assertEquals("67", bus67.getTitle());

        // the nearest arrival in the panel, the loading notice gone; a bus tapped takes the panel
        assertEquals(View.GONE, a.findViewById(R.id.arrivalinfotext).getVisibility());
        assertEquals("51", text(a, R.id.stat_route));
        // The nearest bus is 463 m away and is shown in metres, whereas the 67's distance appears
        // as "4 км " with a trailing space.
        assertEquals("Осталось: 463 м", text(a, R.id.stat_arrive_on));
        assertEquals("18 км/ч", text(a, R.id.stat_route_name));
        assertEquals("Маршрут № 51 | 2218 | 01 131 RTA", text(a, R.id.stat_route_info));
        // A marker tap replaces the panel synchronously, so no until() is needed before reading
        // it.
        map.performMarkerClick(bus67);
        assertEquals("67", text(a, R.id.stat_route));
        assertEquals("Осталось: 4 км ", text(a, R.id.stat_arrive_on));
        assertEquals("Маршрут № 67 | 1307 | 01 210 MTA", text(a, R.id.stat_route_info));
        assertTimersStop(controller);
    }

    @Test
    public void noticeShowsForTheFirst24VisitsOnly() throws Exception {
        // With the counter at 23, this visit is the 24th: the dialog shows and the counter becomes
        // 24. The next visit starts at 24 and shows no dialog.
        AppPrefs.setInfoStat(RuntimeEnvironment.getApplication(), 23);
        ActivityController<MapFavActivity> controller = start();
        until(() -> controller.get().findViewById(R.id.arrivalinfotext).getVisibility() == View.GONE);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(controller.get().getString(R.string.map_fav_dialog), message.getText().toString());
        assertEquals(24, AppPrefs.getInfoStat(RuntimeEnvironment.getApplication()));
        controller.pause().stop().destroy();
        // Cleared so that getLatestDialog reports only what the second screen shows.
        ShadowDialog.reset();
        ActivityController<MapFavActivity> again = start();
        assertNull(ShadowDialog.getLatestDialog());
        until(() -> again.get().findViewById(R.id.arrivalinfotext).getVisibility() == View.GONE);
        assertTimersStop(again);
    }

    // Left before its routes are loaded, the screen draws nothing of them and tells the activity nothing.
    @Test
    public void leftBeforeItsRoutesLoadTheScreenDrawsNothing() throws Exception {
        PausedExecutorService tasks = new PausedExecutorService();
        // Tasks are held so the test can decide whether the screen is alive when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<MapFavActivity> controller = start();
        GoogleMap map = mapOf((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        tasks.runAll(); // the favourite
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed after the favourite has loaded but before the task that loads
        // its routes runs.
        controller.pause().stop().destroy();
        tasks.runAll(); // its routes
        shadowOf(Looper.getMainLooper()).idle();
        // Markers and lines are counted together, so anything drawn after destruction fails the
        // assertion.
        assertEquals(0, map.getMarkers().size() + map.getPolylines().size());
    }
}
