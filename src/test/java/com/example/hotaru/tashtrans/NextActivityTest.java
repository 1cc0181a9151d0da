/*
 * Robolectric tests of NextActivity against TransitStandIn: the start-up config and cache reset,
 * the route update's exit, the config's news and version texts, a start without the server, the
 * tabs, the drawer, the options menu and the language dialog. Most tests go through start(), which
 * builds the activity and polls until its main layout appears. They then drive views, menus or the
 * private nested tasks by reflection, and read results back from AppPrefs, BusDataManager, the
 * trans.db tables, the dialogs shown and the activities started. The system property, the security
 * manager and sdkThreshold are put back in finally blocks.
 */
package com.example.hotaru.tashtrans;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.AppPrefs;
import app.api.BusDataManager;
import app.api.TransitStandIn;
import app.busstop.FavoritesFragment;
import app.model.BusRoute;
import app.model.Stop;
import app.model.TimeSlot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// NextActivity's jobs against the transit server stand-in: start-up, tabs, drawer, options menu, language dialog.
@RunWith(RobolectricTestRunner.class)
public class NextActivityTest {
    private Context context;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The address returned by TransitStandIn.setUp, later compared with BusDataManager's base
        // URL.
        base = TransitStandIn.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    // starts NextActivity and waits for ConfigLoadTask to bring up the main screen
    private NextActivity start() throws Exception {
        NextActivity activity = Robolectric.buildActivity(NextActivity.class).setup().get();
        // Up to 200 rounds of a 50 ms sleep, which gives the start-up task's thread time, each
        // followed by a looper drain that delivers its result; after about 10 s the assertion
        // fails.
        for (int i = 0; i < 200 && activity.findViewById(R.id.drawer_layout) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        return activity;
    }

    private long rows(String table) {
        // Opens the app's trans.db directly with flags 0, which is SQLiteDatabase.OPEN_READWRITE,
        // and closes it again after counting.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("trans.db").getPath(), null, 0)) {
            return DatabaseUtils.queryNumEntries(db, table);
        }
    }

    // the drawer's closing slide runs on draw: let its time pass and step it
    private static void settle(DrawerLayout drawer) {
        // A one-second clock step covers the slide, computeScroll moves the drawer to its end, and
        // the last idle delivers whatever that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // the dialogs shown with this title, latest first
    private static List<AlertDialog> shown(String title) {
        List<AlertDialog> found = new ArrayList<>();
        // getShownDialogs lists dialogs in the order shown, so inserting each at the front puts
        // the latest first; dialogs without an AppCompat title view are skipped.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
            if (t != null && title.equals(t.getText().toString())) found.add(0, (AlertDialog) d);
        }
        return found;
    }

    // No key or an old one: cache reset keeping favourites, key KM_161, update dialog; UUID stored once; base URL from startInfo.
    @Test
    public void startUpResetsTheCacheOnceAndTakesTheServersConfig() throws Exception {
        BusDataManager cache = BusDataManager.createInstance(context);
        BusRoute favorite = new BusRoute();
        favorite.setNumber("Дом");
        favorite.setStopsCsv("171,0");
        cache.addFavorite(favorite);
        // Loading route 66's stations fills the stations table with 9 rows, so the reset shows up
        // as 0.
        cache.getStations("66", "0");
        assertEquals(9, rows("stations"));
        NextActivity activity = start();
        String uuid = AppPrefs.getUuid(context);
        assertNotNull(uuid);
        assertEquals("KM_161", AppPrefs.getSecurityKeyDb(context));
        assertEquals(0, rows("stations"));
        assertEquals("Дом", ((BusRoute) BusDataManager.createInstance(context).loadFavorites().get(0)).getNumber());
        assertEquals(base, BusDataManager.getBaseUrl());
        // shown() sees every dialog shown so far in this test, so the later counts include this
        // one.
        assertEquals(1, shown("Лето - 5!").size());
        assertEquals(0, shown("У нас немного новостей").size()); // the stand-in's news is empty
        shown("Лето - 5!").get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Да": the channel
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://t.me/example_channel", shadowOf(activity).getNextStartedActivity().getDataString());

        BusDataManager.createInstance(context).getStations("66", "0");
        // The stations are refilled first so that a reset would be visible; the dialog count
        // staying at one shows that no new dialog was added.
        start(); // the current key: the cache stays, no update dialog
        assertEquals(uuid, AppPrefs.getUuid(context));
        assertEquals(9, rows("stations"));
        assertEquals(1, shown("Лето - 5!").size());

        AppPrefs.setSecurityKeyDb(context, "KM_160");
        start(); // an old key: reset again
        assertEquals(0, rows("stations"));
        assertEquals("KM_161", AppPrefs.getSecurityKeyDb(context));
        assertEquals(2, shown("Лето - 5!").size());
    }

