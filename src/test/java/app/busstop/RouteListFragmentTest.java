package app.busstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

// The routes tab (page 0 of NextActivity) against the transit server stand-in: 51 (id 66, 6 buses in getmain) and
// 67 (id 24, 1 bus); 93 is of type 6 and 140 (id 90) inactive, so neither is listed.
@RunWith(RobolectricTestRunner.class)
public class RouteListFragmentTest {
    /**
     * Replaced by every start(); the dialog, intent and favourites checks read the activity built
     * last.
     */
    private NextActivity activity;

    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTasks finish before the main looper idles
    }

    @After
    public void tearDown() {
        // These fields are static, so a value set in one test would otherwise reach the tests that
        // run after it.
        BusDataManager.setBusy(false);
        BusDataManager.message = "";
        BusDataManager.noIndex = -1;
    }

    private RecyclerView start() {
        // Each call builds a new activity through its whole lifecycle and does not destroy the one
        // built before.
        activity = Robolectric.buildActivity(NextActivity.class).setup().get();
        return activity.findViewById(R.id.recycler_view);
    }

    private static List<View> cards(RecyclerView list) {
        // Results posted to the main looper must be delivered before the list is measured, or it
        // would still hold the old data.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring before layout is required, and the 9000-pixel height leaves room for every
        // card, so none is left unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000); // every card laid out
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    private static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        // Numbers are trimmed, so the checks ignore spaces around the shown text.
        cards(list).forEach(card -> numbers.add(text(card, R.id.textview_number).trim()));
        return numbers;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int colour(View card) {
        // The card's default background colour is what tells the bus-count states apart:
        // connected, transition and grey.
        return ((CardView) card.findViewById(R.id.cardmain)).getCardBackgroundColor().getDefaultColor();
    }

    private static int icon(View card) {
        // Robolectric's shadow reports the drawable resource the icon was created from, which
        // separates the white icon from the plain one.
        return shadowOf(((ImageView) card.findViewById(R.id.imagebox)).getDrawable()).getCreatedFromResId();
    }

    private static void cache(String... idNameNumber) {
        // Each three strings make one cached route: the values for setStationId, setStopCode and
        // setRegion, in that order.
        for (int i = 0; i < idNameNumber.length; i += 3) {
            Station route = new Station(); // of type 0
            route.setStationId(idNameNumber[i]);
            route.setStopCode(idNameNumber[i + 1]);
            route.setRegion(idNameNumber[i + 2]);
            BusDataManager.getInstance(RuntimeEnvironment.getApplication()).insertRoute(route);
        }
    }

    // Cached beside the server's: 140 (id 90, no buses in getmain), a "K" route and id 141, left out.
    private static void cacheRoutes() {
        cache("90", "140", "140", "300", "8 T", "8", "301", "9", "9", "302", "8", "8", "303", "12 T", "12",
                "304", "52м", "52", "305", "K3", "3", "141", "5", "5");
    }

    private static List<String> dialogTexts() {
        // Covers every dialog shown so far; a dialog with no standard message view adds "", so
        // frequency counts are not thrown off.
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            texts.add(message == null ? "" : message.getText().toString());
        }
        return texts;
    }

    @Test
    public void tabListsItsRoutesWithGetmainsCountsAndShowsItsNewsOncePerId() {
        BusDataManager.message = "Маршрут 51 продлён"; // getmain's news
        BusDataManager.noIndex = 7;
        RecyclerView list = start();
        // Only the server's two listed routes show, because nothing has been cached yet.
        assertEquals(Arrays.asList("51", "67"), numbers(list));
        View r51 = cards(list).get(0);
        View r67 = cards(list).get(1);
        assertEquals("→Чорсу →Академгородок", text(r51, R.id.textview_from) + " " + text(r51, R.id.textview_to));
        // buses, (20 + the route's time) / buses minutes, work time
        assertEquals("6 5 мин 05:30-23:00", text(r51, R.id.head_number) + " " + text(r51, R.id.head_text) + " " + text(r51, R.id.head_title));
        assertEquals("1 35 мин", text(r67, R.id.head_number) + " " + text(r67, R.id.head_text));
        assertEquals(activity.getColor(R.color.connectedBus), colour(r51)); // 5 buses or more
        // One bus is below the five of the connected colour, so the card gets the transition
        // colour.
        assertEquals(activity.getColor(R.color.transitionBus), colour(r67));
        // The white icon marks a route that is not a favourite; it changes once the card's row is
        // clicked.
        assertEquals(R.drawable.ic_check_circle_black_24dp_white, icon(r51));
        assertNull(r51.findViewById(R.id.list_item_bg)); // the route card alone, no empty bus card
        assertEquals(1, Collections.frequency(dialogTexts(), "Маршрут 51 продлён"));
        // A second activity with the same static message: the news is not shown again, so the
        // count stays at 1.
        cards(start());
        assertEquals(1, Collections.frequency(dialogTexts(), "Маршрут 51 продлён"));
    }

    @Test
    public void cachedRoutesAreSortedRenamedAndFilteredAndKRoutesNeedTheConfig() {
        cacheRoutes();
        RecyclerView list = start();
        // The cached routes join the server's: K3 and id 141 are left out, "8 T" is shown as "8т"
        // while "12 T" stays as it is, and "52м" comes after 140, so the order is not plain
        // numeric.
        assertEquals(Arrays.asList("8", "8т", "9", "12 T", "51", "67", "140", "52м"), numbers(list));
        // Index 6 is the cached route 140, id 90, which has no buses in getmain, so its count is 0
        // and its card is grey.
        View r140 = cards(list).get(6);
        assertEquals("0", text(r140, R.id.head_number));
        assertEquals(activity.getColor(R.color.grey), colour(r140));

        BusDataManager.setBusy(true); // as startInfo sets it to show the "K" routes
        // With the busy flag set, K3 leads the list.
        assertEquals("K3", numbers(start()).get(0));
    }

    @Test
    public void searchFiltersByNumberAndItsCodesDoWhatTheyDo() {
        cacheRoutes();
        RecyclerView list = start();
        EditText search = activity.findViewById(R.id.edittext_search);
        // Each setText runs the search filter at once, and numbers() then lays out the filtered
        // list again.
        search.setText("5");
        assertEquals(Arrays.asList("51", "52м"), numbers(list)); // id 141 ("5") left out
        search.setText("888");
        assertEquals(Collections.singletonList("51"), numbers(list)); // 4 buses or more
        search.setText("999");
        assertEquals(Collections.singletonList("140"), numbers(list)); // no bus
        search.setText("7744");
        assertEquals(Collections.singletonList("140"), numbers(list)); // preloads, list kept
        // This code opens another screen instead of filtering the list.
        search.setText("5282");
        assertEquals(SearchAnalyzeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // This code empties the field, and the full list of eight cached and server routes comes
        // back.
        search.setText("11112");
        assertEquals("", search.getText().toString());
        assertEquals(8, numbers(list).size());
    }

    @Test
    public void cardRowTogglesAFavouriteTheFabShowsThemRememberedAndSwipeReloads() {
        RecyclerView list = start();
        // Clicking the bus row of route 51 stores its id, 66, in the favourite routes.
        cards(list).get(0).findViewById(R.id.layout_item_bus).performClick();
        assertEquals(Collections.singleton("66"), AppPrefs.getFavoriteRoutes(activity));
        assertEquals(R.drawable.ic_check_circle_black_24dp, icon(cards(list).get(0)));
        // The fab switches the list to favourites only.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(Collections.singletonList("51"), numbers(list));

        list = start(); // a new start opens on the favourites (is_view)
        assertEquals(Collections.singletonList("51"), numbers(list));
        // Unfavouriting while in the favourites view removes the route and leaves the list empty.
        cards(list).get(0).findViewById(R.id.layout_item_bus).performClick();
        assertEquals(0, AppPrefs.getFavoriteRoutes(activity).size());
        assertEquals(0, numbers(list).size());
        // Back to all routes, and the stored view mode returns to 0.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("51", "67"), numbers(list));
        assertEquals(0, AppPrefs.getIsView(activity));

        // Cached after the list was loaded, so route 8 appears only once the refresh below reloads
        // it.
        cache("302", "8", "8");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(Arrays.asList("8", "51", "67"), numbers(list)); // reloaded from the cache

        // The count is taken first, so the new dialog is the one at that index.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fab).performClick(); // no favourite: the hint
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.favdesc), dialogTexts().get(dialogs));
    }

    @Test
    public void fromAndToOpenTheRoutesStationsInThatDirection() {
        View r51 = cards(start()).get(0);
        // The from text and the to layout start separate intents, each taken in turn.
        r51.findViewById(R.id.textview_from).performClick();
        Intent from = shadowOf(activity).getNextStartedActivity();
        r51.findViewById(R.id.to_layout).performClick();
        Intent to = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteStationsActivity.class.getName(), from.getComponent().getClassName());
        assertEquals("66 51", to.getStringExtra("route_id") + " " + to.getStringExtra("route_name"));
        // From gives direction 1 with the names in card order; to gives direction 0 with them
        // swapped.
        assertEquals("1 Чорсу Академгородок", from.getIntExtra("route_direction", -1) + " " + from.getStringExtra("name_a") + " " + from.getStringExtra("name_b"));
        assertEquals("0 Академгородок Чорсу", to.getIntExtra("route_direction", -1) + " " + to.getStringExtra("name_a") + " " + to.getStringExtra("name_b"));
    }
}
