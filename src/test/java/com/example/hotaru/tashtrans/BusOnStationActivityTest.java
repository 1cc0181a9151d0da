package com.example.hotaru.tashtrans;

import static com.example.hotaru.tashtrans.StationScreens.column;
import static com.example.hotaru.tashtrans.StationScreens.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

// BusOnStationActivity + BusStationFragment against the transit server stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BusOnStationActivityTest {
    @Before
    public void setUp() throws Exception {
        StationScreens.setUp();
    }

    @Test
    public void titlesArrivalsEvery8sHistoryAndTheFavouriteButtons() {
        // The history entry checked below holds these values, so changing an argument here changes
        // that check too.
        Intent intent = BusOnStationActivity.newIntent(RuntimeEnvironment.getApplication(),
                "66", "176", "5518", "51", "Чорсу", "Алайский базар", "0");
        ActivityController<BusOnStationActivity> controller = Robolectric.buildActivity(BusOnStationActivity.class, intent).setup();
        settle();
        BusOnStationActivity activity = controller.get();
        assertEquals("№ 51, направление \"Чорсу\"", ((TextView) activity.findViewById(R.id.routetitle)).getText().toString());
        assertEquals("Остановка: \"Алайский базар\"", ((TextView) activity.findViewById(R.id.stationtitle)).getText().toString());
        assertEquals("\"Алайский базар\"", activity.getSupportActionBar().getTitle().toString());

        // 5104 (depot) and 5106 (off the way) are left out; 5103 comes back from the terminus
        RecyclerView list = activity.findViewById(R.id.favorite_recycler_view);
        // Arrivals are listed in order of their times, soonest first.
        assertEquals(Arrays.asList("2218 | 01 131 RTA", "2215 | 01 128 RTA", "2231 | 01 402 RTA"), column(list, R.id.bus_line));
        assertEquals(Arrays.asList("1 мин", "12-15 мин", "41 мин"), column(list, R.id.bus_eta));
        // A refresh installs a new adapter, so comparing adapter identity shows whether the timer
        // ran.
        RecyclerView.Adapter shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        settle();
        assertNotSame(shown, list.getAdapter());
        // Pausing must stop the timer: 16 seconds spans two 8-second periods, and the adapter
        // stays the same.
        controller.pause();
        shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        settle();
        assertSame(shown, list.getAdapter());

        // Index 0 is the newest history item, the one recorded for this visit.
        FavoriteItem visit = (FavoriteItem) BusDataManager.getInstance(activity).loadHistory().get(0);
        assertEquals(Arrays.asList(1, "66", "176", "5518", "Алайский базар", "51", "Чорсу"), Arrays.asList(visit.getType(),
                visit.getRouteId(), visit.getDirection(), visit.getStopId(), visit.getTitle(), visit.getOrigin(), visit.getDestination()));

        activity.findViewById(R.id.favorite_add_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteAddCheckBoxActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("176", add.getStringExtra("station_id"));
        activity.findViewById(R.id.favorite_view_button).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The view button passes the station id with ",0" appended, the same form as the QR-code
        // history item.
        assertEquals("176,0", view.getStringExtra("favorite_id"));

        // all the routes at the station: the nearest bus of 51 and of 67
        FavoriteViewActivity all = Robolectric.buildActivity(FavoriteViewActivity.class, view).setup().get();
        settle();
        assertEquals(all.getString(R.string.all_routes_title), all.getSupportActionBar().getTitle().toString());
        // One row per route at the station.
        assertEquals(Arrays.asList("51", "67"), column((RecyclerView) all.findViewById(R.id.favorite_recycler_view), R.id.bus_number));
    }
}
