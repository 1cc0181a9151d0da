package app.busstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.AppPrefs;
import app.api.BusDataManager;
import app.api.TransitStandIn;
import app.model.Station;

import com.example.hotaru.tashtrans.NextActivity;
import com.example.hotaru.tashtrans.R;
import com.example.hotaru.tashtrans.RouteStationsActivity;
import com.example.hotaru.tashtrans.SearchAnalyzeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

// The routes tab (MainPagerAdapter page 0 of NextActivity) against the transit server stand-in: routes 51 (id 66,
// 6 buses in getmain) and 67 (id 24, 1 bus); 93 is of type 6 and 140 (id 90) inactive, so neither is listed.
@RunWith(RobolectricTestRunner.class)
public class RouteListFragmentTest {
    private NextActivity activity;

    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTasks finish before the main looper idles
    }

    @After
    public void tearDown() {
        BusDataManager.setBusy(false);
        BusDataManager.message = "";
        BusDataManager.noIndex = -1;
    }

    private RecyclerView start() {
        activity = Robolectric.buildActivity(NextActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recycler_view);
    }

    // The cards of the list, laid out in full.
    private static List<View> cards(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    private static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (View card : cards(list)) {
            numbers.add(text(card, R.id.textview_number).trim());
        }
        return numbers;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int colour(View card) {
        return ((CardView) card.findViewById(R.id.cardmain)).getCardBackgroundColor().getDefaultColor();
    }

    private static int icon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.imagebox)).getDrawable()).getCreatedFromResId();
    }

    private static Station route(String id, String name, String number) {
        Station route = new Station();
        route.setStationId(id);
        route.setStopCode(name);
        route.setRegion(number);
        route.setDistrict("А");
        route.setCity("Б");
        route.setNextStation("10");
        route.setCount(0);
        return route;
    }

    // Routes cached beside the server's: 140 (id 90, no buses in getmain), "8 T", "12 T", "52м", a "K" route, and
    // id 141 (left out).
    private static void cacheRoutes() {
        BusDataManager store = BusDataManager.getInstance(RuntimeEnvironment.getApplication());
        for (Station route : Arrays.asList(route("90", "140", "140"), route("300", "8 T", "8"), route("301", "9", "9"),
                route("302", "8", "8"), route("303", "12 T", "12"), route("304", "52м", "52"), route("305", "K3", "3"),
                route("141", "5", "5"))) {
            store.insertRoute(route);
        }
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            texts.add(message == null ? "" : message.getText().toString());
        }
        return texts;
    }

    @Test
    public void tabShowsEachRoutesBusCountIntervalAndColourFromGetmain() {
        List<View> cards = cards(start());
        assertEquals(Arrays.asList("51", "67"), numbers(activity.findViewById(R.id.recycler_view)));
        View r51 = cards.get(0);
        View r67 = cards.get(1);
        assertEquals("→Чорсу", text(r51, R.id.textview_from));
        assertEquals("→Академгородок", text(r51, R.id.textview_to));
        // count, (20 + the route's time) / count minutes, work time
        assertEquals(Arrays.asList("6", "5 мин", "05:30-23:00"), Arrays.asList(text(r51, R.id.head_number), text(r51, R.id.head_text), text(r51, R.id.head_title)));
        assertEquals(Arrays.asList("1", "35 мин"), Arrays.asList(text(r67, R.id.head_number), text(r67, R.id.head_text)));
        assertEquals(activity.getColor(R.color.connectedBus), colour(r51)); // 5 buses or more
        assertEquals(activity.getColor(R.color.transitionBus), colour(r67));
        assertEquals(R.drawable.ic_check_circle_black_24dp_white, icon(r51));
        assertNull(r51.findViewById(R.id.list_item_bg)); // the route card alone, no empty bus card
    }

    @Test
    public void cachedRoutesAreSortedRenamedAndFilteredAndKRoutesNeedTheConfig() {
        cacheRoutes();
        RecyclerView list = start();
        assertEquals(Arrays.asList("8", "8т", "9", "12 T", "51", "67", "140", "52м"), numbers(list));
        View r140 = cards(list).get(6);
        assertEquals("0", text(r140, R.id.head_number));
        assertEquals(activity.getColor(R.color.grey), colour(r140));

        BusDataManager.setBusy(true); // startInfo made the "K" routes visible
        list = start();
        assertEquals("K3", numbers(list).get(0));
    }

    @Test
    public void searchFiltersByNumberAndItsCodesDoWhatTheyDo() {
        cacheRoutes();
        RecyclerView list = start();
        EditText search = activity.findViewById(R.id.edittext_search);
        search.setText("5");
        assertEquals(Arrays.asList("51", "52м"), numbers(list)); // route id 141 ("5") is left out
        search.setText("888");
        assertEquals(Collections.singletonList("51"), numbers(list)); // 4 buses or more
        search.setText("999");
        assertEquals(Collections.singletonList("140"), numbers(list)); // no buses
        search.setText("7744");
        assertEquals(Collections.singletonList("140"), numbers(list)); // preloads, list kept
        search.setText("5282");
        assertEquals(SearchAnalyzeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        search.setText("11112");
        assertEquals("", search.getText().toString());
        assertEquals(8, numbers(list).size());
    }

    @Test
    public void cardRowTogglesAFavouriteAndTheFabSwitchesToFavouritesRemembered() {
        RecyclerView list = start();
        cards(list).get(0).findViewById(R.id.layout_item_bus).performClick();
        assertEquals(Collections.singleton("66"), AppPrefs.getFavoriteRoutes(activity));
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(cards(list).get(0)));
        activity.findViewById(R.id.fab).performClick();
        assertEquals(Collections.singletonList("51"), numbers(list));
        assertEquals(1, AppPrefs.getIsView(activity));

        list = start(); // a new start opens on the favourites
        assertEquals(Collections.singletonList("51"), numbers(list));
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(cards(list).get(0)));
        cards(list).get(0).findViewById(R.id.layout_item_bus).performClick();
        assertEquals(0, AppPrefs.getFavoriteRoutes(activity).size());
        assertEquals(0, numbers(list).size());
        activity.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("51", "67"), numbers(list));
        assertEquals(0, AppPrefs.getIsView(activity));

        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fab).performClick(); // none saved: the hint
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialogTexts().contains(activity.getString(R.string.favdesc)));
    }

    @Test
    public void swipeToRefreshReloadsTheRoutes() {
        RecyclerView list = start();
        BusDataManager.getInstance(activity).insertRoute(route("302", "8", "8"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(Arrays.asList("8", "51", "67"), numbers(list));
        assertEquals(false, swipe.isRefreshing());
    }

    @Test
    public void newsOfGetmainShowsOncePerNewsId() {
        BusDataManager.message = "Маршрут 51 продлён";
        BusDataManager.noIndex = 7;
        start();
        assertEquals(1, Collections.frequency(dialogTexts(), "Маршрут 51 продлён"));
        assertEquals(7, AppPrefs.getNewsId(activity));
        start();
        assertEquals(1, Collections.frequency(dialogTexts(), "Маршрут 51 продлён"));
    }

    @Test
    public void fromAndToOpenTheRoutesStationsInThatDirection() {
        View r51 = cards(start()).get(0);
        r51.findViewById(R.id.textview_from).performClick();
        Intent from = shadowOf(activity).getNextStartedActivity();
        r51.findViewById(R.id.to_layout).performClick();
        Intent to = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteStationsActivity.class.getName(), from.getComponent().getClassName());
        assertEquals(Arrays.asList("66", 1, "51", "Чорсу", "Академгородок"), extras(from));
        assertEquals(Arrays.asList("66", 0, "51", "Академгородок", "Чорсу"), extras(to));
    }

    private static List<Object> extras(Intent intent) {
        return Arrays.asList(intent.getStringExtra("route_id"), intent.getIntExtra("route_direction", -1),
                intent.getStringExtra("route_name"), intent.getStringExtra("name_a"), intent.getStringExtra("name_b"));
    }
}
