/*
 * Central data layer for a transit app. It keeps one SQLite database of routes, stations,
 * favorites and visit counters, and fills each table from BusApi the first time a local query
 * comes back empty. It also plans direct and one-transfer trips from that data. The constructor
 * opens the database, reads two asset text files and restores preferences; on the full path it
 * also loads routes, history and visit counters, and serverType, fixed from the saved locale,
 * picks between two parallel sets of tables. Trip planning needs linkStations to have run first,
 * because only it fills stationsById, which getRoutesForStation reads. History is kept as JSON in
 * preferences, not in the database.
 */
package app.api;

import com.example.hotaru.tashtrans.R;

import app.model.BusRoute;
import app.model.FavoriteItem;
import app.model.RoutePlan;
import app.model.Station;
import app.model.Stop;
import app.model.StopInfo;
import app.model.Trip;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * مدیریت داده‌های اتوبوس + دسترسی به API + کش داخلی + بارگذاری اولیه
 */
public class BusDataManager {

    /**
     * Shared instance returned by getInstance; createInstance and getInstanceWithType build
     * separate instances and never store them here.
     */
    private static BusDataManager sInstance;
    /**
     * Last result of loadRouteMap; each call replaces it as a whole.
     */
    private static Map routeMap = new HashMap();

    private static String baseUrl = "https://transit-api.example";
    public static boolean busy = false;
    public static boolean forceRefresh = false;
    /**
     * Index map published by loadRouteMap or set directly with setRouteIndex.
     */
    private static Map routeIndex = new HashMap();

    /**
     * Builds with SDK_INT above this value open the database through SchemaDbHelper; the rest go
     * through AssetDbHelper.prepareDatabase.
     */
    public static int sdkThreshold = 95;

    /**
     * Weight that getTypeWeight returns for any type code not in its list.
     */
    private static int defaultType = 1;

    private static int dbVersion = 2;

    public static int noIndex = -1;
    public static String message = "";

    private static String defaultCity = "";
    public static boolean pendingSync = false;

    /**
     * Filled by loadAssets from busla.txt: the second comma field of each line is the key and the
     * first is the value.
     */
    public Map stationCodes = new HashMap();

    /**
     * Each line of conds.txt as read; repeated lines collapse into one entry.
     */
    public Set conditions = new HashSet();
    /**
     * Station id to Stop, filled once by linkStations; each Stop also collects the routes passing
     * through it.
     */
    public Map stationsById = new HashMap();
    /**
     * Visit counters read from the half_favorite table; addHalfFavorite reloads it before each
     * change.
     */
    private List halfFavorites = new ArrayList();
    /**
     * Recent trips, newest first; addHistoryItem keeps the order and mirrors the list to
     * preferences.
     */
    private List historyItems = new ArrayList();
    /**
     * Routes whose direction lists getRoutesContainingStation scans; after the full constructor it
     * is the same list object as routes.
     */
    public List allRoutes = new ArrayList();


    /**
     * Circles around fixed points: each Trip holds a centre as its start and end names and a
     * radius in meters as its price, as isWithinZone reads them.
     */
    public static List zones = new ArrayList();

    /**
     * 32×32 copies of app drawables made by loadIcons.
     */
    public Bitmap iconStart, iconRoute, iconWalk, iconTransfer, iconStation, iconFavorite;

    private boolean sortEnabled = false;

    private Context appContext;
    private boolean routesLoaded = false;
    private SQLiteDatabase database;
    private AssetDbHelper dbHelper;
    public Map directionMap = new HashMap();
    public Map stationNames = new HashMap();
    private boolean locationEnabled = false;
    private boolean notifyEnabled = true;
    private boolean showAll = false;
    /**
     * 0 picks the routes, stations and bus_station_for_search tables; any value above 0 picks the
     * uz-prefixed ones. Only the constructor sets it, from the saved locale.
     */
    public int serverType = 0;
    private boolean synced;
    /**
     * Key passed to every BusApi; setSessionId also saves it to preferences.
     */
    private String sessionId = "";
    /**
     * Last list that loadBusStations returned.
     */
    public List busStations;
    /**
     * Last list that loadRoutes or loadRoutesWithCoords returned; findRouteById and linkStations
     * read it.
     */
    public List routes;

    /**
     * Position of the history entry that addHistoryItem matched last.
     */
    int selectedIndex = 0;


    static {
        // isWithinZone returns true at the first zone whose centre lies closer than its radius, so
        // the order of these entries changes only which zone matches, not the result.
        Trip z1 = new Trip("41.191490", "69.217377");
        z1.setPrice(40.0);
        zones.add(z1);
        Trip z2 = new Trip("41.190765", "69.217200");
        z2.setPrice(103.0);
        zones.add(z2);
        Trip z3 = new Trip("41.190684", "69.216047");
        z3.setPrice(120.0);
        zones.add(z3);
        Trip z4 = new Trip("41.259278", "69.336139");
        z4.setPrice(150.0);
        zones.add(z4);
        Trip z5 = new Trip("41.253488", "69.389177");
        z5.setPrice(230.0);
        zones.add(z5);
        Trip z6 = new Trip("41.260310", "69.334892");
        z6.setPrice(235.0);
        zones.add(z6);
        Trip z7 = new Trip("41.305176", "69.345201");
        z7.setPrice(230.0);
        zones.add(z7);
        Trip z8 = new Trip("41.320304", "69.364835");
        z8.setPrice(140.0);
        zones.add(z8);
        Trip z9 = new Trip("41.364002", "69.304989");
        z9.setPrice(100.0);
        zones.add(z9);
        Trip z10 = new Trip("41.362295", "69.304107");
        z10.setPrice(200.0);
        zones.add(z10);
        Trip z11 = new Trip("41.250508", "69.215557");
        z11.setPrice(154.0);
        zones.add(z11);
        Trip z12 = new Trip("41.249358", "69.214420");
        z12.setPrice(170.0);
        zones.add(z12);
        Trip z13 = new Trip("41.250454", "69.187505");
        z13.setPrice(175.0);
        zones.add(z13);
        Trip z14 = new Trip("41.315022", "69.152162");
        z14.setPrice(135.0);
        zones.add(z14);
        Trip z100 = new Trip("0.0", "0.0");
        z100.setPrice(100000.0);
        zones.add(z100);
    }


