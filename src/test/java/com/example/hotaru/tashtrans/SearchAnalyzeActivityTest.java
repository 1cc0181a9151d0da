/*
 * Drives SearchAnalyzeActivity's route planner under Robolectric on the TransitStandIn server.
 * MapRun's helpers get the GoogleMap, wait with until, and read marker titles and view text.
 * AsyncTasks go to a PausedExecutorService kept in the static MapRun.tasks, so the tests and those
 * helpers share one queue; setUp builds a fresh activity for each test and tearDown clears the
 * field. search() taps the start at Чорсу and then a destination, and waits until the results list
 * can be shown. The tests check a transfer plan, a direct plan, no plan, the 200 m rule with
 * restart, and leaving the screen while a route loads.
 */
package com.example.hotaru.tashtrans;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.TransitStandIn;
import app.model.ArrivalInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.example.hotaru.tashtrans.MapRun.text;
import static com.example.hotaru.tashtrans.MapRun.titles;
import static com.example.hotaru.tashtrans.MapRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The route planner (main menu "settings"): a tap on the map places the start, a second the destination.
@RunWith(RobolectricTestRunner.class)
public class SearchAnalyzeActivityTest {
    /**
     * The start tap in most tests. It lies near enough to a stop that a tap there places the start
     * markers.
     */
    private static final LatLng CHORSU = new LatLng(41.3224, 69.2347);
    private ActivityController<SearchAnalyzeActivity> controller;
    private SearchAnalyzeActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
        // the planner's tasks in the order the app starts them, each one's result published before the next runs
        ShadowPausedAsyncTask.overrideExecutor(MapRun.tasks = new PausedExecutorService());
        // createIntent and setup() start the activity. The map is then taken from the fragment
        // held in search_map_fragment_container.
        controller = Robolectric.buildActivity(SearchAnalyzeActivity.class,
                SearchAnalyzeActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        activity = controller.get();
        map = MapRun.mapOf(activity, R.id.search_map_fragment_container);
    }

    @After
    public void tearDown() {
        // Clears the static so one test's queue never reaches the next test.
        MapRun.tasks = null;
    }

