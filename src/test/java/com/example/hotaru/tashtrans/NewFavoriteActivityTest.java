/*
 * Robolectric tests of NewFavoriteActivity's map against TransitStandIn: a tapped spot and
 * station, the route spinner, the panel showing the chosen route's nearest bus, the periodic
 * arrivals refresh and favourite intents. Each test builds the activity, gets its map through
 * MapRun.mapOf, and waits with MapRun.until for markers, spinner rows or panel text, because the
 * data arrives from background work. Views are read by id, except the panel's text views, which
 * are read from the activity's fields.
 */
package com.example.hotaru.tashtrans;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.api.TransitStandIn;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.example.hotaru.tashtrans.MapRun.titles;
import static com.example.hotaru.tashtrans.MapRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The stations near you / a favourite's station (FavoriteMapFragment), the routes through one and their nearest bus.
@RunWith(RobolectricTestRunner.class)
public class NewFavoriteActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // the panel's views as the activity bound them (the spinner's rows reuse some of their ids)
    private static String panel(NewFavoriteActivity activity, String field) {
        // Reading the named private field by reflection keeps findViewById from returning a
        // spinner row's view that has the same id.
        return ((TextView) ReflectionHelpers.getField(activity, field)).getText().toString();
    }

    private static int cardColor(NewFavoriteActivity activity, int id) {
        // The default colour of the card's colour list, compared with the app's colour resources.
        return ((CardView) activity.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void aTappedStationListsItsRoutesAndTheChosenRoutesNearestBusFillsThePanel() throws Exception {
        // Because the permission is granted first, the activity requests none, as the next
        // assertion checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<NewFavoriteActivity> controller = Robolectric.buildActivity(NewFavoriteActivity.class,
                NewFavoriteActivity.createIntent(app, false)).setup();
        NewFavoriteActivity activity = controller.get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        GoogleMap map = MapRun.mapOf(activity, R.id.map_detail_container);

        // The wait for three markers covers the position marker plus the two stations found near
        // the clicked point.
        map.performMapClick(new LatLng(41.3115, 69.2797)); // you, by Сквер Амира Темура
        until(() -> map.getMarkers().size() == 3);
        map.performMarkerClick(map.getMarkers().get(1)); // 175
        assertEquals("От вас 35.6 метров", map.getMarkers().get(1).getTitle());
        Spinner spinner = activity.findViewById(R.id.spinner_item);
        until(() -> spinner.getAdapter().getCount() == 2);
        // Marker order: the position, the two stations, then the bus markers titled by route
        // number.
        assertEquals(Arrays.asList("Вы здесь", "От вас 35.6 метров", "Сквер Амира Темура", "51", "67"), titles(map));
        assertEquals("51", panel(activity, "titleText"));
        assertEquals("MAN A22 CNG 2215 | 01 128 RTA", panel(activity, "nameNew"));
        assertEquals("10-12 мин", panel(activity, "distanceText"));
        assertEquals("Осталось: 3 км ", panel(activity, "timeText"));
        assertEquals(app.getColor(R.color.yellowColor), cardColor(activity, R.id.PriceCardView));
        assertEquals(2, map.getPolylines().size()); // the 51 both ways

        // The selection is set without animation; the panel updates asynchronously, so the wait
        // keys on its title changing to the second route.
        spinner.setSelection(1, false);
        until(() -> panel(activity, "titleText").equals("67"));
        assertEquals("41 мин", panel(activity, "distanceText")); // its one bus has to turn at Южный вокзал first
        assertEquals(app.getColor(R.color.redColor), cardColor(activity, R.id.PriceCardView));
        assertEquals(app.getColor(R.color.yellowColor), cardColor(activity, R.id.RatingCardView));
        assertEquals(5, map.getPolylines().get(0).getPoints().size()); // the 67's way there

        // arrivals are fetched again every 8 s, and no longer once the screen is left
        Marker bus = map.getMarkers().get(4);
        // Advancing the clock by one 8 s period fires the refresh. The old bus marker is removed
        // and a new one takes index 4, and that new marker is kept for the check after stopping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        until(() -> !map.getMarkers().contains(bus));
        Marker refreshed = map.getMarkers().get(4);
        controller.pause().stop();
        // After pause and stop, two full periods pass. The sleep gives any fetch that had started
        // time to post its result before the last idle, so the refreshed marker still being
        // present shows that nothing replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().contains(refreshed));
    }

    @Test
    public void aFavouriteOpensAtItsStationAndTheLocationPermissionIsAskedWhenMissing() throws Exception {
        // With no permission granted, the activity asks for fine location at start; the intent
        // carries the favourite's stop string.
        NewFavoriteActivity activity = Robolectric.buildActivity(NewFavoriteActivity.class,
                NewFavoriteActivity.createFavoriteIntent(app, true, "176,0")).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        GoogleMap map = MapRun.mapOf(activity, R.id.map_detail_container);
        Spinner spinner = activity.findViewById(R.id.spinner_item);
        until(() -> spinner.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Вы здесь", "Алайский базар", "51", "67"), titles(map));
        // The position marker is placed from the favourite rather than from a map click, and its
        // latitude is checked exactly.
        assertEquals(41.318860, map.getMarkers().get(0).getPosition().latitude, 0.0);
        assertEquals("Isuzu NP 37 2218 | 01 131 RTA", panel(activity, "nameNew"));
        assertEquals("1 мин", panel(activity, "distanceText"));
        assertEquals("Осталось: 463 м", panel(activity, "timeText"));
        assertEquals(app.getColor(R.color.greenColor), cardColor(activity, R.id.PriceCardView));
    }

    // A station tapped after another: its arrivals are fetched every 8 s in place of the other's, not besides them.
    @Test
    public void arrivalsAreFetchedOnceEvery8sHoweverManyStationsWereTapped() throws Exception {
        // AsyncTask work runs inline on the thread that executes it, so each fetch has finished by
        // the time the looper pass that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The proxy is in place before the activity is built; try-with-resources restores the
        // original address afterwards.
        try (MapRun.Buses buses = new MapRun.Buses()) {
            ActivityController<NewFavoriteActivity> controller = Robolectric.buildActivity(NewFavoriteActivity.class,
                    NewFavoriteActivity.createIntent(app, false)).setup();
            GoogleMap map = MapRun.mapOf(controller.get(), R.id.map_detail_container);
            map.performMapClick(new LatLng(41.3115, 69.2797));
            until(() -> map.getMarkers().size() == 3);
            // The second station is taken before any tap, because the taps that follow add markers
            // to the map.
            Marker second = map.getMarkers().get(2);
            map.performMarkerClick(map.getMarkers().get(1)); // 175
            until(() -> buses.lists.get() == 1);
            map.performMarkerClick(second); // 275
            until(() -> buses.lists.get() == 2);
            // After the counter is reset, one 8 s period must bring exactly one bus list: the
            // refresh for the last tapped station, and none left over for the first.
            buses.lists.set(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertEquals(1, buses.lists.get());
            // Destroyed inside the try so the activity is gone before the proxy closes.
            controller.pause().stop().destroy();
        }
    }

    // A favourite opens at its station whatever mode flag its intent got; a later update with more routes than the
    // first load lists them all.
    @Test
    public void aFavouriteOpensInEitherModeAndARouteUpdateListsEveryRoute() throws Exception {
        NewFavoriteActivity activity = Robolectric.buildActivity(NewFavoriteActivity.class,
                NewFavoriteActivity.createFavoriteIntent(app, false, "176,0")).setup().get();
        GoogleMap map = MapRun.mapOf(activity, R.id.map_detail_container);
        Spinner spinner = activity.findViewById(R.id.spinner_item);
        until(() -> spinner.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Вы здесь", "Алайский базар", "51", "67"), titles(map));
        // A copy of the activity's current route list with its first route appended gives three
        // routes, one more than the first load.
        List<Object> routes = new ArrayList<>((List<?>) ReflectionHelpers.getField(activity, "itemsList"));
        routes.add(routes.get(0));
        // Called directly on the test thread, so the spinner's count can be checked without
        // waiting.
        activity.onRoutesUpdated(routes);
        assertEquals(3, spinner.getAdapter().getCount());
    }
}