    // The route update of a device above the SDK threshold ends the app; the key it leaves is current, so the next
    // start shows no update dialog again.
    @Test
    public void afterTheRouteUpdateTheNextStartIsCurrent() throws Exception {
        // The current key is stored before the start, so that start takes the path without a
        // reset.
        AppPrefs.setSecurityKeyDb(context, "KM_161");
        AppPrefs.setInfoStat(context, 20);
        NextActivity activity = start();
        // RouteUpdateTask is a private inner class: its constructor takes the enclosing
        // NextActivity, and onRoutesUpdated is called on it with an empty list.
        Class<?> task = Class.forName(NextActivity.class.getName() + "$RouteUpdateTask");
        Constructor<?> create = task.getDeclaredConstructor(NextActivity.class);
        Method updated = task.getDeclaredMethod("onRoutesUpdated", List.class);
        create.setAccessible(true);
        updated.setAccessible(true);
        int threshold = BusDataManager.sdkThreshold;
        BusDataManager.sdkThreshold = 0; // a device above it
        // checkPermission allows everything else, including setting the manager back to null.
        // checkExit turns the exit into a SecurityException, which Method.invoke wraps in an
        // InvocationTargetException.
        System.setSecurityManager(new SecurityManager() { // the update's System.exit(0) must not end the test's JVM
            @Override public void checkPermission(java.security.Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            updated.invoke(create.newInstance(activity), new ArrayList<>());
            // Reached only if onRoutesUpdated returned without calling exit.
            fail("no exit");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof SecurityException);
        } finally {
            System.setSecurityManager(null);
        }
        try {
            start();
            assertEquals(0, shown("Лето - 5!").size());
        } finally {
            // sdkThreshold is static and shared with the other tests, so it is restored even if
            // start() fails.
            BusDataManager.sdkThreshold = threshold;
        }
    }

    // startInfo's news shows; oldVersion > 50020 puts the outdated-version text in its place; showKRoutes = 1 sets busy.
    @Test
    public void configShowsNewsOrTheOutdatedTextAndTheKRoutes() throws Exception {
        NextActivity activity = start();
        Class<?> task = Class.forName(NextActivity.class.getName() + "$ConfigLoadTask"); // as if startInfo said so
        Constructor<?> create = task.getDeclaredConstructor(NextActivity.class);
        // onConfigLoaded takes a TimeSlot whose fields carry startInfo's values: title is the base
        // URL, minute is oldVersion, note is the news text and enabled is the showKRoutes flag.
        Method loaded = task.getDeclaredMethod("onConfigLoaded", TimeSlot.class);
        create.setAccessible(true);
        loaded.setAccessible(true);
        TimeSlot slot = new TimeSlot();
        slot.setTitle(base);
        // 50020 is the boundary: at that value the note shows as news, and one more shows the
        // outdated-version text instead.
        slot.setMinute(50020);
        slot.setNote("Новый маршрут 140");
        loaded.invoke(create.newInstance(activity), slot);
        assertEquals("Новый маршрут 140", message(shown("У нас немного новостей").get(0)));
        assertFalse(BusDataManager.isBusy());
        // The same slot is reused, so only minute and enabled differ on the second call.
        slot.setMinute(50021);
        slot.setEnabled(true);
        loaded.invoke(create.newInstance(activity), slot);
        assertTrue(message(shown("У нас немного новостей").get(0)).startsWith("Ваша версия приложения устарела."));
        assertTrue(BusDataManager.isBusy());
        // The busy flag is static; clearing it keeps it from reaching later tests.
        BusDataManager.setBusy(false);
    }

    // A later start with the server out of reach (no startInfo): the main screen still opens from the cache, the base
    // URL left as it was.
    @Test
    public void mainScreenOpensWhenTheServerDoesNotAnswer() throws Exception {
        AppPrefs.setSecurityKeyDb(context, "KM_161");
        // With the current key stored no reset happens, and this call fills the route cache that
        // the screen then opens from.
        BusDataManager.getInstance(context).getRoutes();
        BusDataManager.setBaseUrl("https://transit-api.example");
        // A loopback port where the start-up request is expected to fail; the finally block puts
        // TransitStandIn's address back.
        System.setProperty(TransitStandIn.PROPERTY, "http://127.0.0.1:1");
        try {
            TransitStandIn.setUp();
            NextActivity activity = start();
            assertNotNull(activity.findViewById(R.id.tab_layout));
            assertEquals("https://transit-api.example", BusDataManager.getBaseUrl());
        } finally {
            System.setProperty(TransitStandIn.PROPERTY, base);
        }
    }

    // Three tabs, routes / favourites / history, each titled by its icon and its name.
    @Test
    public void threeTabsWithTheirIcons() throws Exception {
        NextActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"A Маршруты", "И Избранное", "С История"};
        for (int i = 0; i < 3; i++) {
            CharSequence text = tabs.getTabAt(i).getText();
            assertEquals(titles[i], text.toString());
            // The tab text is a Spanned whose first character carries an ImageSpan, the icon
            // placed before the name.
            assertEquals(1, ((Spanned) text).getSpans(0, 1, ImageSpan.class).length);
        }
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so
        // position 2 is the history page.
        Fragment history = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2");
        // The history tab reuses FavoritesFragment and is told apart by its title.
        assertTrue(history instanceof FavoritesFragment);
        assertEquals("История просмотров", ((TextView) history.getView().findViewById(R.id.title)).getText().toString());
    }