    private RecyclerView search(LatLng to) throws Exception {
        map.performMapClick(CHORSU);
        // Waits until more markers than the lone "Вы здесь" one are on the map, which means the
        // start has been placed.
        until(() -> map.getMarkers().size() > 1);
        map.performMapClick(to);
        // The show-list button turning visible marks the end of the search.
        until(() -> activity.findViewById(R.id.search_started_show_list_button).getVisibility() == View.VISIBLE);
        RecyclerView list = activity.findViewById(R.id.results_list_recycler_view);
        // Lays the list out at 480x800 so its rows become children that getChildAt can reach.
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String cell(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void aTransferPlanIsListedWithItsTimeAndDrawnLegByLeg() throws Exception {
        RecyclerView list = search(new LatLng(41.2596, 69.2237)); // Южный вокзал: the 51, then the 67
        // Marker titles after both taps: the "Вы здесь" marker, then two each for the start and
        // the destination.
        assertEquals(Arrays.asList("Вы здесь", "Чорсу", "Чорсу", "Южный вокзал", "Южный вокзал"), titles(map));
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertEquals("51 67", cell(item, R.id.list_item_cell_title) + " " + cell(item, R.id.list_item_cell_transfer_title));
        assertEquals("Время поездки с ожиданием ~ 27 мин", cell(item, R.id.list_item_cell_time_title));
        assertEquals("Начало: Чорсу \nПересадка: Сквер Амира Темура \nКонечная:Южный вокзал", cell(item, R.id.list_item_cell_description));
        int timed = 0; // the 67's bus is timed to the change, not to Чорсу, off its way (about 10000 km)
        // Reads the activity's private segments field by reflection. A route 67 bus with an ETA
        // under 100 counts as timed.
        for (ArrivalInfo bus : (List<ArrivalInfo>) ReflectionHelpers.getField(activity, "segments")) {
            if (bus.getPlate().equals("67") && bus.getEta() < 100) timed++;
        }
        assertEquals(1, timed);

        item.performClick();
        // Clicking the plan draws one polyline per leg, so the wait ends once both legs exist.
        until(() -> map.getPolylines().size() == 2);
        assertEquals("Сперва № 51 затем № 67 ~ 27 мин.", text(activity, R.id.bottom_panel_text));
        assertTrue(titles(map).containsAll(Arrays.asList("№ - 51", "№ - 67", "Сквер Амира Темура")));
        // the 51 from Чорсу (171) the way there to the change at Сквер Амира Темура, then the 67 on to Южный вокзал
        List<LatLng> first = map.getPolylines().get(0).getPoints();
        List<LatLng> second = map.getPolylines().get(1).getPoints();
        // The first leg starts exactly at Чорсу's latitude and ends at the change at 41.311180.
        // The second leg ends within 0.0005 of the destination.
        assertEquals(41.322408, first.get(0).latitude, 0.0);
        assertEquals(41.311180, first.get(first.size() - 1).latitude, 0.0);
        assertEquals(41.2597, second.get(second.size() - 1).latitude, 0.0005);

        activity.findViewById(R.id.search_started_show_list_button).performClick(); // "К списку"
        // "К списку" brings the results list back into view.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aDirectPlanIsDrawnFromTheStart() throws Exception {
        RecyclerView list = search(new LatLng(41.3086, 69.2692)); // ЦУМ, on the 51
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // A direct plan has one leg, so one polyline. It starts at the same Чорсу point as the
        // transfer plan's first leg.
        until(() -> map.getPolylines().size() == 1);
        assertEquals("Поездка без пересадок на № 51 ~ 5 мин.", text(activity, R.id.bottom_panel_text));
        assertEquals(41.322408, map.getPolylines().get(0).getPoints().get(0).latitude, 0.0);
    }

    @Test
    public void withNoRouteBetweenTheStopsTheListStaysEmpty() throws Exception {
        map.performMapClick(new LatLng(41.2441, 69.1726)); // Ипподром, the 93 only
        until(() -> map.getMarkers().size() > 1);
        map.performMapClick(new LatLng(41.3182, 69.2958)); // Дархан, the 51 only
        // With no plan, the wait is on the button becoming enabled, not on its visibility.
        until(() -> activity.findViewById(R.id.search_started_show_list_button).isEnabled());
        assertEquals("Обработано 4 из 4", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.results_list_recycler_view)).getAdapter().getItemCount());
        assertEquals(0, map.getPolylines().size());
    }

    @Test
    public void aTapWithNoStopWithin200MetresPlacesNothingAndRestartClearsTheStart() throws Exception {
        // A point far from any stop. The toast names the 200 m radius and no marker is added.
        map.performMapClick(new LatLng(41.20, 69.10));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("В радиусе 200 метров нету ни одной остановки. Выберите другую точку", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Вы здесь"), titles(map));
        View restart = activity.findViewById(R.id.search_started_restart_button);
        // Restart stays disabled until a start has been placed.
        assertFalse(restart.isEnabled());

        map.performMapClick(CHORSU); // still the start
        // Three markers: "Вы здесь" plus the two the start adds, as in the titles of the transfer
        // test.
        until(() -> map.getMarkers().size() == 3);
        assertTrue(restart.isEnabled());
        restart.performClick();
        // Restart takes the map back to the lone "Вы здесь" marker and disables itself again.
        assertEquals(Arrays.asList("Вы здесь"), titles(map));
        assertFalse(restart.isEnabled());
        map.performMapClick(CHORSU); // the start again, not the destination
        until(() -> restart.isEnabled());
        // Still three markers, so the tap placed a start, not a destination.
        assertEquals(3, map.getMarkers().size());
    }

    // Left while a chosen plan's route loads, the screen draws no route.
    @Test
    public void leftWhileAChosenPlansRouteLoadsTheScreenDrawsNoRoute() throws Exception {
        RecyclerView list = search(new LatLng(41.3086, 69.2692)); // ЦУМ, on the 51
        list.getChildAt(0).performClick();
        // The activity is destroyed while the plan's route load is still queued.
        controller.pause().stop().destroy();
        // runAll runs the load after destroy, and the idle delivers its result, yet no polyline is
        // drawn.
        MapRun.tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map.getPolylines().size());
    }
}
