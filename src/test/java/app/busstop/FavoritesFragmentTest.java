/*
 * Drives SessionActivity's history list over a BusDataManager that TransitStandIn rebuilds for
 * each test. Three history items are added through the store, the activity is built and the main
 * looper drained. The single test then checks the rows, the intents their clicks start, the clear
 * button and the fragment's options menu. The rows show the items added later first, and each
 * row's title and subtitle depend on the item's type and values.
 */
package app.busstop;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hotaru.tashtrans.BusOnStationActivity;
import com.example.hotaru.tashtrans.FavoriteAddActivity;
import com.example.hotaru.tashtrans.FavoriteListActivity;
import com.example.hotaru.tashtrans.FavoriteViewActivity;
import com.example.hotaru.tashtrans.InfoTransActivity;
import com.example.hotaru.tashtrans.MapLocationActivity;
import com.example.hotaru.tashtrans.R;
import com.example.hotaru.tashtrans.SessionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.api.AppPrefs;
import app.api.BusDataManager;
import app.api.TransitStandIn;
import app.model.FavoriteItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// The history (SessionActivity's FavoritesFragment, also the main screen's third tab) against the transit server stand-in.
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private Context context;

    /**
     * TransitStandIn.setUp must come before any BusDataManager.getInstance, so the store used
     * below is built over this test's empty database.
     */
    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Viewed stations and favourites newest first; a click opens the station or the favourite with its values; clear
    // empties it; the menu items open the screens they name.
    @Test
    public void historyListsOpensClearsAndMenu() {
        BusDataManager store = BusDataManager.getInstance(context);
        // Type 1 is the viewed station; the values given here come back as the extras checked
        // after its row is clicked.
        store.addHistoryItem(new FavoriteItem(1, "66", "171", "0", "Чорсу", "51", "Академгородок"));
        // Both type-2 items are shown with the name as the subtitle; with this data the id "171,0"
        // gives the "QR-код" title and the id "3" gives "Остановка".
        store.addHistoryItem(new FavoriteItem(2, "171,0", "Чорсу"));
        store.addHistoryItem(new FavoriteItem(2, "3", "Дом"));
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class).setup().get();
        // Drains the main looper so the history load posted during setup has filled the list
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("История", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        // Expected rows in reverse order of the add calls: row 0 is the last item added.
        String[][] rows = {{"Остановка", "Дом"}, {"QR-код", "Чорсу"}, {"51 -> Академгородок", "Чорсу"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(list.getChildAt(i), R.id.title));
            assertEquals(rows[i][1], text(list.getChildAt(i), R.id.subtitle));
        }

        // Row 2 is the first item added, the type-1 station, so it opens BusOnStationActivity.
        list.getChildAt(2).performClick();
        Intent station = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusOnStationActivity.class.getName(), station.getComponent().getClassName());
        String[] extras = {"route_id", "66", "station_id", "171", "station_dist", "0", "route_name", "51",
                "name_a", "Академгородок", "station_name", "Чорсу", "direction", "0"}; // 171 is on route 66's way there
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], station.getStringExtra(extras[i]));
        }
        // Row 0 is the favourite with id 3; it opens FavoriteViewActivity with that id and its
        // name.
        list.getChildAt(0).performClick();
        Intent favorite = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteViewActivity.class.getName(), favorite.getComponent().getClassName());
        assertEquals("3", favorite.getStringExtra("favorite_id"));
        assertEquals("Дом", favorite.getStringExtra("favorite_name"));

        TextView clear = activity.findViewById(R.id.clear_button);
        assertEquals("Очистить", clear.getText().toString());
        // Clearing must empty both the adapter and the stored session list, which then reads back
        // as null.
        clear.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(AppPrefs.getSessionList(context));

        // The menu is handled by the fragment in the session container, so its
        // onOptionsItemSelected is called directly with each item id.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.session_fragment_container);
        int[] items = {R.id.menu_route_map, R.id.menu_info_stops, R.id.menu_route_code, R.id.menu_favorites};
        Class<?>[] screens = {MapLocationActivity.class, InfoTransActivity.class, FavoriteAddActivity.class, FavoriteListActivity.class};
        for (int i = 0; i < items.length; i++) {
            fragment.onOptionsItemSelected(new RoboMenuItem(items[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own item.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