    /**
     * testMode true skips history, routes and visit counters, which leaves routes null and
     * allRoutes, historyItems and halfFavorites empty. Both paths open the database, read the
     * assets, restore the session key and location flag, apply the saved locale and load the
     * icons.
     */
    private BusDataManager(Context context, boolean testMode) {
        if (testMode) {
            this.appContext = context.getApplicationContext();

            // Exactly one helper path runs. dbHelper stays null when SchemaDbHelper is used, and
            // close and reopenDatabase both call dbHelper.
            if (Build.VERSION.SDK_INT > sdkThreshold) {
                SchemaDbHelper helper = new SchemaDbHelper(this.appContext);
                this.database = helper.getWritableDatabase();
            } else {
                this.dbHelper = new AssetDbHelper(this.appContext);
                this.dbHelper.prepareDatabase();
                this.database = this.dbHelper.getWritableDatabase();
            }

            loadAssets();
            // Reads the stored key and writes it straight back through setSessionId.
            setSessionId(AppPrefs.getAppKey(this.appContext));

            this.locationEnabled = AppPrefs.isAltRoute(this.appContext);

            // Locale "uz" selects serverType 1 and "ru" selects 0; any other value, or none, keeps
            // the field's initial 0.
            String lang = AppPrefs.getLocale(this.appContext);
            if (lang != null) {
                setLanguage(lang);
                if (lang.equals("uz")) {
                    this.serverType = 1;
                }
                if (lang.equals("ru")) {
                    this.serverType = 0;
                }
            }

        } else {
            this.appContext = context.getApplicationContext();
            if (Build.VERSION.SDK_INT > sdkThreshold) {
                SchemaDbHelper helper = new SchemaDbHelper(this.appContext);
                this.database = helper.getWritableDatabase();
            } else {
                this.dbHelper = new AssetDbHelper(this.appContext);
                this.dbHelper.prepareDatabase();
                this.database = this.dbHelper.getWritableDatabase();
            }
            loadAssets();
            setSessionId(AppPrefs.getAppKey(this.appContext));
            this.locationEnabled = AppPrefs.isAltRoute(this.appContext);
            // loadHistory reads preferences only, so it can run before serverType is fixed. The
            // table loads below run after it, and loadRoutes picks its tables from serverType.
            this.historyItems = loadHistory();
            String lang = AppPrefs.getLocale(this.appContext);
            if (lang != null) {
                setLanguage(lang);
                if (lang.equals("uz")) {
                    this.serverType = 1;
                }
                if (lang.equals("ru")) {
                    this.serverType = 0;
                }
            }

            // loadRoutes also assigns this.routes itself.
            this.routes = loadRoutes();

            this.halfFavorites = loadHalfFavorites();
            // This second call reads the rows the first call may have just inserted, and it
            // reassigns routes inside loadRoutes, so routes and allRoutes end up referring to this
            // one list.
            this.allRoutes = loadRoutes();

        }

        // Runs on both paths, after appContext is set.
        loadIcons();
    }


    public static int getDbVersion() {
        return dbVersion;
    }


    /**
     * Column mapping for bus_station_for_search rows: getName goes to station_id, getLineName to
     * station_name, and latitude and longitude to station_lx and station_ly.
     */
    private static ContentValues toStationValues(Stop station) {
        ContentValues values = new ContentValues();
        values.put("station_id", station.getName());
        values.put("station_name", station.getLineName());
        values.put("station_lx", station.getLatitude());
        values.put("station_ly", station.getLongitude());
        return values;
    }

    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    /**
     * Fixed weights keyed by type code string: six codes give 5, one gives 7, one gives 2, and
     * anything else gives defaultType (1). A null type throws NullPointerException, since equals
     * is called on it.
     */
    public static int getTypeWeight(String type) {

        if (type.equals("47")) {
            return 5;
        }
        if (type.equals("44")) {
            return 7;
        }
        if (type.equals("28")) {
            return 5;
        }
        if (type.equals("75")) {
            return 5;
        }
        if (type.equals("73")) {
            return 5;
        }
        if (type.equals("107")) {
            return 5;
        }
        if (type.equals("54")) {
            return 5;
        }

        if (type.equals("166")) {
            return 2;
        }

        return defaultType;
    }


    /**
     * Row for the per-route stations tables. getStopType fills route_id, getShortLabel fills the
     * distation column that the planners later parse as a position along the route, and
     * getDirection fills the value that queryStations filters on.
     */
    private static ContentValues toRouteStationValues(Stop station) {
        ContentValues values = new ContentValues();
        values.put("station_id", station.getName());
        values.put("route_id", station.getStopType());
        values.put("distation", station.getShortLabel());
        values.put("station_name", station.getLineName());
        values.put("station_direction", station.getDirection());

        values.put("station_lx", station.getLatitude());
        values.put("station_ly", station.getLongitude());
        return values;
    }


