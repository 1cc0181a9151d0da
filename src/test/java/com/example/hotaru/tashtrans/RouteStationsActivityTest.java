/*
 * Drives RouteStationsActivity with Robolectric against the TransitStandIn server and opens route
 * 66 through its own buildIntent. The helpers lay out each RecyclerView at a fixed size so its
 * rows exist as child views. They then turn each row into a station name or a "bus ..." label, so
 * a test can compare a whole list with one assertEquals. setUp makes AsyncTasks run on the calling
 * thread, and idling the main looper then delivers their results. The tests cover the title and
 * menu, bus placement in both modes, the direction swap, a station's list of routes, and
 * half-favourites.
 */
package com.example.hotaru.tashtrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.BusDataManager;
import app.api.TransitStandIn;
import app.model.StopInfo;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// A route's stations, RouteStationsActivity with its RouteStationsFragment, against the transit server stand-in:
// route 51 (id 66), its way there 171 Чорсу ... 180 Академгородок with buses 2215 and 2218, 2231 on the way back.
@RunWith(RobolectricTestRunner.class)
public class RouteStationsActivityTest {
    /**
     * The way there in list order, Чорсу first and Академгородок last. Tests build expected rows
     * from a copy of this list by inserting bus labels with with().
     */
    private static final List<String> THERE = Arrays.asList("Чорсу", "Площадь Мустакиллик", "ЦУМ", "Сквер Амира Темура",
            "Алайский базар", "Дархан", "Шастри", "Буз-1", "Академгородок");
    /**
     * The app's BusDataManager singleton, used to switch modes before open() and to read
     * half-favourites back.
     */
    private BusDataManager store;
    private RouteStationsActivity activity;
    /**
     * Kept so a test can pause and resume the open activity.
     */
    private ActivityController<RouteStationsActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before any open(), so the server is ready before setup() builds an activity.
        TransitStandIn.setUp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTasks finish before the main looper idles
        store = BusDataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    // Route 51 towards Академгородок, as the routes tab's "to" opens it.
    private void open() {
        // Route id "66", direction 0, route name "51", then name_a "Академгородок" and name_b
        // "Чорсу". The menu test reads these keys back with direction 1 and the two names swapped.
        Intent intent = RouteStationsActivity.buildIntent(RuntimeEnvironment.getApplication(), "66", 0, "51", "Академгородок", "Чорсу");
        // A second open() replaces both fields with a fresh activity, as the half-favourite test
        // does.
        activity = (controller = Robolectric.buildActivity(RouteStationsActivity.class, intent).setup()).get();
    }