    // Each drawer item opens the screen its code names and closes the drawer; Back closes an open drawer first.
    @Test
    public void drawerItemsOpenTheirScreensAndClose() throws Exception {
        NextActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // items and screens are parallel arrays; null marks the logout item, which must start no
        // activity.
        int[] items = {R.id.nav_favorite_list, R.id.nav_favorite_add, R.id.nav_settings, R.id.nav_add_bus_station,
                R.id.nav_news_dialog, R.id.nav_infotrans, R.id.nav_logout};
        Class<?>[] screens = {FavoriteListActivity.class, NewFavoriteActivity.class, SessionActivity.class,
                FavoriteAddActivity.class, NewsItemActivity.class, InfoTransActivity.class, null};
        for (int i = 0; i < items.length; i++) {
            // Opened without animation, so isDrawerOpen is true after a single looper drain.
            drawer.openDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            settle(drawer);
            // getNextStartedActivity removes the intent it returns, so each round sees only its
            // own item's start.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i] == null ? null : screens[i].getName(), started == null ? null : started.getComponent().getClassName());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the open drawer; the second, with the drawer closed, finishes
        // the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // The options menu opens the route search, the new favourite and the map.
    @Test
    public void optionsMenuOpensSearchNewFavoriteAndMap() throws Exception {
        NextActivity activity = start();
        int[] items = {R.id.action_settings, R.id.action_search, R.id.action_map};
        Class<?>[] screens = {SearchAnalyzeActivity.class, NewFavoriteActivity.class, SimpleMapActivity.class};
        for (int i = 0; i < items.length; i++) {
            ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // The language dialog stores the language, switches the data to its tables and reopens the main screen in it.
    @Test
    public void languageDialogSwitchesToUzbekAndBack() throws Exception {
        NextActivity activity = start();
        String[] langs = {"uz", "ru"};
        // Parallel arrays: round 0 presses the negative button for uz and round 1 the positive
        // button for ru, each checked by the first station name of route 66, direction 0, in that
        // language.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        String[] firstStation = {"Chorsu", "Чорсу"};
        for (int i = 0; i < 2; i++) {
            activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_language_dialog));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = shown("Язык").get(0);
            assertEquals("Выберите язык приложения", message(dialog));
            dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(langs[i], AppPrefs.getLocale(context));
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(NextActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(firstStation[i], ((Stop) BusDataManager.getInstance(context).getStations("66", "0").get(0)).getLineName());
            // The next NextActivity is built from the started intent, so the second round works on
            // the reopened screen; both its resources and the application's must carry the
            // language.
            activity = Robolectric.buildActivity(NextActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(langs[i], activity.getResources().getConfiguration().locale.getLanguage());
            assertEquals(langs[i], context.getResources().getConfiguration().locale.getLanguage());
        }
    }
}