    /**
     * Linear scan that returns the first Stop whose getName equals stationId; it returns null when
     * the list is null or nothing matches.
     */
    public static Stop findStationById(String stationId, List candidates) {
        if (candidates == null) {
            return null;
        }
        for (Object obj : candidates) {
            Stop item = (Stop) obj;
            if (item.getName().equals(stationId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Both files are read inside one try, so an I/O failure on busla.txt also skips conds.txt.
     * Errors are printed, and the collections keep whatever was read before the failure.
     */
    private void loadAssets() {
        appContext.getAssets();
        try {
            // The path is relative to the app's assets; a missing file lands in the
            // FileNotFoundException handler.
            InputStream inputStream = appContext.getAssets().open("sample/busla.txt");
            System.out.println("прочитан файл");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            System.out.println("прочитаны строки");
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Each line needs at least two comma fields. The line "a,b" stores key "b" with
                // value "a", and a repeated key keeps the value from its last line.
                String[] parts = line.split(",");
                this.stationCodes.put(parts[1], parts[0]);
            }
            InputStream condsStream = appContext.getAssets().open("sample/conds.txt");
            System.out.println("прочитан файл");
            BufferedReader condsReader = new BufferedReader(new InputStreamReader(condsStream, "UTF-8"));
            System.out.println("прочитаны строки");
            while (true) {
                String line = condsReader.readLine();
                if (line == null) {
                    break;
                }
                this.conditions.add(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.directionMap.size();
        this.stationNames.size();
        Log.d("BUS", "Buses" + stationCodes.size());
    }

    /**
     * Returns a new instance built on the light path on every call; it is never stored in
     * sInstance.
     */
    public static BusDataManager createInstance(Context context) {
        BusDataManager manager = new BusDataManager(context, true);
        return manager;
    }

    /**
     * Holds only the counter column, for updateHalfFavorite.
     */
    private static ContentValues toCounterValues(StopInfo halfFavorite) {
        ContentValues values = new ContentValues();
        values.put("station_counter", Integer.valueOf(halfFavorite.getIndex()));
        return values;
    }

    /**
     * Throws NumberFormatException from distanceBetween when lat or lng is not a number.
     */
    public static boolean isWithinZone(String lat, String lng) {
        for (Object obj : zones) {
            Trip zone = (Trip) obj;
            double distance = distanceBetween(zone.getStartName(), zone.getEndName(), lat, lng);
            // The zone's price is read as a radius in meters here.
            if (distance < zone.getPrice()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPendingSync() {

        return pendingSync;
    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * A null selection and null args return every row of the favorite table.
     */
    private TransportCursor queryFavorites(String selection, String[] selectionArgs) {
        return new TransportCursor(database.query("favorite", null, selection, selectionArgs, null, null, null));
    }

    /**
     * The first call builds the full instance; later calls return it and ignore their context.
     */
    public static BusDataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BusDataManager(context, false);
        }
        return sInstance;
    }

    private TransportCursor queryHalfFavorites(String selection, String[] selectionArgs) {
        return new TransportCursor(database.query("half_favorite", null, selection, selectionArgs, null, null, null));
    }

    private TransportCursor queryBusStations(String selection, String[] selectionArgs) {
        return new TransportCursor(database.query("bus_station_for_search", null, selection, selectionArgs, null, null, null));
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Rows whose favorite_id equals the given string; getFavorite keeps the last one it reads.
     */
    private TransportCursor queryFavoriteById(String favoriteId) {
        return new TransportCursor(database.query("favorite", null, "favorite_id = ? ", new String[]{favoriteId}, null, null, null));
    }

    private TransportCursor queryRoutes(String selection, String[] selectionArgs) {
        return new TransportCursor(database.query("routes", null, selection, selectionArgs, null, null, null));
    }

    /**
     * Stations of one route in one direction, in whatever order the query returns, since no ORDER
     * BY is given.
     */
    private TransportCursor queryStations(String routeId, String direction) {
        return new TransportCursor(database.query("stations", null, "route_id = ? AND station_direction = ?", new String[]{routeId, direction}, null, null, null));
    }

    // Great-circle distance in meters between two points given in degrees
    public static double distanceMeters(Double lat1, Double lng1, Double lat2, Double lng2) {
        // Spherical distance in the atan2 form, which stays accurate for very short and nearly
        // antipodal spans; the central angle is scaled by a radius of 6372795 m. Two points one
        // degree of latitude apart on one meridian give 0.017453 rad × 6372795 ≈ 111226 m.
        double latRad2 = (lat2 * 3.141592653589793d) / 180.0d;
        double latRad1 = (lat1 * 3.141592653589793d) / 180.0d;
        double lngRad2 = (lng2 * 3.141592653589793d) / 180.0d;
        double lngRad1 = (lng1 * 3.141592653589793d) / 180.0d;
        double cosLat2 = Math.cos(latRad2);
        double cosLat1 = Math.cos(latRad1);
        double sinLat2 = Math.sin(latRad2);
        double sinLat1 = Math.sin(latRad1);
        double deltaLng = lngRad1 - lngRad2;
        double cosDeltaLng = Math.cos(deltaLng);
        return Math.atan2(Math.sqrt(Math.pow(Math.sin(deltaLng) * cosLat1, 2.0d) + Math.pow((cosLat2 * sinLat1) - ((sinLat2 * cosLat1) * cosDeltaLng), 2.0d)), (sinLat2 * sinLat1) + (cosLat2 * cosLat1 * cosDeltaLng)) * 6372795.0d;
    }

    private TransportCursor queryUzBusStations(String selection, String[] selectionArgs) {
        return new TransportCursor(database.query("uzbus_station_for_search", null, selection, selectionArgs, null, null, null));
    }

    /**
     * Double.valueOf throws NumberFormatException for empty or non-numeric strings and
     * NullPointerException for null.
     */
    public static double distanceBetween(String lat1, String lng1, String lat2, String lng2) {
        Double lat1Value = Double.valueOf(lat1);
        Double lng1Value = Double.valueOf(lng1);
        Double lat2Value = Double.valueOf(lat2);
        Double lng2Value = Double.valueOf(lng2);
        return distanceMeters(lat1Value, lng1Value, lat2Value, lng2Value);
    }

    private TransportCursor queryUzRoutes(String selection, String[] selectionArgs) {
        return new TransportCursor(database.query("uzroutes", null, selection, selectionArgs, null, null, null));
    }

    /**
     * Same formula as distanceMeters, with the station as the first point; the station's
     * coordinates are parsed from strings on every call.
     */
    private double distanceTo(Stop station, Double lat, Double lng) {
        Double stationLat = Double.valueOf(station.getLatitude());
        Double stationLng = Double.valueOf(station.getLongitude());
        double latRad2 = (lat * 3.141592653589793d) / 180.0d;
        double latRad1 = (stationLat * 3.141592653589793d) / 180.0d;
        double lngRad2 = (lng * 3.141592653589793d) / 180.0d;
        double lngRad1 = (stationLng * 3.141592653589793d) / 180.0d;
        double cosLat2 = Math.cos(latRad2);
        double cosLat1 = Math.cos(latRad1);
        double sinLat2 = Math.sin(latRad2);
        double sinLat1 = Math.sin(latRad1);
        double deltaLng = lngRad1 - lngRad2;
        double cosDeltaLng = Math.cos(deltaLng);
        return Math.atan2(Math.sqrt(Math.pow(Math.sin(deltaLng) * cosLat1, 2.0d) + Math.pow((cosLat2 * sinLat1) - ((sinLat2 * cosLat1) * cosDeltaLng), 2.0d)), (sinLat2 * sinLat1) + (cosLat2 * cosLat1 * cosDeltaLng)) * 6372795.0d;
    }

    private TransportCursor queryUzStations(String routeId, String direction) {
        return new TransportCursor(database.query("uzstations", null, "route_id = ? AND station_direction = ?", new String[]{routeId, direction}, null, null, null));
    }

    /**
     * Builds an unsaved favorite for one station. The title is the station id, and the stops are
     * every route passing through it, which may reload direction lists.
     */
    private BusRoute createFavorite(String favoriteName) {
        BusRoute favorite = new BusRoute();
        favorite.setTitle(favoriteName);
        List routes = getRoutesContainingStation(favoriteName);
        favorite.packStops(routes);
        favorite.setFavorite(true);
        return favorite;
    }

    /**
     * Column mapping: getNumber to favorite_name, getTitle to station_id, getCode to station_name,
     * getStopsCsv to routes_id, and the computed id to favorite_id.
     */
    private static ContentValues toFavoriteValues(BusRoute favorite, String stop_id) {
        ContentValues values = new ContentValues();
        values.put("favorite_name", favorite.getNumber());
        values.put("station_id", favorite.getTitle());
        values.put("station_name", favorite.getCode());
        values.put("routes_id", favorite.getStopsCsv());
        values.put("favorite_id", stop_id);
        return values;
    }

    /**
     * An update changes only the name and the route list; the station and id columns stay as they
     * were.
     */
    private static ContentValues toFavoriteUpdateValues(BusRoute favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite_name", favorite.getNumber());
        values.put("routes_id", favorite.getStopsCsv());
        return values;
    }

    /**
     * The triple route_id, route_direction and station_id identifies a counter row in
     * addHalfFavorite and updateHalfFavorite. The counter is written as text here and as an
     * Integer by toCounterValues.
     */
    private static ContentValues toHalfFavoriteValues(StopInfo halfFavorite) {
        ContentValues values = new ContentValues();
        values.put("route_id", halfFavorite.getCode());
        values.put("route_direction", halfFavorite.getName());
        values.put("station_id", halfFavorite.getAddress());
        values.put("station_counter", String.valueOf(halfFavorite.getIndex()));
        return values;
    }

    /**
     * Ignores useOther and always builds a new light instance, as createInstance does.
     */
    public static BusDataManager getInstanceWithType(Context context, int useOther) {
        return new BusDataManager(context, true);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setRouteIndex(Map index) {
        routeIndex = index;
    }

    public static void setPendingSync(boolean pending) {
        pendingSync = pending;
    }

    /**
     * Column mapping for routes and uzroutes rows. route_lx and route_ly come from getNote and
     * getExtra, which loadRoutes fills with the fetched coordinates.
     */
    private static ContentValues toRouteValues(Station route) {
        ContentValues values = new ContentValues();
        values.put("route_id", route.getStationId());
        values.put("route_name", route.getStopCode());
        values.put("route_num", route.getRegion());
        values.put("name_a", route.getDistrict());
        values.put("name_b", route.getCity());

        values.put("route_time", route.getNextStation());
        values.put("route_lx", route.getNote());
        values.put("route_ly", route.getExtra());
        values.put("route_type", Integer.valueOf(route.getCount()));
        return values;
    }

    public List getRoutes() {

        return this.routes;
    }

    /**
     * Reapplies the saved locale to the resources only; serverType and the loaded data keep the
     * values chosen at construction.
     */
    public void reloadLanguage() {
        String lang = AppPrefs.getLocale(appContext);
        if (lang != null) {
            setLanguage(lang);
        }

    }

    /**
     * Stays empty until linkStations has indexed the station. An unknown id and a station with no
     * connections both give a fresh empty list.
     */
    public List getRoutesForStation(String stationId) {
        if (this.stationsById.get(stationId) == null) {
            return new ArrayList();
        }
        if (((Stop) this.stationsById.get(stationId)).getConnections() != null) {
            return ((Stop) this.stationsById.get(stationId)).getConnections();
        }
        return new ArrayList();
    }

    public void setShowAll(boolean state) {
        this.showAll = state;
    }

    /**
     * The body runs only while stationsById is empty, so stations are linked once per instance. It
     * needs routes loaded, which the full constructor does.
     */
    public void linkStations() {
        if (stationsById.isEmpty()) {
            Set uniqueStations = new HashSet();
            List allStations = loadBusStations();
            getRoutes();
            // Index all stations by ID
            for (Stop obj : (List<Stop>) allStations) {
                stationsById.put(obj.getName(), obj);
            }
            uniqueStations.addAll(allStations);
            // Load both directions of each route and link their stations back to the route
            for (Station route : (List<Station>) routes) {
                // Each route costs two getStations calls, and each of them goes to BusApi for any
                // route and direction not yet stored.
                route.setLines(getStations(route.getStationId(), "0"));
                route.setStops(getStations(route.getStationId(), "1"));
                // Link Line stations to route
                for (Stop stationCell : (List<Stop>) route.getLines()) {
                    Stop station = (Stop) stationsById.get(stationCell.getName());
                    if (station != null) {
                        // Only stations that exist in the search table get the route; stop ids
                        // missing there are logged and skipped.
                        station.addConnection(route);
                        stationsById.put(station.getName(), station);
                    } else {
                        Log.d("Bus", "It`s");
                    }
                }
                // Link Stop stations to route
                for (Stop stationCell : (List<Stop>) route.getStops()) {
                    Stop station = (Stop) stationsById.get(stationCell.getName());
                    if (station != null) {
                        station.addConnection(route);
                        stationsById.put(station.getName(), station);
                    } else {
                        Log.d("Bus", "It`s");
                    }
                }
                // After linking, the route keeps no direction lists; the links live on in each
                // Stop's connections.
                route.getLines().clear();
                route.getStops().clear();
            }
        }
    }

    /**
     * Rereads preferences instead of returning the field, so it gives at most the nine entries
     * that saveHistory keeps.
     */
    public List getHistoryItems() {
        return loadHistory();
    }

    public void setHistoryItems(List historyItems) {
        this.historyItems = historyItems;
    }

    /**
     * Returns each route at most once. A hit among the direction-0 stops skips the direction-1
     * scan, and a hit in direction 1 ends that route's scan.
     */
    public List getRoutesContainingStation(String stationId) {
        List result = new ArrayList();
        // linkStations empties the routes' lists and the planner cuts them short: reload them once stations are linked
        if (allRoutes.size() < 1 || ((Station) allRoutes.get(0)).getLines() == null || !stationsById.isEmpty()) {
            refreshDirections();
        }
        routeLoop:
        for (Station route : (List<Station>) allRoutes) {
            for (Stop stop : (List<Stop>) route.getLines()) {
                if (stop.getName().equals(stationId)) {
                    result.add(route);
                    continue routeLoop;
                }
            }
            for (Stop stop : (List<Stop>) route.getStops()) {
                if (stop.getName().equals(stationId)) {
                    result.add(route);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Replaces both direction lists of every route in allRoutes with fresh getStations results; it
     * does nothing when allRoutes is empty.
     */
    public void refreshDirections() {
        for (Station route : (List<Station>) allRoutes) {
            route.setLines(getStations(route.getStationId(), "0"));
            route.setStops(getStations(route.getStationId(), "1"));
        }
    }

    /**
     * Uses dbHelper, which the constructor sets only when SDK_INT is at most sdkThreshold.
     */
    public void reopenDatabase() {
        this.dbHelper.prepareDatabase();
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * The favorite's getEndStop value is the favorite_id matched; nothing is written when no row
     * has that id.
     */
    public void updateFavorite(BusRoute route) {
        database.update("favorite", toFavoriteUpdateValues(route), "favorite_id = ?", new String[]{route.getEndStop()});
    }

    /**
     * Writes only station_counter, on the row that matches the code, name and address triple.
     */
    public void updateHalfFavorite(StopInfo halfFavorite) {
        database.update("half_favorite", toCounterValues(halfFavorite), "route_id = ? AND route_direction = ? AND station_id = ?", new String[]{halfFavorite.getCode(), halfFavorite.getName(), halfFavorite.getAddress()});
    }

    /**
     * Local rows come first. Only when none exist for this route and direction are stations
     * fetched, stored and returned. An empty fetch stores nothing, so the next call asks the API
     * again.
     */
    public List getStations(String routeId, String direction) {
        TransportCursor cursor;
        List results = new ArrayList();
        if (this.serverType <= 0) {
            cursor = this.queryStations(routeId, direction);
        } else {
            cursor = this.queryUzStations(routeId, direction);
        }
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                results.add(cursor.getStationOnRoute());
            }
        } finally {
            cursor.close();
        }

        if (results.size() == 0) {
            BusApi api = new BusApi(getSessionId(), this.locationEnabled);
            List stations = api.fetchRouteStations(routeId, direction, this.serverType);

            for (Object station : stations) {
                Stop stationItem = (Stop) station;
                if (this.serverType <= 0) {
                    this.insertStation(stationItem);
                } else {

                    // On the uz tables a stop's line name is replaced from stationNames, keyed by
                    // the stop name parsed as a Long, and a non-numeric name throws
                    // NumberFormatException. A missing or empty name keeps the fetched line name.
                    String nameUz = (String) stationNames.get(Long.valueOf(stationItem.getName()));
                    if (nameUz != null && nameUz.length() > 0) {
                        stationItem.setLineName(nameUz);
                    }
                    this.insertStation(stationItem);
                }
            }

            // Returns the fetched objects themselves, including any renamed line names, not a
            // fresh read of the table.
            return stations;
        } else {
            return results;
        }
    }

    /**
     * Reads every route of the current table family. When none are stored, it fetches all routes,
     * adds each route's coordinates and stores them. Either way it assigns this.routes.
     */
    public List loadRoutes() {
        TransportCursor cursor;
        List result = new ArrayList();
        if (this.serverType <= 0) {
            cursor = this.queryRoutes(null, null);
        } else {
            cursor = this.queryUzRoutes(null, null);
        }
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(cursor.getRoute());
            }
        } finally {
            cursor.close();
        }

        if (result.size() == 0) {
            BusApi api = new BusApi(getSessionId(), this.locationEnabled);
            List fetchedRoutes = api.fetchAllRoutes(this.serverType);
            for (Object obj : fetchedRoutes) {
                Station route = (Station) obj;
                System.out.println(route.getStopCode() + " coords fetcgh");
                // One extra request per route, made with the location flag off. The Trip's start
                // and end names become note and extra, which are later stored as route_lx and
                // route_ly.
                Trip coords = new BusApi(getSessionId(), false).fetchRouteCoords(route.getStationId(), true);
                route.setNote(coords.getStartName());
                route.setExtra(coords.getEndName());
                // For these route ids the two coordinate values are stored swapped.
                if (route.getStationId().equals("86")
                        || route.getStationId().equals("19")
                        || route.getStationId().equals("142")
                        || route.getStationId().equals("117")
                        || route.getStationId().equals("63")
                        || route.getStationId().equals("3")
                        || route.getStationId().equals("139")
                        || route.getStationId().equals("37")
                        || route.getStationId().equals("119")
                        || route.getStationId().equals("145")
                        || route.getStationId().equals("164")
                        || route.getStationId().equals("85")
                ) {
                    route.setNote(coords.getEndName());
                    route.setExtra(coords.getStartName());
                }
                this.insertRoute(route);
            }
            this.routes = fetchedRoutes;
            return fetchedRoutes;
        } else {
            this.routes = result;
            return result;
        }
    }


    /**
     * Works like loadRoutes, but takes coordinates from the given map by route id instead of
     * making one request per route. Routes missing from the map keep the note and extra that
     * BusApi gave them, and no route is swapped.
     */
    public List loadRoutesWithCoords(Map coords) {
        TransportCursor cursor;
        List result = new ArrayList();
        if (this.serverType <= 0) {
            cursor = this.queryRoutes(null, null);
        } else {
            cursor = this.queryUzRoutes(null, null);
        }
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(cursor.getRoute());
            }
        } finally {
            cursor.close();
        }

        if (result.size() == 0) {
            BusApi api = new BusApi(getSessionId(), this.locationEnabled);
            List fetchedRoutes = api.fetchAllRoutes(this.serverType);
            for (Object obj : fetchedRoutes) {
                Station route = (Station) obj;
                System.out.println(route.getStopCode() + " coords fetcgh");
                Trip coord = (Trip) coords.get(route.getStationId());
                if (coord != null) {
                    route.setNote(coord.getStartName());
                    route.setExtra(coord.getEndName());
                }
                this.insertRoute(route);
            }
            this.routes = fetchedRoutes;
            return fetchedRoutes;
        } else {
            this.routes = result;
            return result;
        }
    }


    /**
     * Passes a new empty map to fetchMainRoutes and then publishes that same map object as
     * routeIndex, so whatever the call adds to it becomes the static index; the returned map
     * replaces routeMap.
     */
    public Map loadRouteMap() {

        Map stationIndexMap = new HashMap();

        routeMap = new BusApi(getSessionId(), false).fetchMainRoutes(stationIndexMap);
        setRouteIndex(stationIndexMap);
        return routeMap;
    }

    /**
     * Each drawable must be a BitmapDrawable, or the cast throws ClassCastException, and scaling
     * uses no filtering. Fields pair with drawables as written: iconTransfer uses walk_icon and
     * iconWalk uses swap.
     */
    public void loadIcons() {
        this.iconRoute = Bitmap.createScaledBitmap(((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.location)).getBitmap(), 32, 32, false);
        this.iconStart = Bitmap.createScaledBitmap(((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.flag)).getBitmap(), 32, 32, false);
        this.iconTransfer = Bitmap.createScaledBitmap(((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.walk_icon)).getBitmap(), 32, 32, false);
        this.iconWalk = Bitmap.createScaledBitmap(((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.swap)).getBitmap(), 32, 32, false);
        this.iconStation = Bitmap.createScaledBitmap(((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.person)).getBitmap(), 32, 32, false);
        this.iconFavorite = Bitmap.createScaledBitmap(((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap(), 32, 32, false);
    }

    public boolean isRoutesLoaded() {
        return this.routesLoaded;
    }

    public boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    public boolean isSortEnabled() {
        return this.sortEnabled;
    }

    /**
     * Scans direction 0 only, so false means the station is not in that direction, and the
     * planners then fall back to direction 1. It may trigger a fetch through getStations.
     */
    public boolean containsStation(String routeId, String stationId) {
        boolean contains = false;
        List stations = getStations(routeId, "0");

        Iterator it = stations.iterator();
        while (it.hasNext()) {
            Stop station = (Stop) it.next();
            if (stationId.equals(station.getName())) {
                contains = true;
            }
        }
        return contains;
    }

    public boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public boolean isShowAll() {
        return this.showAll;
    }

    /**
     * A type 1 entry matches an existing one with equal direction and route id; a type 2 entry
     * matches one with an equal stops CSV; other types never match. A match is replaced by the new
     * object and moved to the front, so [A, B, C] plus B' matching B gives [B', A, C]. A new entry
     * goes first. Both cases save.
     */
    public void addHistoryItem(FavoriteItem session) {
        boolean found = false;
        Iterator it = this.historyItems.iterator();
        while (it.hasNext()) {
            FavoriteItem item = (FavoriteItem) it.next();
            if (session.getType() != item.getType()) {
            } else if (session.getType() == 1) {
                if (session.getDirection().equals(item.getDirection()) && session.getRouteId().equals(item.getRouteId())
                ) {
                    found = true;
                    this.selectedIndex = this.historyItems.indexOf(item);
                    break;
                }
            } else if (session.getType() == 2) {
                if (session.getStopsCsv().equals(item.getStopsCsv())) {
                    this.selectedIndex = this.historyItems.indexOf(item);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            this.historyItems.add(0, session);

            try {
                saveHistory(this.historyItems);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The index comes from indexOf during the scan, and the list does not change between
            // the scan and this removal.
            this.historyItems.remove(this.selectedIndex);
            this.historyItems.add(0, session);

            try {
                saveHistory(this.historyItems);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes through dbHelper, which is set only on the AssetDbHelper path.
     */
    public void close() {
        this.dbHelper.close();
    }

    /**
     * Parses the JSON list that saveHistory writes, using the same keys. A JSONException, such as
     * a missing key, stops parsing and keeps the items read so far. Entries of any other type keep
     * only their type.
     */
    public List loadHistory() {
        List<FavoriteItem> result = new ArrayList();

        if (AppPrefs.getSessionList(appContext) != null) {
            try {
                JSONArray array = new JSONArray(AppPrefs.getSessionList(appContext));

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    FavoriteItem item = new FavoriteItem();
                    int type = obj.getInt("type");
                    item.setType(type);
                    if (type == 1) {
                        item.setRouteId(obj.getString("routeId"));
                        item.setDirection(obj.getString("stationId"));
                        item.setStopId(obj.getString("stationDist"));
                        item.setTitle(obj.getString("stationName"));
                        item.setOrigin(obj.getString("routeName"));
                        item.setDestination(obj.getString("nameA"));
                    }
                    if (type == 2) {
                        item.setStopsCsv(obj.getString("favoriteId"));
                        item.setCode(obj.getString("favoriteOrStationName"));
                    }
                    result.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void deleteFavorite(String favoriteId) {
        database.delete("favorite", "favorite_id = ?", new String[]{favoriteId});
    }

    /**
     * Same local-first pattern as getStations: all stored search stations, or a fetched and stored
     * list when the table is empty. The result is also kept in busStations.
     */
    public List loadBusStations() {
        TransportCursor cursor;
        List result = new ArrayList();
        if (this.serverType <= 0) {
            cursor = this.queryBusStations(null, null);
        } else {
            cursor = this.queryUzBusStations(null, null);
        }
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(cursor.getStation());
            }
        } finally {
            cursor.close();
        }

        if (result.size() == 0) {
            BusApi api = new BusApi(getSessionId(), this.locationEnabled);
            List stations = api.fetchAllStations(this.serverType);

            for (Object obj : stations) {
                Stop st = (Stop) obj;
                this.insertBusStation(st);
            }
            this.busStations = stations;
            return stations;
        } else {
            this.busStations = result;
            return result;
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Returns the stations from the first stop named stationName to the end of that direction,
     * inclusive, so [S1, S2, S3, S4] with S2 gives [S2, S3, S4]. No match gives an empty list.
     */
    public List getStationsUpTo(String routeName, String dir, String stationName) {
        List<Stop> stations = getStations(routeName, dir);

        List result = new ArrayList();
        boolean found = false;
        for (Stop station: stations) {
            if (station.getName().equals(stationName)) {
                found = true;
            }
            if (found) {
                result.add(station);
            }
        }
        return result;
    }


    /**
     * The new favorite_id is one more than the id of the last row from loadFavorites, parsed from
     * getEndStop. A last id of "4" gives "5", and an empty table gives "1". Row order is whatever
     * the unordered query yields.
     */
    public void addFavorite(BusRoute favorite) {
        List favorites = loadFavorites();
        Integer favoriteId = 1;
        if (favorites.size() > 0) {
            favoriteId = Integer.valueOf(Integer.valueOf(((BusRoute) favorites.get(favorites.size() - 1)).getEndStop()).intValue() + 1);
        }
        database.insert("favorite", null, toFavoriteValues(favorite, favoriteId.toString()));
    }

    /**
     * A key with exactly two comma parts builds a favorite for its first part from route data, so
     * "123,x" gives createFavorite("123"). Any other key is looked up as a favorite_id. With
     * several rows the last wins, and with none an empty BusRoute comes back.
     */
    public BusRoute getFavorite(String stopsCsv) {
        String[] parts = stopsCsv.split(",");
        if (parts.length == 2) {
            return createFavorite(parts[0]);
        }
        TransportCursor cursor = queryFavoriteById(stopsCsv);

        BusRoute favorite = new BusRoute();
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                favorite = cursor.getFavorite();
            }
        } finally {
            cursor.close();
        }
        return favorite;
    }

    /**
     * Reloads the counters from the table. On a match by code, name and address, it sets hf's
     * index to the stored count plus one and updates that row, so a stored 3 becomes 4. With no
     * match, the row is inserted with hf's own index.
     */
    public void addHalfFavorite(StopInfo hf) {
        this.halfFavorites.clear();
        this.halfFavorites = loadHalfFavorites();
        boolean found = false;
        for (StopInfo halfFavorite : (List<StopInfo>) this.halfFavorites) {
            if (halfFavorite.getCode().equals(hf.getCode()) && halfFavorite.getName().equals(hf.getName()) && halfFavorite.getAddress().equals(hf.getAddress())) {
                found = true;
                hf.setIndex(halfFavorite.getIndex() + 1);
                updateHalfFavorite(hf);
                break;
            }
        }
        if (!found) {
            database.insert("half_favorite", null, toHalfFavoriteValues(hf));
        }
    }

    /**
     * The table follows serverType, so rows land in the same family the loaders read.
     */
    public void insertRoute(Station route) {
        ContentValues values = toRouteValues(route);
        if (this.serverType <= 0) {
            database.insert("routes", null, values);
        } else {
            database.insert("uzroutes", null, values);
        }
    }

    /**
     * i is raised before the test, so only the first nine items are written; a list of 12 keeps
     * items 1 to 9. The key names mirror loadHistory and must change together.
     */
    public void saveHistory(List items) throws JSONException {
        JSONArray array = new JSONArray();
        int i = 0;
        for (FavoriteItem obj : (List<FavoriteItem>) items) {
            i++;
            if (i < 10) {
                JSONObject route = new JSONObject();
                route.put("type", obj.getType());
                if (obj.getType() == 1) {
                    route.put("routeId", obj.getRouteId());
                    route.put("stationId", obj.getDirection());
                    route.put("stationDist", obj.getStopId());
                    route.put("stationName", obj.getTitle());
                    route.put("routeName", obj.getOrigin());
                    route.put("nameA", obj.getDestination());
                }
                if (obj.getType() == 2) {
                    route.put("favoriteId", obj.getStopsCsv());
                    route.put("favoriteOrStationName", obj.getCode());
                }
                array.put(route);
            }
        }
        AppPrefs.setSessionList(appContext, array.toString());
    }

    /**
     * All favorite rows in query order, which addFavorite relies on for its next id.
     */
    public List loadFavorites() {
        List result = new ArrayList();
        TransportCursor cursor = queryFavorites(null, null);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(cursor.getFavorite());
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Like insertRoute, picks the table family from serverType.
     */
    public void insertBusStation(Stop st) {
        ContentValues values = toStationValues(st);
        if (this.serverType <= 0) {
            database.insert("bus_station_for_search", null, values);
        } else {
            database.insert("uzbus_station_for_search", null, values);
        }
    }

    public void insertStation(Stop station) {
        ContentValues values = toRouteStationValues(station);
        if (this.serverType <= 0) {
            database.insert("stations", null, values);
        } else {
            database.insert("uzstations", null, values);
        }
    }

    /**
     * All counter rows, each read through getRouteStop.
     */
    public List loadHalfFavorites() {
        List result = new ArrayList();
        TransportCursor cursor = queryHalfFavorites(null, null);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                result.add(cursor.getRouteStop());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Persists the flag before updating the field; BusApi instances built after this see the new
     * value.
     */
    public void setLocationEnabled(boolean enabled) {
        AppPrefs.setAltRoute(appContext, enabled);
        this.locationEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

    /**
     * Empty strings return an empty list, and other non-numeric input throws. It reloads all
     * stations on every call and keeps those under 400 m, writing each kept distance onto the Stop
     * as text such as "123.4". Order follows the loaded list.
     */
    public List getNearbyStations(String lat, String lng) {
        if (lat.equals("") || lng.equals("")) {
            return new ArrayList();
        }

        Double latValue = Double.valueOf(lat);
        Double lngValue = Double.valueOf(lng);
        List<Stop> allStations = loadBusStations();
        List<Stop> nearbyStations = new ArrayList<>();
        for (Stop station: allStations) {
            double distance = distanceTo(station, latValue, lngValue);
            if (distance < 400.0d) {
                station.setDistance(String.valueOf(distance));
                nearbyStations.add(station);
            }
        }
        return nearbyStations;
    }

    /**
     * Same as getNearbyStations but with a radius in meters from the caller; a station exactly at
     * the radius is left out.
     */
    public List getStationsWithinRadius(String lat, String lng, Double radius) {
        if (lat.equals("") || lng.equals("")) {
            return new ArrayList();
        }

        Double latValue = Double.valueOf(lat);
        Double lngValue = Double.valueOf(lng);
        List<Stop> allStations = loadBusStations();
        List<Stop> nearbyStations = new ArrayList<>();
        for (Stop station: allStations) {
            double distance = distanceTo(station, latValue, lngValue);
            if (distance < radius) {
                station.setDistance(String.valueOf(distance));
                nearbyStations.add(station);
            }
        }
        return nearbyStations;
    }

    /**
     * Also writes the key to preferences, so the constructor's call stores back the value it just
     * read.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        AppPrefs.setAppKey(appContext, sessionId);
    }

    /**
     * Once routes are loaded, returns the loaded route with the same id, or null if none has it;
     * before that it returns the argument.
     */
    public Station resolveRoute(Station route) {
        if (this.routes != null) {
            return findRouteById(route.getStationId());
        }
        return route;
    }

    /**
     * Finds one-transfer trips. For each route through fromStation, it keeps the stops from
     * fromStation onward and indexes them by name, using direction 0 when the station is there and
     * direction 1 otherwise. A stop on that stretch is a transfer point when some route through it
     * is among the destination routes and neither route code is excluded. Plans are keyed by the
     * pair of route codes, and further transfer stops on the same pair are added to the existing
     * plan. linkStations must run first.
     */
    public List findTransferRoutes(Stop fromStation, List toStations, Set excludedRouteCodes) {
        List plans = new ArrayList();
        Map planMap = new HashMap();
        List routesFrom = getRoutesForStation(fromStation.getName());
        String fromStationName = fromStation.getName();
        Set routeSet = new HashSet();
        Set destinationRoutes = new HashSet();
        Iterator it = routesFrom.iterator();
        while (it.hasNext()) {
            Station route = (Station) it.next();
            if (containsStation(route.getStationId(), fromStationName)) {
                // Replaces the route's direction list with the stretch from fromStation onward,
                // and addRoute indexes each stop for the name lookups below.
                route.setLines(getStationsUpTo(route.getStationId(), "0", fromStationName));
                Iterator stopIt = route.getLines().iterator();
                while (stopIt.hasNext()) {
                    route.addRoute((Stop) stopIt.next());
                }
            } else {
                route.setLines(getStationsUpTo(route.getStationId(), "1", fromStationName));
                Iterator stopIt = route.getLines().iterator();
                while (stopIt.hasNext()) {
                    route.addRoute((Stop) stopIt.next());
                }
            }
            routeSet.add(route);
        }
        Iterator toStationIt = toStations.iterator();
        while (toStationIt.hasNext()) {
            Stop toStation = (Stop) toStationIt.next();
            // destinationRoutes is never reset, so each destination is matched against its own
            // routes and those of every earlier destination.
            List routesTo = getRoutesForStation(toStation.getName());
            Iterator toRouteIt = routesTo.iterator();
            while (toRouteIt.hasNext()) {
                destinationRoutes.add((Station) toRouteIt.next());
            }
            routesTo.clear();
            routesTo.addAll(destinationRoutes);
            Set uniqueStations = new HashSet();
            Integer stopCounter = 0;
            Iterator fromRouteIt = routesFrom.iterator();
            while (fromRouteIt.hasNext()) {
                Station fromRoute = (Station) fromRouteIt.next();
                Iterator stopIt = fromRoute.getLines().iterator();
                while (stopIt.hasNext()) {
                    Stop stop = (Stop) stopIt.next();
                    uniqueStations.add(stop);
                    stopCounter = Integer.valueOf(stopCounter.intValue() + 1);
                    Iterator candidateIt = getRoutesForStation(stop.getName()).iterator();
                    while (candidateIt.hasNext()) {
                        Station candidate = (Station) candidateIt.next();
                        boolean excludeFromCode = excludedRouteCodes.contains(fromRoute.getStopCode());
                        boolean excludeCandidateCode = excludedRouteCodes.contains(candidate.getStopCode());
                        // Membership in routesTo uses Station equality.
                        if (!excludeFromCode && !excludeCandidateCode && routesTo.contains(candidate)) {
                            String key = fromRoute.getStopCode() + "-" + candidate.getStopCode();
                            if (planMap.containsKey(key)) {
                                RoutePlan existingPlan = (RoutePlan) planMap.get(key);
                                existingPlan.addItem(stop);
                                planMap.put(key, existingPlan);
                            } else {
                                RoutePlan plan = new RoutePlan();
                                plan.setEndFixed(true);
                                plan.setStartPoint(fromStation);
                                plan.setEndPoint(toStation);
                                plan.setStartStation(fromRoute);
                                plan.setEndStation(candidate);
                                plan.addItem(stop);
                                // Positions are the numeric distation labels. The from-route
                                // stretch starts at fromStation, so latitude is the gap along the
                                // first route from the start to the transfer, e.g. 7.0 − 2.5 =
                                // 4.5.
                                Double startPos = Double.valueOf(((Stop) fromRoute.getLines().get(0)).getShortLabel());
                                Double stopPos = Double.valueOf(((Stop) fromRoute.getRoutes().get(stop.getName())).getShortLabel());
                                new Stop();
                                new ArrayList();
                                // These values are kept when no stop below matches the transfer
                                // line name or the destination.
                                Double candidateStopPos = Double.valueOf(1155.0d);
                                Double endStopPos = Double.valueOf(3366.0d);
                                // The candidate route's direction is 0 when the destination lies
                                // on it, and 1 otherwise.
                                List candidateRouteStations = containsStation(candidate.getStationId(), toStation.getName()) ? getStations(candidate.getStationId(), "0") : getStations(candidate.getStationId(), "1");
                                Iterator candidateStopIt = candidateRouteStations.iterator();
                                while (candidateStopIt.hasNext()) {
                                    Stop s = (Stop) candidateStopIt.next();
                                    // On the candidate route, the transfer stop is matched by line
                                    // name and the destination by id.
                                    if (s.getLineName().equals(stop.getLineName())) {
                                        candidateStopPos = Double.valueOf(s.getShortLabel());
                                    }
                                    if (s.getName().equals(toStation.getName())) {
                                        endStopPos = Double.valueOf(s.getShortLabel());
                                    }
                                }
                                Double countDiff = endStopPos.doubleValue() - candidateStopPos.doubleValue();
                                plan.setLatitude(stopPos.doubleValue() - startPos.doubleValue());
                                plan.setLongitude(countDiff.doubleValue());
                                // Keeps the plan only when the destination comes after the
                                // transfer on the candidate route. Positions 3.0 and 9.0 give 6.0
                                // and are kept; 3.0 and 2.0 give -1.0 and are dropped, which
                                // leaves the key free for a later stop.
                                if (countDiff.doubleValue() > 0.0d) {
                                    planMap.put(key, plan);
                                }
                            }
                        }
                    }
                }
            }
            // Rebuilt after each destination from the whole plan map, so the final list holds the
            // plans for all destinations.
            plans.clear();
            for (Map.Entry entry : (Set<Map.Entry>) planMap.entrySet()) {
                plans.add((RoutePlan) entry.getValue());
            }
        }
        // findDirectRoutes tests these name indexes, so leaving them filled would let it match
        // stops outside its own start stretch; the direction lists stay as set.
        Iterator fromRouteIt = routesFrom.iterator();
        while (fromRouteIt.hasNext()) {
            Station r = (Station) fromRouteIt.next();
            r.getRoutes().clear();
        }
        return plans;
    }

    /**
     * Finds routes that reach a destination with no transfer. A route through stopA qualifies when
     * it also serves a destination that lies in its stretch from stopA onward. Latitude holds the
     * position gap, e.g. start 1.0 and destination 5.5 give 4.5. Plans are keyed by route code, so
     * a later destination on the same route replaces the earlier plan.
     */
    public List findDirectRoutes(Stop stopA, List stopsB) {
        List routesFrom = getRoutesForStation(stopA.getName());
        String fromStationName = stopA.getName();
        Set destinationRoutes = new HashSet();
        List plans = new ArrayList();
        Map planMap = new HashMap();
        Set startRoutes = new HashSet();
        Iterator it = routesFrom.iterator();
        while (it.hasNext()) {
            Station route = (Station) it.next();
            if (containsStation(route.getStationId(), fromStationName)) {
                route.setLines(getStationsUpTo(route.getStationId(), "0", fromStationName));
                Iterator stopIt = route.getLines().iterator();
                while (stopIt.hasNext()) {
                    route.addRoute((Stop) stopIt.next());
                }
                startRoutes.add(route);
            } else {
                route.setLines(getStationsUpTo(route.getStationId(), "1", fromStationName));
                Iterator stopIt = route.getLines().iterator();
                while (stopIt.hasNext()) {
                    route.addRoute((Stop) stopIt.next());
                }
                startRoutes.add(route);
            }
        }
        Iterator toStationIt = stopsB.iterator();
        while (toStationIt.hasNext()) {
            Stop toStation = (Stop) toStationIt.next();
            List routesTo = getRoutesForStation(toStation.getName());
            Iterator toRouteIt = routesTo.iterator();
            while (toRouteIt.hasNext()) {
                destinationRoutes.add((Station) toRouteIt.next());
            }
            routesTo.clear();
            routesTo.addAll(destinationRoutes);
            Iterator candidateIt = routesTo.iterator();
            while (candidateIt.hasNext()) {
                Station candidate = (Station) candidateIt.next();
                // containsKey on the name index built above confirms that the destination is at or
                // after stopA in the chosen direction.
                if (startRoutes.contains(candidate) && candidate.getRoutes().containsKey(toStation.getName())) {
                    Double endStopPos = Double.valueOf(((Stop) candidate.getRoutes().get(toStation.getName())).getShortLabel());
                    Double startPos = Double.valueOf(((Stop) candidate.getLines().get(0)).getShortLabel());
                    Double latDiff = endStopPos.doubleValue() - startPos.doubleValue();
                    String key = candidate.getStopCode();
                    RoutePlan plan = new RoutePlan();
                    plan.setStartFixed(true);
                    plan.setStartPoint(stopA);
                    plan.setEndPoint(toStation);
                    plan.setStartStation(candidate);
                    plan.setLatitude(latDiff.doubleValue());
                    planMap.put(key, plan);
                }
            }
        }
        plans.clear();
        for (Map.Entry entry : (Set<Map.Entry>) planMap.entrySet()) {
            plans.add((RoutePlan) entry.getValue());
        }
        // Empties the name indexes as findTransferRoutes does.
        Iterator fromRouteIt = routesFrom.iterator();
        while (fromRouteIt.hasNext()) {
            Station r = (Station) fromRouteIt.next();
            r.getRoutes().clear();
        }
        return plans;
    }

    public void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Linear search over routes by id that returns null when nothing matches; routes must already
     * be non-null.
     */
    public Station findRouteById(String routeId) {
        for (Station route : (List<Station>) routes) {
            if (route.getStationId().equals(routeId)) {
                return route;
            }
        }
        return null;
    }

    /**
     * Changes the locale of the application resources for this process only; it is not saved and
     * does not touch serverType.
     */
    public void setLanguage(String lang) {
        Resources res = appContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);
    }
}
