/*
 * Covers the two ways into FavoriteAddCheckBoxActivity. From FavoriteAddActivity's station search
 * it creates a new favourite; from newIntent with an existing favourite id it edits that favourite
 * in place. checked() reads each route row's text, adding " +" when the row is checked, and
 * saved() reads a stored favourite as a BusRoute by index. The assertions show what each getter
 * holds here: getEndStop the favourite id, getNumber the name, getTitle the station id, getCode
 * the station name, getStopsCsv the chosen route ids, each preceded by a comma.
 */
package com.example.hotaru.tashtrans;

import static com.example.hotaru.tashtrans.StationScreens.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.api.BusDataManager;
import app.model.BusRoute;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// "Add bus station" (FavoriteAddActivity) to FavoriteAddCheckBoxActivity: FavoriteStationFragment's add and update.
@RunWith(RobolectricTestRunner.class)
public class FavoriteAddCheckBoxActivityTest {
    @Before
    public void setUp() throws Exception {
        StationScreens.setUp();
    }

    private static List<String> checked(RecyclerView routes) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < routes.getChildCount(); i++) {
            CheckedTextView route = routes.getChildAt(i).findViewById(android.R.id.text1);
            texts.add(route.getText() + (route.isChecked() ? " +" : ""));
        }
        return texts;
    }

    private static BusRoute saved(int index) {
        return (BusRoute) BusDataManager.getInstance(RuntimeEnvironment.getApplication()).loadFavorites().get(index);
    }

    @Test
    public void aStationFoundByNameSavedWithTheCheckedRoutes() {
        FavoriteAddActivity search = Robolectric.buildActivity(FavoriteAddActivity.class).setup().get();
        settle();
        ((EditText) search.findViewById(R.id.station_search)).setText("алай");
        settle();
        RecyclerView stations = search.findViewById(R.id.station_list);
        assertEquals(2, stations.getChildCount()); // 176 and 276
        // Row 0 is station 176, whose route list is checked below.
        stations.getChildAt(0).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();

        FavoriteAddCheckBoxActivity activity = Robolectric.buildActivity(FavoriteAddCheckBoxActivity.class, intent).setup().get();
        settle();
        EditText name = activity.findViewById(R.id.favorite_name);
        assertEquals("Алайский базар", name.getText().toString());
        RecyclerView routes = activity.findViewById(R.id.route_check_list);
        // Each click toggles a row: 51 is clicked twice and ends unchecked, while 67 ends checked.
        routes.getChildAt(0).performClick();
        routes.getChildAt(1).performClick();
        routes.getChildAt(0).performClick();
        assertEquals(Arrays.asList("№ 51  Чорсу - Академгородок", "№ 67  Алайский базар - Южный вокзал +"), checked(routes));
        name.setText("Домой");
        activity.findViewById(R.id.save_favorite_button).performClick();
        // Saving closes the screen.
        assertTrue(activity.isFinishing());
        // The first favourite in an empty store gets id 1, and only route 67's id 24 is stored,
        // after a comma.
        assertEquals(Arrays.asList("1", "Домой", "176", "Алайский базар", ",24"), Arrays.asList(saved(0).getEndStop(),
                saved(0).getNumber(), saved(0).getTitle(), saved(0).getCode(), saved(0).getStopsCsv()));
        FavoriteListActivity list = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        // The new name is what the favourites list shows.
        assertEquals(Arrays.asList("Домой"), StationScreens.column((RecyclerView) list.findViewById(R.id.list), R.id.title));
    }

    @Test
    public void anExistingFavouriteComesWithItsNameAndRoutesAndIsUpdated() {
        // Favourites get ids 1 and 2 in the order they are added, both at station 176 with route
        // 66.
        StationScreens.addFavorite("Дом", "176", ",66");
        StationScreens.addFavorite("Работа", "176", ",66");
        Intent intent = FavoriteAddCheckBoxActivity.newIntent(RuntimeEnvironment.getApplication(), "176", "Алайский базар", "2");
        FavoriteAddCheckBoxActivity activity = Robolectric.buildActivity(FavoriteAddCheckBoxActivity.class, intent).setup().get();
        settle();
        EditText name = activity.findViewById(R.id.favorite_name);
        // The name comes from favourite 2, not from the station name passed in.
        assertEquals("Работа", name.getText().toString());
        RecyclerView routes = activity.findViewById(R.id.route_check_list);
        // Route 51 is checked because favourite 2 holds id 66.
        assertEquals(Arrays.asList("№ 51  Чорсу - Академгородок +", "№ 67  Алайский базар - Южный вокзал"), checked(routes));
        routes.getChildAt(1).performClick();
        name.setText("Офис");
        activity.findViewById(R.id.save_favorite_button).performClick();

        // Still two favourites, so saving updated favourite 2 instead of adding a third.
        assertEquals(2, BusDataManager.getInstance(activity).loadFavorites().size());
        assertEquals(Arrays.asList("Дом", ",66"), Arrays.asList(saved(0).getNumber(), saved(0).getStopsCsv()));
        // The newly checked route 67 is appended after 66.
        assertEquals(Arrays.asList("2", "Офис", ",66,24"), Arrays.asList(saved(1).getEndStop(), saved(1).getNumber(), saved(1).getStopsCsv()));
    }
}