    private static List<View> items(RecyclerView list) {
        // Idles first so posted adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // Without a measure and layout pass RecyclerView has no size and creates no child views,
        // so getChildCount() would be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000); // every item laid out
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(list.getChildAt(i));
        }
        return items;
    }

    // A station by its name, a bus as "bus <garage | plate>".
    private List<String> rows(int listId) {
        List<String> rows = new ArrayList<>();
        // A row with route_name_view counts as a station. Any other row counts as a bus and is
        // read through its route_eta_view, for example "bus 2215 | 01 128 RTA".
        for (View item : items(activity.findViewById(listId))) {
            TextView name = item.findViewById(R.id.route_name_view);
            rows.add(name != null ? name.getText().toString() : "bus " + ((TextView) item.findViewById(R.id.route_eta_view)).getText());
        }
        return rows;
    }

    private View station(String name) {
        // Lays the list out twice, once for the views and once for the names, and both come from
        // the same adapter. A name that is not in the list gives -1, and get() then throws.
        return items(activity.findViewById(R.id.stations_recycle_view)).get(rows(R.id.stations_recycle_view).indexOf(name));
    }

    /**
     * Returns a copy with bus inserted at index. For example, with(THERE, 1, "b") gives Чорсу, b,
     * Площадь Мустакиллик and so on, with the later rows shifted one place on.
     */
    private static List<String> with(List<String> stations, int index, String bus) {
        List<String> rows = new ArrayList<>(stations);
        rows.add(index, bus);
        return rows;
    }

    /**
     * Builds ".ShortClass v1 v2 ..." from the intent's target and its extras, in key order. A
     * missing key prints as "null".
     */
    private static String extras(Intent intent, String... keys) {
        String out = intent.getComponent().getShortClassName();
        for (String key : keys) {
            out += " " + intent.getExtras().get(key);
        }
        return out;
    }

    @Test
    public void titleNamesRouteAndTerminalAndTheMenuSwapsDirectionOrOpensTheMap() {
        open();
        assertEquals("№ 51 -> \"Академгородок\"", activity.getSupportActionBar().getTitle().toString());
        assertEquals("В сторону \"Академгородок\"", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // action_settings starts this activity for the other direction: route_direction 1, with
        // name_a and name_b swapped.
        assertEquals(".RouteStationsActivity 66 1 51 Чорсу Академгородок", extras(shadowOf(activity).getNextStartedActivity(),
                "route_id", "route_direction", "route_name", "name_a", "name_b"));
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_map);
        // action_map passes only the route id on to MapMainActivity.
        assertEquals(".MapMainActivity 66", extras(shadowOf(activity).getNextStartedActivity(), "route_id"));
    }

    @Test
    public void stationsOfTheDirectionWithTheRoutesBusesFromLisaApiBusBetweenThem() {
        open();
        // The inner call puts 2218 before Алайский базар at index 4. The outer call then puts 2215
        // after Чорсу at index 1, which pushes 2218 down to index 5.
        assertEquals(with(with(THERE, 4, "bus 2218 | 01 131 RTA"), 1, "bus 2215 | 01 128 RTA"), rows(R.id.stations_recycle_view));
        assertEquals("Академгородок ↓ 2", ((TextView) activity.findViewById(R.id.primary_list_count)).getText().toString());
        List<String> back = rows(R.id.opposite_stations_recycle_view);
        // Only the first five rows of the way back are checked, from Академгородок through bus
        // 2231 after Шастри.
        assertEquals(Arrays.asList("Академгородок", "Буз-1", "Шастри", "bus 2231 | 01 402 RTA", "Дархан"), back.subList(0, 5));
        // Index 1 is bus 2215's row, and its bus_name_view holds the speed.
        View bus = items(activity.findViewById(R.id.stations_recycle_view)).get(1);
        assertEquals("24 км/ч", ((TextView) bus.findViewById(R.id.bus_name_view)).getText().toString());
        assertNull(bus.findViewById(R.id.cardmain)); // the bus row alone, no empty route card
    }

    // The swap item reloads both lists the other way round, each with its own buses.
    @Test
    public void theSwapItemTurnsBothListsRoundWithTheirOwnBuses() {
        open();
        // Both lists are read before the swap, so the assertions below compare them with the lists
        // after the swap.
        List<String> there = rows(R.id.stations_recycle_view);
        List<String> back = rows(R.id.opposite_stations_recycle_view);
        shadowOf(activity).clickMenuItem(R.id.action_swap_directions);
        assertEquals(back, rows(R.id.stations_recycle_view));
        assertEquals(there, rows(R.id.opposite_stations_recycle_view));
        controller.pause().resume(); // the refresh after a return keeps to the swapped directions
        // Moves the looper clock 8 s ahead, so any refresh scheduled in that time runs before the
        // list is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(back, rows(R.id.stations_recycle_view));
    }

    @Test
    public void nearBusModePlacesTheBusesAndTheTimerRefreshesThem() {
        store.setNotifyEnabled(false); // the other mode: near_bus at the route's second station
        open();
        // In this mode the bus row shows only the plate, right after Чорсу.
        List<String> there = with(THERE, 1, "bus 01 128 RTA");
        assertEquals(there, rows(R.id.stations_recycle_view));
        assertEquals(THERE.size(), rows(R.id.opposite_stations_recycle_view).size()); // no bus on the way back

        store.setLocationEnabled(true); // GPS mode asks near_bus nothing: the next refresh finds no bus
        // Moves the clock 8 s ahead so the refresh that runs with GPS mode on has happened before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(THERE, rows(R.id.stations_recycle_view));
        store.setLocationEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // With GPS mode off again, the next refresh puts the bus back in the same place.
        assertEquals(there, rows(R.id.stations_recycle_view));
    }

    @Test
    public void aStationExpandsToTheRoutesThroughItEachOpeningItsStations() {
        open();
        View square = station("Сквер Амира Темура");
        // Clicking router expands the station row to show its nested stops_recyclerview.
        square.findViewById(R.id.router).performClick();
        // items() also lays out this nested list, so its route rows exist as children.
        List<View> routes = items(square.findViewById(R.id.stops_recyclerview));
        assertEquals(2, routes.size());
        assertEquals("51 67", ((TextView) routes.get(0)).getText() + " " + ((TextView) routes.get(1)).getText());
        routes.get(1).performClick(); // 67 passes the square on its way back
        // Route 67 opens as route id 24, direction 1, name_a Алайский базар, and position 8 for
        // the station in that list.
        assertEquals(".RouteStationsActivity 24 1 67 Алайский базар 8", extras(shadowOf(activity).getNextStartedActivity(),
                "route_id", "route_direction", "route_name", "name_a", "position"));
    }

    @Test
    public void openingAStationCountsItAsHalfFavouriteShownAtTheTopNextTime() {
        open();
        station("ЦУМ").findViewById(R.id.plus_stops).performClick();
        assertEquals(".NewFavoriteActivity 174,0", extras(shadowOf(activity).getNextStartedActivity(), "fav_id"));
        station("Площадь Мустакиллик").findViewById(R.id.route_name_view).performClick();
        // A tap on the station name opens BusOnStationActivity for route 66, station 173,
        // direction 0.
        assertEquals(".BusOnStationActivity 66 173 0", extras(shadowOf(activity).getNextStartedActivity(), "route_id", "station_id", "direction"));
        StopInfo half = (StopInfo) store.loadHalfFavorites().get(0);
        // The half-favourite keeps the route id in code, the direction in name and the station id
        // in address.
        assertEquals("66 0 173", half.getCode() + " " + half.getName() + " " + half.getAddress());

        // Opening again reads the stored half-favourite, which now shows in favorite_routes_view.
        open();
        assertEquals(Arrays.asList("Площадь Мустакиллик"), rows(R.id.favorite_routes_view));
        // While the favourite row is shown, the title view holds the screen's title string instead
        // of the direction text checked in the first test.
        assertEquals(activity.getString(R.string.title_activity_route_stations), ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
