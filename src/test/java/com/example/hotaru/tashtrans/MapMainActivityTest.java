/*
 * Tests MapMainActivity and supplies static helpers that the other map tests import. until() polls
 * a condition while idling the main looper, mapOf() waits for the GoogleMap, markerOf() finds a
 * bus marker by code, assertTimersStop() destroys a screen and checks nothing stays scheduled, and
 * text() reads a TextView. Each test opens route 66 at station 177 tracking bus 5102, then checks
 * the drawn lines and markers, the panel and its colours, the 5 s bus poll, buses joining and
 * leaving, and a screen destroyed before its route loads. MapRun.Buses changes which buses are
 * answered and exposes a lists counter.
 */
package com.example.hotaru.tashtrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.api.TransitStandIn;
import app.model.ArrivalInfo;
import app.model.Stop;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// MapMainActivity with BusRouteMapFragment against the transit server stand-in: route 51 (id 66), station Дархан
// (177), tracked bus 5102 (1.4 km before it); 5101 is 5 km before it, 5103 on the way back.
@RunWith(RobolectricTestRunner.class)
public class MapMainActivityTest {
    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
    }

    // Idles the main looper until the AsyncTasks have brought what the condition waits for.
    static void until(Callable<Boolean> condition) throws Exception {
        // Makes up to 200 rounds of a 50 ms sleep followed by an idle, about 10 s in all, since
        // tasks may finish on other threads. If the condition is still false at the end,
        // assertTrue fails.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static GoogleMap mapOf(SupportMapFragment fragment) throws Exception {
        // A one-element array lets the callback lambda store the map; until() idles the looper so
        // the callback can run.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        return map[0];
    }

    /**
     * Only markers tagged with ArrivalInfo count as buses, so stop markers and the untagged
     * tracked-bus marker are skipped; null means no bus has that code, which tests use to assert
     * absence.
     */
    static Marker markerOf(GoogleMap map, String busCode) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof ArrivalInfo && ((ArrivalInfo) marker.getTag()).getCode().equals(busCode)) return marker;
        }
        return null;
    }

    // The screen gone, its refresh timer posts nothing more.
    static void assertTimersStop(ActivityController<? extends Activity> controller) {
        // Idling 30 s runs every delayed post due in that time; a next scheduled time of zero then
        // means the queue is empty, so a timer that reposts itself fails the check.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int colour(Activity a, int id) {
        return ((CardView) a.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * The route number is padded with spaces, and the distance is checked twice: once bare and
     * once after the "Осталось: " prefix.
     */
    private void assertPanel(MapMainActivity a, String garageModel, String speed, String eta, String distance, int etaColour) {
        assertEquals(" 51 ", text(a, R.id.bus_route_number));
        assertEquals(garageModel, text(a, R.id.bus_garage_model));
        assertEquals(speed, text(a, R.id.bus_speed));
        assertEquals(eta, text(a, R.id.bus_eta_text));
        assertEquals(distance, text(a, R.id.bus_distance_text));
        assertEquals("Осталось: " + distance, text(a, R.id.bus_distance));
        assertEquals(a.getResources().getColor(etaColour), colour(a, R.id.eta_card));
    }

    @Test
    public void routeTrackedBusSelectionAndEtaColours() throws Exception {
        ActivityController<MapMainActivity> controller = Robolectric.buildActivity(MapMainActivity.class, MapMainActivity.createIntent(
                RuntimeEnvironment.getApplication(), "66", "177", "1457", "5102", "41.315020", "69.281877")).setup();
        MapMainActivity a = controller.get();
        GoogleMap map = mapOf((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.maps_container));
        until(() -> "2218 | 01 131 RTA".equals(text(a, R.id.bus_direction)));

        // both directions of the route, its stops (the chosen one tagged), the other buses, the tracked bus marked
        assertEquals(2, map.getPolylines().size());
        for (Polyline line : map.getPolylines()) assertEquals(9, line.getPoints().size());
        int stops = 0;
        for (Marker marker : map.getMarkers()) {
            // Only the chosen stop carries a Stop tag, and it must be 177. The other stops are
            // untagged markers whose title does not end in the speed; there are 17 of them. The
            // tracked bus is untagged too, but its title ends in ", 18 км/ч", so it is left out of
            // the count.
            if (marker.getTag() instanceof Stop) assertEquals("177", ((Stop) marker.getTag()).getName());
            if (marker.getTag() == null && !marker.getTitle().endsWith("18 км/ч")) stops++;
        }
        assertEquals(17, stops);
        assertTrue(markerOf(map, "5101") != null && markerOf(map, "5103") != null && markerOf(map, "5102") == null);
        // The tracked bus marker can arrive after the stops, hence the separate wait.
        until(() -> map.getMarkers().stream().anyMatch(m -> m.getTag() == null && m.getTitle().endsWith(", 18 км/ч")));

        // the panel: ETA under 2 km green, under 8 km yellow, beyond red
        assertPanel(a, "2218 Isuzu NP 37", "18 км/ч", "4 мин", "1 км ", R.color.greenColor);
        assertEquals("Алайский базар", text(a, R.id.bus_location));
        Marker other = markerOf(map, "5101");
        // The original marker is kept so the refresh check can tell by identity that it was
        // replaced.
        map.performMarkerClick(other);
        until(() -> text(a, R.id.bus_garage_model).startsWith("2215"));
        assertPanel(a, "2215 MAN A22 CNG", "24 км/ч", "15-18 мин", "5 км ", R.color.yellowColor);
        map.performMarkerClick(markerOf(map, "5103"));
        until(() -> text(a, R.id.bus_garage_model).startsWith("2231"));
        // At 13 km the ETA card is red, while the speed card is green for this 30 км/ч bus.
        assertPanel(a, "2231 Yutong CNG", "30 км/ч", "44 мин", "13 км ", R.color.redColor);
        assertEquals(a.getResources().getColor(R.color.greenColor), colour(a, R.id.speed_card));

        // the timer's refresh redraws the other buses around the chosen one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until(() -> markerOf(map, "5101") != null && markerOf(map, "5101") != other);
        assertTimersStop(controller);
    }

    private static ActivityController<MapMainActivity> start() {
        return Robolectric.buildActivity(MapMainActivity.class, MapMainActivity.createIntent(
                RuntimeEnvironment.getApplication(), "66", "177", "1457", "5102", "41.315020", "69.281877")).setup();
    }

    private static GoogleMap mapOf(ActivityController<MapMainActivity> controller) throws Exception {
        return mapOf((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.maps_container));
    }

    // A second screen, opened after an earlier one has shown its map, polls the buses once every 5 s as the first did.
    @Test
    public void aSecondScreenPollsTheBusesOnceEvery5s() throws Exception {
        // The first screen is fully loaded and then destroyed before tasks switch to running
        // inline on the calling thread, so the second screen's polls happen synchronously and can
        // be counted.
        ActivityController<MapMainActivity> first = start();
        GoogleMap shown = mapOf(first);
        until(() -> shown.getPolylines().size() == 2 && markerOf(shown, "5101") != null);
        first.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (MapRun.Buses buses = new MapRun.Buses()) {
            ActivityController<MapMainActivity> second = start();
            GoogleMap map = mapOf(second);
            until(() -> markerOf(map, "5101") != null);
            // The counter is reset after the initial load; one 5 s period must then cause exactly
            // one bus list request.
            buses.lists.set(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(1, buses.lists.get());
            assertTimersStop(second);
        }
    }

    // A bus come onto the route after the first poll gets its marker, one gone from it loses its own.
    @Test
    public void busesComingOntoTheRouteAndLeavingItGainAndLoseTheirMarkers() throws Exception {
        try (MapRun.Buses buses = new MapRun.Buses()) {
            // Bus 5103 is left out of the first answers, so the first poll draws no marker for it.
            buses.gone.add("5103");
            ActivityController<MapMainActivity> controller = start();
            GoogleMap map = mapOf(controller);
            until(() -> markerOf(map, "5101") != null);
            assertNull(markerOf(map, "5103"));
            // Swapping which bus is missing lets one poll show both a marker added and a marker
            // removed.
            buses.gone.clear();
            buses.gone.add("5101");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            until(() -> markerOf(map, "5103") != null && markerOf(map, "5101") == null);
            assertTimersStop(controller);
        }
    }

    // Left before its route is loaded, the screen draws no route.
    @Test
    public void leftBeforeItsRouteLoadsTheScreenDrawsNoRoute() throws Exception {
        PausedExecutorService tasks = new PausedExecutorService();
        // Tasks are held so the route task runs only after the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<MapMainActivity> controller = start();
        GoogleMap map = mapOf(controller);
        controller.pause().stop().destroy();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The route task ran after destruction, yet no polyline may appear.
        assertEquals(0, map.getPolylines().size());
    }
}
