package com.example.hotaru.tashtrans;

import static com.example.hotaru.tashtrans.MapMainActivityTest.assertTimersStop;
import static com.example.hotaru.tashtrans.MapMainActivityTest.mapOf;
import static com.example.hotaru.tashtrans.MapMainActivityTest.markerOf;
import static com.example.hotaru.tashtrans.MapMainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.TransitStandIn;
import app.model.ArrivalInfo;
import app.model.Stop;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

// SimpleMapActivity with BusMapFragment against the transit server stand-in.
@RunWith(RobolectricTestRunner.class)
public class SimpleMapActivityTest {
    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
    }

    // What the map shows: bus markers by their route number, stations by id (s), route lines by their point counts (p).
    private static String shown(GoogleMap map) {
        // The TreeSet sorts and removes duplicates. The text so ignores marker order, and two
        // buses of route 51 show as one "51".
        TreeSet<String> out = new TreeSet<>();
        // Station markers carry a Stop tag whose name is the station id. Bus markers go by their
        // title.
        for (Marker m : map.getMarkers()) out.add(m.getTag() instanceof Stop ? "s" + ((Stop) m.getTag()).getName() : m.getTitle());
        for (Polyline p : map.getPolylines()) out.add("p" + p.getPoints().size());
        return String.join(" ", out);
    }

    private static Marker station(GoogleMap map, String id) {
        // Gives null when no station marker has that id.
        for (Marker m : map.getMarkers()) if (m.getTag() instanceof Stop && ((Stop) m.getTag()).getName().equals(id)) return m;
        return null;
    }

    @Test
    public void busesAndStationsAroundTheCameraStationRoutesBusRouteAndClearing() throws Exception {
        ActivityController<SimpleMapActivity> controller = Robolectric.buildActivity(SimpleMapActivity.class).setup();
        SimpleMapActivity a = controller.get();
        // The fine location permission is the first one requested on start.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        GoogleMap map = mapOf((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.maps_container));
        until(() -> shown(map).equals("93 s183 s283"));

        // the camera moved to ЦУМ: buses within 2500 m (two of route 51, one of 67), stations within 1000 m
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(41.308547, 69.269155)));
        map.performCameraIdle();
        until(() -> shown(map).equals("51 67 s173 s174 s175 s273 s274 s275"));

        // a bus tapped: its card, and its route (67) drawn with the route's stops
        map.performMarkerClick(markerOf(map, "6701"));
        assertEquals("Mercedes-Benz Conecto Low Floor 1307 | 01 210 MTA", ((TextView) a.findViewById(R.id.headerText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardView2).getVisibility());
        // The tapped bus's route adds one 5-point line and its stops. The camera's stations 173,
        // 174, 273 and 274 drop out.
        until(() -> shown(map).equals("51 67 p5 s175 s176 s181 s182 s183 s275 s276 s281 s282 s283"));

        // a tap on the map clears the route and the cards, and the stations around the camera come back
        map.performMapClick(new LatLng(41.3, 69.27));
        assertEquals(View.GONE, a.findViewById(R.id.cardView2).getVisibility());
        until(() -> shown(map).equals("51 67 s173 s174 s175 s273 s274 s275"));

        // a station tapped: the routes through it in the activity's list; a route chosen: its line, stops and buses
        map.performMarkerClick(station(map, "275"));
        RecyclerView list = a.findViewById(R.id.left_drawer);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Сквер Амира Темура", ((TextView) a.findViewById(R.id.nameText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardView).getVisibility());
        // measure(0, 0) measures both sides unspecified, since UNSPECIFIED with size 0 is the
        // value 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The second row is route 67. Its click below opens that route.
        assertEquals("67", ((TextView) list.getChildAt(1).findViewById(R.id.map_route_name)).getText().toString());
        list.getChildAt(1).performClick();
        until(() -> shown(map).equals("67 p5 s175 s176 s181 s182 s183 s275 s276 s281 s282 s283"));
        assertTimersStop(controller);
    }

    // The buses are redrawn every 6 s while the screen shows, not while it is paused, and again once it is back.
    @Test
    public void refreshTimerStopsWhilePausedAndRestartsOnReturn() throws Exception {
        ActivityController<SimpleMapActivity> controller = Robolectric.buildActivity(SimpleMapActivity.class).setup();
        GoogleMap map = mapOf((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.maps_container));
        until(() -> markerOf(map, "9301") != null);
        Marker bus = markerOf(map, "9301");
        controller.pause();
        // 12 s of paused time spans two 6 s periods in which no refresh may run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The real sleep lets any background load from a stray tick finish, so the idle below
        // would deliver its markers.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A refresh replaces markers with new objects, so the same instance proves no redraw
        // happened.
        assertSame(bus, markerOf(map, "9301"));
        controller.resume();
        // One 6 s period after the resume is enough for a redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        until(() -> markerOf(map, "9301") != null && markerOf(map, "9301") != bus);
        assertTimersStop(controller);
    }

    private static final LatLng TSUM = new LatLng(41.308547, 69.269155);

    private static int activeColour(SimpleMapActivity a) {
        return ((CardView) a.findViewById(R.id.activeCard)).getCardBackgroundColor().getDefaultColor();
    }

    // A bus the server marks active (isShadow, or its position over 10 min old) colours the active card; the next bus
    // tapped, not active, takes the colour off again.
    @Test
    public void theActiveCardColouredOnlyForAnActiveBus() throws Exception {
        ActivityController<SimpleMapActivity> controller = Robolectric.buildActivity(SimpleMapActivity.class).setup();
        SimpleMapActivity a = controller.get();
        GoogleMap map = mapOf((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.maps_container));
        until(() -> shown(map).equals("93 s183 s283"));
        map.moveCamera(CameraUpdateFactory.newLatLng(TSUM));
        map.performCameraIdle();
        until(() -> markerOf(map, "6701") != null);
        ((ArrivalInfo) markerOf(map, "6701").getTag()).setActive(true);
        map.performMarkerClick(markerOf(map, "6701"));
        assertEquals(a.getColor(R.color.colorAccent), activeColour(a));
        map.performMarkerClick(markerOf(map, "5102"));
        // The next bus is not active, so the card goes back to white2.
        assertEquals(a.getColor(R.color.white2), activeColour(a));
        assertTimersStop(controller);
    }

    // A tapped bus's route keeps its stations through the 6 s refreshes, and the screen keeps just the bus markers it shows.
    @Test
    public void aTappedBusRouteKeepsItsStationsThroughTheRefreshes() throws Exception {
        ActivityController<SimpleMapActivity> controller = Robolectric.buildActivity(SimpleMapActivity.class).setup();
        BusMapFragment fragment = (BusMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.maps_container);
        GoogleMap map = mapOf(fragment);
        until(() -> shown(map).equals("93 s183 s283"));
        map.moveCamera(CameraUpdateFactory.newLatLng(TSUM));
        map.performCameraIdle();
        until(() -> shown(map).equals("51 67 s173 s174 s175 s273 s274 s275"));
        // Six markers, one per station in the text above, with no duplicates kept.
        assertEquals(6, ((List) ReflectionHelpers.getField(fragment, "stationMarkers")).size());
        map.performMarkerClick(markerOf(map, "6701"));
        String route = "51 67 p5 s175 s176 s181 s182 s183 s275 s276 s281 s282 s283";
        until(() -> shown(map).equals(route));
        // Each pass waits until the refresh has replaced 6701's marker. Only then is the whole map
        // compared again.
        for (int i = 0; i < 2; i++) {
            Marker bus = markerOf(map, "6701");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            until(() -> markerOf(map, "6701") != bus);
            assertEquals(route, shown(map));
        }
        // Still three bus markers (two of 51, one of 67) after two refreshes, so old markers are
        // not kept alongside new ones.
        assertEquals(3, ((List) ReflectionHelpers.getField(fragment, "busMarkers")).size());
        assertTimersStop(controller);
    }

    // Left right after a bus is tapped, the screen draws no route once the route has loaded.
    @Test
    public void leftBeforeATappedBusRouteLoadsTheScreenDrawsNoRoute() throws Exception {
        ActivityController<SimpleMapActivity> controller = Robolectric.buildActivity(SimpleMapActivity.class).setup();
        GoogleMap map = mapOf((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.maps_container));
        until(() -> markerOf(map, "9301") != null);
        // The executor is paused only after the first load, so just the tapped bus's route task is
        // held back.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        map.performMarkerClick(markerOf(map, "9301"));
        controller.pause().stop().destroy();
        // The held task completes after destroy. Idling delivers its result to the destroyed
        // screen.
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map.getPolylines().size());
    }
}
