/*
 * Drives FavoriteViewActivity under Robolectric against TransitStandIn, with StationScreens
 * preparing the store and settling pending work. Each test calls open(), which saves a favourite
 * named "Дом" for one station and opens the screen for favourite id "1". The tests then check four
 * things: the titles and the history entry written on opening, the order of rows and the empty
 * state, the refresh cycle tied to pause and resume, and which screen each button, menu item or
 * row starts. The refresh test idles the main looper for fixed durations and uses the adapter's
 * identity to tell whether a refresh ran.
 */
package com.example.hotaru.tashtrans;

import static com.example.hotaru.tashtrans.StationScreens.column;
import static com.example.hotaru.tashtrans.StationScreens.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.api.BusDataManager;
import app.model.FavoriteItem;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// FavoriteViewActivity + FavoriteRoutesFragment against the transit server stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FavoriteViewActivityTest {
    @Before
    public void setUp() throws Exception {
        // Runs the shared StationScreens set-up before each test; open() then relies on the
        // favourite it adds being reachable as id "1", which the intent and the history check both
        // use.
        StationScreens.setUp();
    }

    /**
     * Saves the favourite and starts FavoriteViewActivity through create, start and resume, then
     * settles so loaded rows are on screen before returning. routesCsv lists route ids with a
     * leading comma, e.g. ",24,66" for routes 67 and 51; stationId is the stop, e.g. "176".
     */
    private ActivityController<FavoriteViewActivity> open(String routesCsv, String stationId) {
        StationScreens.addFavorite("Дом", stationId, routesCsv);
        Intent intent = FavoriteViewActivity.newIntent(RuntimeEnvironment.getApplication(), "1", "Дом");
        ActivityController<FavoriteViewActivity> controller = Robolectric.buildActivity(FavoriteViewActivity.class, intent).setup();
        // Without settling, the list would still be empty when the tests read it.
        settle();
        return controller;
    }

    @Test
    public void nearestBusOfEachRouteByEtaThenAllBusesEvery8sWhileShown() {
        // route 67 before 51 in the favourite: the rows still come by ETA
        ActivityController<FavoriteViewActivity> controller = open(",24,66", "176");
        FavoriteViewActivity activity = controller.get();
        assertEquals("Дом", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        assertEquals("\"Алайский базар\"", activity.getSupportActionBar().getTitle().toString());
        // Opening the screen records a visit; the newest history entry, at index 0, must be a
        // FavoriteItem of type 2 holding the favourite's id "1" in its stops field and its name as
        // the code.
        FavoriteItem visit = (FavoriteItem) BusDataManager.getInstance(activity).loadHistory().get(0);
        assertEquals(Arrays.asList(2, "1", "Дом"), Arrays.asList(visit.getType(), visit.getStopsCsv(), visit.getCode()));

        RecyclerView list = activity.findViewById(R.id.favorite_recycler_view);
        // column reads one view from each row in order; here 51 comes first because its nearest
        // bus has the shorter ETA.
        assertEquals(Arrays.asList("51", "67"), column(list, R.id.bus_number));
        // Show all switches from one row per route to every approaching bus; after settling, the
        // four ETAs come ascending, with a range such as "12-15 мин" kept as shown.
        activity.findViewById(R.id.button_show_all).performClick();
        settle();
        assertEquals(Arrays.asList("1 мин", "12-15 мин", "41 мин", "44 мин"), column(list, R.id.bus_eta));

        // Each refresh installs a new adapter, so the instance is kept and later compared by
        // identity, not by contents.
        RecyclerView.Adapter shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        settle();
        assertNotSame(shown, list.getAdapter());
        // While paused the screen must not refresh: 16 s, two 8 s periods, pass and the adapter
        // stays the same object.
        controller.pause();
        shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        settle();
        assertSame(shown, list.getAdapter());
        // Resuming refreshes right away, with no further idle time needed.
        controller.resume();
        settle();
        assertNotSame(shown, list.getAdapter());
    }

    @Test
    public void noBusComingShowsTheEmptyText() {
        // route 140 (id 90) is out of service: no bus of it comes to Бешагач
        FavoriteViewActivity activity = open(",90", "172").get();
        // When no bus of the favourite's routes is coming, the empty text takes the list's place:
        // the text is visible and the list is gone.
        TextView empty = activity.findViewById(R.id.empty_view);
        assertEquals(activity.getString(R.string.no_buses), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favorite_recycler_view).getVisibility());
    }

    /**
     * Pops the next intent the activity started and asserts its target; each call consumes one
     * intent, so the checks must follow the clicks in the same order.
     */
    private static Intent next(FavoriteViewActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void buttonsMenuAndABusOpenTheirScreens() {
        FavoriteViewActivity activity = open(",66", "176").get();
        // The timer screen receives the favourite's id under "favorite_id", while the edit screen,
        // reached from the button and from the map menu item, takes it under "fav_id".
        activity.findViewById(R.id.button_timer).performClick();
        assertEquals("1", next(activity, TimerActivity.class).getStringExtra("favorite_id"));
        activity.findViewById(R.id.favorite_button).performClick();
        assertEquals("1", next(activity, NewFavoriteActivity.class).getStringExtra("fav_id"));
        shadowOf(activity).clickMenuItem(R.id.menu_item_favorite_map);
        assertEquals("1", next(activity, NewFavoriteActivity.class).getStringExtra("fav_id"));
        shadowOf(activity).clickMenuItem(R.id.menu_item_history);
        next(activity, SessionActivity.class);
        // The refresh toast shows at once, before any settling.
        shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
        assertEquals(activity.getString(R.string.refreshing), ShadowToast.getTextOfLatestToast());
        settle();

        ((RecyclerView) activity.findViewById(R.id.favorite_recycler_view)).getChildAt(0).performClick();
        // With only route 66 saved, the first row is bus 5102 at station 176, and tapping it opens
        // the map with route, station and bus ids.
        Intent map = next(activity, MapMainActivity.class);
        assertEquals(Arrays.asList("66", "176", "5102"), Arrays.asList(map.getStringExtra("route_id"),
                map.getStringExtra("station_id"), map.getStringExtra("bus_id")));
    }
}
