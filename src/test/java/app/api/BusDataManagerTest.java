/*
 * Robolectric tests that drive BusDataManager against the server whose URL TransitStandIn.setUp()
 * returns before each test. They cover the first download into the SQLite cache for each locale,
 * reads from the cache when the server cannot be reached, route geometry, live bus filtering and
 * ETA order, and nearby stations. They also cover direct and transfer route planning, the history
 * cap, favourites, half-favourite counts and a data reset. Tests that point the URL elsewhere
 * restore it in a finally block, so later tests reach the server again.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.model.ArrivalInfo;
import app.model.BusRoute;
import app.model.FavoriteItem;
import app.model.RouteDetails;
import app.model.RoutePlan;
import app.model.Station;
import app.model.Stop;
import app.model.StopInfo;
import app.model.Trip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The data layer's jobs through BusDataManager against the transit server stand-in (stubs/transit/tashkent.json).
@RunWith(RobolectricTestRunner.class)
public class BusDataManagerTest {
    private Context context;
    /**
     * The URL from setUp, written back to TransitStandIn.PROPERTY after a test points it
     * elsewhere.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TransitStandIn.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Maps items to ids for comparison: a Station by its station id, then a Stop by its name, and
     * anything else by ArrivalInfo code, so any other type fails the cast.
     */
    private static List<String> ids(List items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) {
            out.add(o instanceof Station ? ((Station) o).getStationId() : o instanceof Stop ? ((Stop) o).getName() : ((ArrivalInfo) o).getCode());
        }
        return out;
    }

    /**
     * Counts rows directly in trans.db, opened read-only, so the check sees what the manager
     * actually stored; the database is closed even when counting throws.
     */
    private long rows(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("trans.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    // First use fills the cache from the server; a fresh manager with the server out of reach reads the same from SQLite.
    private void checkFirstUse(String prefix, String firstNameA, String firstStation) throws Exception {
        BusDataManager first = BusDataManager.getInstance(context);
        assertEquals(Arrays.asList("66", "24", "37"), ids(first.getRoutes())); // route 90 is inactive: not listed
        assertEquals(firstNameA, ((Station) first.getRoutes().get(0)).getDistrict());
        List there = first.getStations("66", "0");
        List back = first.getStations("66", "1");
        assertEquals(firstStation, ((Stop) there.get(0)).getLineName());
        // Direction "1" comes back in this order, and the offline read below must reproduce it.
        assertEquals(Arrays.asList("280", "279", "278", "277", "276", "275", "274", "273", "271"), ids(back));
        assertEquals(28, first.loadBusStations().size());
        // prefix picks the table set, "" for the default tables and "uz" for the Uzbek ones;
        // routes, stations and search stations are all stored on first use.
        assertEquals(3, rows(prefix + "routes"));
        assertEquals(18, rows(prefix + "stations"));
        assertEquals(28, rows(prefix + "bus_station_for_search"));

        // Points the server at an unreachable local port, so the manager below can only answer
        // from the cache.
        System.setProperty(TransitStandIn.PROPERTY, "http://127.0.0.1:1");
        try {
            TransitStandIn.setUp();
            BusDataManager cached = BusDataManager.getInstance(context);
            assertEquals(ids(first.getRoutes()), ids(cached.getRoutes()));
            assertEquals(firstNameA, ((Station) cached.getRoutes().get(0)).getDistrict());
            assertEquals(ids(there), ids(cached.getStations("66", "0")));
            // Distances must come back from SQLite exactly, with zero tolerance, and not just in
            // the same order.
            assertEquals(Double.parseDouble(((Stop) there.get(8)).getDistance()),
                    Double.parseDouble(((Stop) cached.getStations("66", "0").get(8)).getDistance()), 0.0);
            assertEquals(ids(back), ids(cached.getStations("66", "1")));
            assertEquals(28, cached.loadBusStations().size());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests without the
            // server.
            System.setProperty(TransitStandIn.PROPERTY, base);
        }
    }

    @Test
    public void firstUseFetchesFromServerAndSecondReadComesFromSqlite() throws Exception {
        checkFirstUse("", "Чорсу", "Чорсу");
        // The default locale writes only the unprefixed tables, and the uz tables stay empty.
        assertEquals(0, rows("uzroutes"));
    }

    @Test
    public void firstUseInUzbekFillsTheUzTables() throws Exception {
        // With the uz locale the same data is fetched in Uzbek, for example Chorsu instead of
        // Чорсу, and goes into the uz tables only.
        AppPrefs.setLocale(context, "uz");
        checkFirstUse("uz", "Chorsu", "Chorsu");
        assertEquals(0, rows("routes"));
    }

    @Test
    public void routeGeometryRunsTheWayThereAlsoForRoutesWhoseCoordsComeSwapped() {
        BusDataManager manager = BusDataManager.getInstance(context);
        // Routes 66 and 37 must both yield geometry that runs the way there, whatever order their
        // coordinates arrive in.
        for (String routeId : new String[]{"66", "37"}) {
            RouteDetails details = BusApi.buildRouteDetails(manager.findRouteById(routeId));
            List there = manager.getStations(routeId, "0");
            Stop start = (Stop) there.get(0);
            Stop end = (Stop) there.get(there.size() - 1);
            Trip first = (Trip) details.getPlatforms().get(0);
            Trip last = (Trip) details.getPlatforms().get(details.getPlatforms().size() - 1);
            // The first platform trip starts at the first stop's latitude and the last one ends at
            // the last stop's longitude, read through getters with the names as they stand.
            assertEquals(start.getLatitude(), first.getStartName());
            assertEquals(end.getLongitude(), last.getEndName());
            // The last trip's price value must lie within 1.0 of the last stop's distance.
            assertEquals(Double.parseDouble(end.getDistance()), last.getPrice(), 1.0);
            // getStops runs the other way, starting at the first stop of direction "1".
            assertEquals(((Stop) manager.getStations(routeId, "1").get(0)).getLatitude(), ((Trip) details.getStops().get(0)).getStartName());
        }
    }

    /**
     * All buses of route 66, with no station given and location and sorting off, turned into
     * arrivals at stopId for direction "0".
     */
    private List arrivalsAt(BusDataManager manager, String stopId) {
        List buses = new BusApi(manager.getSessionId(), false).fetchBusInfo("66", null, false, false);
        RouteDetails details = BusApi.buildRouteDetails(manager.findRouteById("66"));
        return RouteCalculator.computeArrivals(buses, details.getPlatforms(), details.getStops(), stopId,
                manager.getStations("66", "0"), manager.getStations("66", "1"), "0");
    }

    @Test
    public void busesOfARouteLeaveOutServiceZonesAndArriveInEtaOrder() {
        BusDataManager manager = BusDataManager.getInstance(context);
        List buses = new BusApi(manager.getSessionId(), false).fetchBusInfo("66", null, false, false);
        // 5104 stands in the depot zone, 5105 has no GPS fix (0,0)
        assertEquals(Arrays.asList("5101", "5102", "5103", "5106"), ids(buses));
        assertEquals("2215 | 01 128 RTA", ((ArrivalInfo) buses.get(0)).getDirection());

        // 5106 is far off the route's path; 5103 drives the way back and has to turn at the terminus first
        List arrivals = arrivalsAt(manager, "176");
        // 5106 is dropped, and the remaining three come in ETA order.
        assertEquals(Arrays.asList("5102", "5101", "5103"), ids(arrivals));
        ArrivalInfo next = (ArrivalInfo) arrivals.get(0);
        // The nearest bus, about 0.46 within 0.05, is marked as selected.
        assertEquals(0.46, next.getEta(), 0.05);
        assertEquals("Алайский базар", next.getStatus());
        assertTrue(next.isSelected());
        assertTrue(((ArrivalInfo) arrivals.get(1)).getEta() < ((ArrivalInfo) arrivals.get(2)).getEta());
    }

    @Test
    public void aBusPastTheStopComesAfterThoseOnTheWayBack() {
        // At 175, bus 5102 has already passed, so it comes after the buses still to arrive,
        // including 5103 on the way back.
        List arrivals = arrivalsAt(BusDataManager.getInstance(context), "175");
        assertEquals(Arrays.asList("5101", "5103", "5102"), ids(arrivals));
        ArrivalInfo passed = (ArrivalInfo) arrivals.get(2);
        assertTrue(!passed.isSelected());
        // The expected ETA is 11093 twice, minus the bus's limit, divided by 1000; for example a
        // limit of 5000 gives (22186 - 5000) / 1000 = 17.186.
        assertEquals((11093 + 11093 - Double.parseDouble(passed.getLimit())) / 1000, passed.getEta(), 0.01);
    }

    @Test
    public void stationsWithin400MetresOfAPoint() {
        BusDataManager manager = BusDataManager.getInstance(context);
        // Fills the search-station cache that getNearbyStations reads.
        manager.loadBusStations();
        // read back from the cache: the stops on both sides of the square, nothing else
        List near = manager.getNearbyStations("41.3115", "69.2797");
        assertEquals(new HashSet<>(Arrays.asList("175", "275")), new HashSet<>(ids(near)));
        for (Object o : near) {
            assertTrue(Double.parseDouble(((Stop) o).getDistance()) < 400);
        }
        // Blank coordinates give an empty list rather than an error.
        assertEquals(Collections.emptyList(), manager.getNearbyStations("", ""));
    }

    @Test
    public void directRoutesRideTheWayTheStartStopIsOn() {
        BusDataManager manager = BusDataManager.getInstance(context);
        // Must run before stationsById is read or the planners are called.
        manager.linkStations();
        Stop chorsu = (Stop) manager.stationsById.get("171");
        Stop chorsuBack = (Stop) manager.stationsById.get("271");
        Stop alaiBack = (Stop) manager.stationsById.get("276");

        List there = manager.findDirectRoutes(chorsu, Arrays.asList(manager.stationsById.get("176"), manager.stationsById.get("276")));
        assertEquals(1, there.size());
        RoutePlan plan = (RoutePlan) there.get(0);
        assertEquals("51", plan.getStartStation().getStopCode());
        assertEquals("176", plan.getEndPoint().getName());
        // The value 5518.0 is compared exactly, with no tolerance.
        assertEquals(5518.0, plan.getLatitude(), 0.0);

        RoutePlan back = (RoutePlan) manager.findDirectRoutes(alaiBack, Arrays.asList(chorsu, chorsuBack)).get(0);
        assertEquals("271", back.getEndPoint().getName());
        // The way back ends at 271 with 11093.0 - 5576.0 = 5517.0.
        assertEquals(11093.0 - 5576.0, back.getLatitude(), 0.0);

        // linking and planning change the routes' station lists; the station search still finds all routes of a stop
        assertEquals(Arrays.asList("66", "24"), ids(manager.getRoutesContainingStation("176")));
    }

    @Test
    public void aVeryFirstStartWithTheServerOutOfReachGivesEmptyListsNotACrash() throws Exception {
        System.setProperty(TransitStandIn.PROPERTY, "http://127.0.0.1:1");
        try {
            BusDataManager manager = BusDataManager.getInstance(context);
            assertEquals(0, manager.getRoutes().size());
            assertEquals(0, manager.loadBusStations().size());
        } finally {
            System.setProperty(TransitStandIn.PROPERTY, base);
        }
    }

    @Test
    public void distanceToASouthboundSegmentIsTheCrossTrackDistanceOnEitherSide() {
        // 0.001 degrees of longitude at 41.3 N is about 83.6 m
        assertEquals(83.6, GeoMath.distanceBetween("41.300", "69.280", "41.290", "69.280", 41.295, 69.279), 0.5);
        assertEquals(83.6, GeoMath.distanceBetween("41.300", "69.280", "41.290", "69.280", 41.295, 69.281), 0.5);
    }

    @Test
    public void transferRoutesChangeAtAStopOfTheSameName() {
        BusDataManager manager = BusDataManager.getInstance(context);
        // Linking is needed first here too, for stationsById and the planner.
        manager.linkStations();
        Stop chorsu = (Stop) manager.stationsById.get("171");
        List toStation = Arrays.asList(manager.stationsById.get("183"));

        // The empty set passed as the third argument excludes nothing; further down, a set holding
        // "67" removes the only plan.
        List plans = manager.findTransferRoutes(chorsu, toStation, new HashSet());
        assertEquals(1, plans.size());
        RoutePlan plan = (RoutePlan) plans.get(0);
        assertEquals("51", plan.getStartStation().getStopCode());
        assertEquals("67", plan.getEndStation().getStopCode());
        assertEquals("175", ((Stop) plan.getItems().get(0)).getName()); // change at Сквер Амира Темура (275 on route 67)
        assertEquals(4591.0, plan.getLatitude(), 0.0);
        // The second leg's value is the distance from the stop at index 1 to the stop at index 4
        // on route 24, direction "0".
        double onRoute67 = Double.parseDouble(((Stop) manager.getStations("24", "0").get(4)).getDistance())
                - Double.parseDouble(((Stop) manager.getStations("24", "0").get(1)).getDistance());
        assertEquals(onRoute67, plan.getLongitude(), 0.0);

        assertEquals(0, manager.findTransferRoutes(chorsu, toStation, new HashSet(Arrays.asList("67"))).size());
    }

    @Test
    public void historyKeepsTheNineLatestAndMovesARepeatToTheTop() {
        BusDataManager manager = BusDataManager.getInstance(context);
        // Ten items with ids 170 to 179; only nine are kept, so 170, the oldest, is dropped and
        // 179 comes first.
        for (int i = 0; i < 10; i++) {
            manager.addHistoryItem(new FavoriteItem(1, "66", "17" + i, "0", "Остановка " + i, "51", "Чорсу"));
        }
        List history = manager.loadHistory();
        assertEquals(9, history.size());
        assertEquals("179", ((FavoriteItem) history.get(0)).getDirection());

        // Trace: re-adding 174 moves it to the top and the list stays at nine; the ",66,24" item
        // then pushes out 171; adding it again changes nothing, which leaves ",66,24", 174, 179
        // and so on down to 172.
        manager.addHistoryItem(new FavoriteItem(1, "66", "174", "0", "Остановка 4", "51", "Чорсу"));
        manager.addHistoryItem(new FavoriteItem(2, ",66,24", "Алайский базар"));
        manager.addHistoryItem(new FavoriteItem(2, ",66,24", "Алайский базар"));
        history = manager.loadHistory();
        assertEquals(9, history.size());
        assertEquals(",66,24", ((FavoriteItem) history.get(0)).getStopsCsv());
        assertEquals("174", ((FavoriteItem) history.get(1)).getDirection());
        assertEquals("179", ((FavoriteItem) history.get(2)).getDirection());
        assertEquals("172", ((FavoriteItem) history.get(8)).getDirection());
    }

    /**
     * Builds a favourite with the given name at stationId, serving routes 66 and 24.
     */
    private static BusRoute favorite(String name, String stationId) {
        BusRoute route = new BusRoute();
        route.setNumber(name);
        route.setTitle(stationId);
        route.setStopsCsv(",66,24");
        return route;
    }

    @Test
    public void favoritesAreAddedReadUpdatedAndDeleted() {
        BusDataManager manager = BusDataManager.getInstance(context);
        manager.addFavorite(favorite("Дом", "176"));
        manager.addFavorite(favorite("Работа", "174"));
        // Ids are assigned in insertion order, so the second favourite added gets "2".
        BusRoute work = manager.getFavorite("2");
        assertEquals("Работа", work.getNumber());

        work.setNumber("Офис");
        manager.updateFavorite(work);
        manager.deleteFavorite("1");
        List favorites = manager.loadFavorites();
        assertEquals(1, favorites.size());
        assertEquals("Офис", ((BusRoute) favorites.get(0)).getNumber());
        // The id is read back through getEndStop.
        assertEquals("2", ((BusRoute) favorites.get(0)).getEndStop());

        // a stop given as "id,name" becomes a favourite of the routes that serve it
        BusRoute stop = manager.getFavorite("176,Алайский базар");
        assertEquals("176", stop.getTitle());
        assertEquals(",66,24", stop.getStopsCsv());
        assertTrue(stop.isFavorite());
    }

    /**
     * The route id goes in code, "0" in name and the station id in address.
     */
    private static StopInfo halfFavorite(String routeId, String stationId) {
        StopInfo info = new StopInfo();
        info.setCode(routeId);
        info.setName("0");
        info.setAddress(stationId);
        return info;
    }

    @Test
    public void halfFavoriteCountsRepeatsOfTheSameStop() {
        BusDataManager manager = BusDataManager.getInstance(context);
        manager.addHalfFavorite(halfFavorite("66", "176"));
        manager.addHalfFavorite(halfFavorite("66", "176"));
        manager.addHalfFavorite(halfFavorite("66", "176"));
        manager.addHalfFavorite(halfFavorite("66", "174"));
        List stops = manager.loadHalfFavorites();
        assertEquals(2, stops.size());
        // Three adds of 176 give index 2 and one add of 174 gives 0, so the index counts the
        // repeats after the first add.
        assertEquals(2, ((StopInfo) stops.get(0)).getIndex());
        assertEquals(0, ((StopInfo) stops.get(1)).getIndex());
    }

    @Test
    public void resetDataDropsTheCacheButKeepsFavorites() {
        BusDataManager manager = BusDataManager.getInstance(context);
        manager.addFavorite(favorite("Дом", "176"));
        manager.addHalfFavorite(halfFavorite("66", "176"));
        manager.addHalfFavorite(halfFavorite("66", "176"));
        assertEquals(3, rows("routes"));

        // resetData works on the same trans.db that the manager uses.
        new AssetDbHelper(context).resetData();

        assertEquals(0, rows("routes"));
        // createInstance builds a manager on the reset database; the favourite and the
        // half-favourite count of 1 from two adds both survive.
        BusDataManager reopened = BusDataManager.createInstance(context);
        assertEquals("Дом", ((BusRoute) reopened.loadFavorites().get(0)).getNumber());
        assertEquals(1, ((StopInfo) reopened.loadHalfFavorites().get(0)).getIndex());
    }
}
