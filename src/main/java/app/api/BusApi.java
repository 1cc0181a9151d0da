/*
 * Fetches transit data over HTTP and turns the JSON replies into model objects: route lists, stop
 * lists, live bus positions, nearby-bus estimates, route geometry and startup settings. Each
 * public fetch method builds an address, downloads it through fetchText and downloadBytes, then
 * passes the text to a private parse method that fills a list, map or object key by key and skips
 * absent keys. IO and JSON failures are printed and swallowed, so callers get an empty collection,
 * null or a partly filled object instead of an exception. The instance fields are shared request
 * state: query feeds the near-bus address, useAltServer reroutes downloads, and mapMode, set by
 * some fetches, is sent as a header on later downloads.
 */
package app.api;

import app.model.ArrivalInfo;
import app.model.RouteDetails;
import app.model.Station;
import app.model.Stop;
import app.model.TimeSlot;
import app.model.Trip;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusApi {
    /**
     * Read once when the class loads, so later changes to BusDataManager's base address do not
     * reach the address-building methods below.
     */
    private static String baseUrl = BusDataManager.getBaseUrl();
    /**
     * Always empty when the constructors run, so query ends up equal to the command argument.
     */
    private String prefix = "";
    private String query = "";

    /**
     * When true, downloadBytes sends every request to one fixed relay address and carries the real
     * address in a header.
     */
    private boolean useAltServer = false;
    /**
     * Sent as the "isMap" header on direct downloads; set to 1 or 0 from the fromMap flag by
     * fetchBusInfo and fetchBusesOnMap.
     */
    private int mapMode = 0;

    /**
     * Returns the "data" array of a top-level JSON object, or null when the text is null or has no
     * such array; the list parsers treat null as nothing to add.
     */
    private JSONArray parseDataArray(String jsonString) {
        JSONArray dataArray = null;
        if (jsonString != null) {
            try {
                JSONObject jObjectStation = new JSONObject(jsonString);
                dataArray = jObjectStation.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataArray;
    }

    /**
     * Returns the first element of the top-level "routes" array, or null when that array is empty
     * or its first element cannot be read as an object.
     */
    private JSONObject parseFirstRoute(String jsonString) {
        JSONArray dataArray = null;
        if (jsonString != null) {
            try {
                JSONObject jObjectStation = new JSONObject(jsonString);
                dataArray = jObjectStation.getJSONArray("routes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject route = null;
        if (dataArray.length() > 0) {
            try {
                route = dataArray.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return route;
    }

    /**
     * Builds a Station per route object, reusing Station's setters for route fields: inner id,
     * name, number, end names and time. serverType 0 reads "nameA"/"nameB", any other value reads
     * the "uz"-prefixed keys. A route is added only when its type is 0 or 6 and its "active" value
     * is 0 or absent.
     */
    private void parseRoutes(List<Station> stations, JSONArray dataArray, int serverType) throws JSONException {
        if (dataArray == null) {
            return;
        }
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.getJSONObject(i);
            Station station = new Station();
            if (item.has("innerId"))
                station.setStationId(item.get("innerId").toString());
            if (item.has("name"))
                station.setStopCode(item.get("name").toString());
            if (item.has("number"))
                station.setRegion(item.get("number").toString());
            if (serverType == 0) {
                if (item.has("nameA"))
                    station.setDistrict(item.get("nameA").toString());
                if (item.has("nameB"))
                    station.setCity(item.get("nameB").toString());
            } else {
                if (item.has("uzNameA"))
                    station.setDistrict(item.get("uzNameA").toString());
                if (item.has("uzNameB"))
                    station.setCity(item.get("uzNameB").toString());
            }
            if (item.has("time"))
                station.setNextStation(item.get("time").toString());
            // Both type and active default to 0, so an entry with neither key passes the filter
            // below; setCount is only called when "type" is present.
            int type = 0;
            if (item.has("type")) {
                type = item.getInt("type");
                station.setCount(type);
            }
            int active = 0;
            if (item.has("active"))
                active = item.getInt("active");
            // only active routes of type 0 or 6 are listed
            if (type == 0 || type == 6) {
                if (active == 0) {
                    stations.add(station);
                }
            }
        }
    }

    /**
     * Copies the known keys of each bus object onto an ArrivalInfo, then scans the remaining keys
     * for a numeric frequency. Every entry is added, whatever keys it lacks.
     */
    private void parseNearBuses(List<ArrivalInfo> arrivals, JSONArray dataArray) throws JSONException {
        if (dataArray == null) {
            return;
        }
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject bus = dataArray.getJSONObject(i);
            ArrivalInfo arrivalInfo = new ArrivalInfo();
            if (bus.has("id"))
                arrivalInfo.setCode(bus.get("id").toString());
            if (bus.has("time"))
                arrivalInfo.setDurationText(bus.get("time").toString());
            if (bus.has("gosNumberBus"))
                arrivalInfo.setDirection(bus.get("gosNumberBus").toString());
            if (bus.has("distance"))
                arrivalInfo.setDistance(bus.get("distance").toString());
            if (bus.has("name"))
                arrivalInfo.setStatus(bus.get("name").toString());
            if (bus.has("speed"))
                arrivalInfo.setSpeed(bus.get("speed").toString());
            if (bus.has("lx"))
                arrivalInfo.setDestination(bus.get("lx").toString());
            if (bus.has("ly"))
                arrivalInfo.setStopName(bus.get("ly").toString());
            if (bus.has("typeBus"))
                arrivalInfo.setModel(bus.get("typeBus").toString());
            if (bus.has("fulldis"))
                arrivalInfo.setLimit(bus.get("fulldis").toString());
            if (bus.has("itemAB"))
                arrivalInfo.setWaitFlag(bus.get("itemAB").toString());
            // remaining keys are checked for numeric values
            Iterator<String> it = bus.keys();
            // Collects only keys outside the known set; the empty branch above is how known keys
            // are skipped.
            List<String> keys = new ArrayList<String>();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equals("id") || key.equals("time") || key.equals("gosNumberBus") || key.equals("distance") ||
                        key.equals("name") || key.equals("speed") || key.equals("lx") || key.equals("ly") ||
                        key.equals("typeBus") || key.equals("fulldis") || key.equals("itemAB")) {
                } else {
                    keys.add(key);
                }
            }
            // Frequency stays 0 unless some leftover key holds an integer above 2, and a later
            // qualifying key overwrites an earlier one. For example a leftover value "5" gives
            // "5", "2" leaves "0", and "abc" is logged and skipped.
            Integer freq = 0;
            for (String key : keys) {
                try {
                    Integer val = Integer.valueOf(bus.getString(key));
                    if (val > 2)
                        freq = val;
                } catch (Exception e) {
                    Log.i("Parse", "Not a number");
                }
            }
            arrivalInfo.setFrequency(String.valueOf(freq));
            arrivals.add(arrivalInfo);
        }
    }

    /**
     * Station's note and extra must hold JSON arrays of {lx, ly} points for the two directions.
     * Each point becomes a Trip whose price is the running distance from the first point of its
     * direction. Returns null for a null station; on a JSON failure the details are returned
     * without the lists set.
     */
    public static RouteDetails buildRouteDetails(Station station) {
        Trip previousPointB = null;
        if (station == null) {
            System.out.println("NOW PIRS");
            return null;
        }
        RouteDetails details = new RouteDetails();
        try {
            List<Trip> pointsA = new ArrayList<Trip>();
            List<Trip> pointsB = new ArrayList<Trip>();
            System.currentTimeMillis();
            JSONArray coordsA = new JSONArray(station.getNote());
            JSONArray coordsB = new JSONArray(station.getExtra());
            for (int i = 0; i < coordsA.length(); i++) {
                JSONObject point = coordsA.getJSONObject(i);
                String lx = point.getString("lx");
                String ly = point.getString("ly");
                pointsA.add(new Trip(lx, ly));
            }
            for (int i = 0; i < coordsB.length(); i++) {
                JSONObject point = coordsB.getJSONObject(i);
                String lx = point.getString("lx");
                String ly = point.getString("ly");
                pointsB.add(new Trip(lx, ly));
            }
            // each point stores the accumulated distance from the start of its direction
            Trip previousPointA = null;
            double totalA = 0.0;
            for (Trip point : pointsA) {
                // The first point has no predecessor, so its running total is 0.
                if (previousPointA == null) {
                    point.setPrice(0.0);
                } else {
                    // The coordinates are read back through getStartName and getEndName of the
                    // previous and current Trip.
                    totalA += BusDataManager.distanceBetween(previousPointA.getStartName(), previousPointA.getEndName(),
                            point.getStartName(), point.getEndName());
                    point.setPrice(totalA);
                }
                previousPointA = point;
            }
            double totalB = 0.0;
            for (Trip point : pointsB) {
                // Same accumulation as direction A, using its own total so the two directions
                // never mix.
                if (previousPointB == null) {
                    point.setPrice(0.0);
                } else {
                    totalB += BusDataManager.distanceBetween(previousPointB.getStartName(), previousPointB.getEndName(),
                            point.getStartName(), point.getEndName());
                    point.setPrice(totalB);
                }
                previousPointB = point;
            }
            details.setPlatforms(pointsA);
            details.setStops(pointsB);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return details;
    }

    /**
     * Maps one live-position object per bus onto an ArrivalInfo, then applies adjustments that
     * depend on several keys together. Every entry is added, with tag "0".
     */
    private void parseBusList(List<ArrivalInfo> buses, JSONArray dataArray) throws JSONException {
        if (dataArray == null) {
            return;
        }
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject bus = dataArray.getJSONObject(i);
            ArrivalInfo arrivalInfo = new ArrivalInfo();
            if (bus.has("id"))
                arrivalInfo.setCode(bus.get("id").toString());
            String gos = "";
            if (bus.has("gos"))
                gos = bus.get("gos").toString();
            String garage = "";
            if (bus.has("gar"))
                garage = bus.get("gar").toString();
            String variant = "";
            if (bus.has("gar2")) {
                variant = bus.get("gar2").toString();
            }
            arrivalInfo.setVariant(variant);
            // Combines garage and plate, for example gar "12" and gos "A1" give "12 | A1"; both
            // absent give " | ".
            arrivalInfo.setDirection(garage + " | " + gos);
            arrivalInfo.setNote(garage); //Garage id
            // "fulldis" is read twice: here into distance and later into limit.
            if (bus.has("fulldis"))
                arrivalInfo.setDistance(bus.get("fulldis").toString());
            if (bus.has("speed"))
                arrivalInfo.setSpeed(bus.get("speed").toString());
            if (bus.has("dg"))
                arrivalInfo.setSequence(bus.getInt("dg"));
            if (bus.has("lx"))
                arrivalInfo.setDestination(bus.get("lx").toString());
            if (bus.has("ly"))
                arrivalInfo.setStopName(bus.get("ly").toString());
            if (bus.has("cond"))
                arrivalInfo.setCapacity(bus.getInt("cond"));
            if (bus.has("gpsStatus"))
                arrivalInfo.setType(bus.getInt("gpsStatus"));
            if (bus.has("timeofGps"))
                arrivalInfo.setTimestamp(bus.getLong("timeofGps"));
            if (bus.has("timeof"))
                arrivalInfo.setPosition(bus.get("timeof").toString());
            if (bus.has("sats"))
                arrivalInfo.setExtra(bus.get("sats").toString());
            if (bus.has("qDir"))
                arrivalInfo.setIndex(bus.getInt("qDir"));
            if (bus.has("changetime"))
                arrivalInfo.setDescription(bus.get("changetime").toString());
            if (bus.has("latency"))
                arrivalInfo.setOutOfService(bus.getBoolean("latency"));
            // Runs after "latency" is read, so an out-of-service bus keeps its raw position. For
            // example timeof "18000" becomes "35", while "19000" stays, since both bounds are
            // exclusive.
            if (!arrivalInfo.isOutOfService()) {
                double distanceZ = parseDouble(arrivalInfo.getPosition());
                if (distanceZ > 17000 && distanceZ < 19000) {
                    arrivalInfo.setPosition("35");
                }
            }
            if (bus.has("routeid"))
                arrivalInfo.setTimeLabel(bus.get("routeid").toString());
            if (bus.has("type"))
                arrivalInfo.setModel(bus.get("type").toString());
            if (bus.has("fulldis"))
                arrivalInfo.setLimit(bus.get("fulldis").toString());
            if (bus.has("course"))
                arrivalInfo.setFrequency(bus.get("course").toString());
            if (bus.has("routedist"))
                arrivalInfo.setRouteNumber(bus.get("routedist").toString());
            if (bus.has("ab"))
                arrivalInfo.setWaitFlag(bus.get("ab").toString());
            if (bus.has("isShadow"))
                arrivalInfo.setActive(bus.getBoolean("isShadow"));
            // Runs after "isShadow" so it overrides it: a timestamp of 700000 forces active true;
            // 4000000 also passes the next check and forces type 1, replacing the gpsStatus value.
            if (arrivalInfo.getTimestamp() > 600000L) {
                arrivalInfo.setActive(true);
            }
            if (arrivalInfo.getTimestamp() > 3600000L) {
                arrivalInfo.setType(1);
            }
            Iterator<String> it = bus.keys();
            List<String> keys = new ArrayList<String>();
            if (arrivalInfo.getLimit() != null)
                if (arrivalInfo.getLimit().equals("null")) {
                }
            arrivalInfo.setTag("0");
            buses.add(arrivalInfo);
        }
    }

    /**
     * Builds a Stop per station entry of one route direction and stamps the given number and sub
     * on every stop as its type and direction. serverType 0 reads "name", any other value reads
     * "uzName".
     */
    private void parseRouteStations(List<Stop> stops, JSONArray stationList, String number, String sub, int serverType) throws JSONException {
        if (stationList == null) {
            return;
        }
        for (int i = 0; i < stationList.length(); i++) {
            JSONObject station = stationList.getJSONObject(i);
            Stop stop = new Stop();
            if (station.has("stationId"))
                stop.setName(station.get("stationId").toString());
            // Distance is truncated to a whole number, for example "123.9" becomes "123"; an
            // absent key gives "0".
            if (station.has("distance"))
                stop.setDistance(String.valueOf(Integer.valueOf(Double.valueOf(station.getString("distance")).intValue())));
            else
                stop.setDistance("0");
            if (serverType==0) {
                if (station.has("name"))
                    stop.setLineName(station.get("name").toString());
            } else {
                if (station.has("uzName"))
                    stop.setLineName(station.get("uzName").toString());
            }
            if (station.has("lx"))
                stop.setLatitude(station.get("lx").toString());
            if (station.has("ly"))
                stop.setLongitude(station.get("ly").toString());
            stop.setStopType(number);
            stop.setDirection(sub);
            stops.add(stop);
        }
    }

    /**
     * Same mapping as parseRouteStations without distance, type or direction, for the global
     * station list.
     */
    private void parseStationList(List<Stop> stops, JSONArray stationList, int serverType) throws JSONException {
        if (stationList == null) {
            return;
        }
        for (int i = 0; i < stationList.length(); i++) {
            JSONObject station = stationList.getJSONObject(i);
            Stop stop = new Stop();
            if (station.has("stationId"))
                stop.setName(station.get("stationId").toString());
            if (serverType==0) {
                if (station.has("name"))
                    stop.setLineName(station.get("name").toString());
            } else {
                if (station.has("uzName"))
                    stop.setLineName(station.get("uzName").toString());
            }
            if (station.has("lx"))
                stop.setLatitude(station.get("lx").toString());
            if (station.has("ly"))
                stop.setLongitude(station.get("ly").toString());
            stops.add(stop);
        }
    }

    /**
     * Maps startup settings onto TimeSlot fields; absent keys leave defaults. Throws JSONException
     * when the text is not an object, which fetchStartInfo turns into null.
     */
    private TimeSlot parseStartInfo(String jsonString) throws JSONException {
        // Parsing json object response
        // response will be a json object
        JSONObject jObjectStation = new JSONObject(jsonString);
        TimeSlot info = new TimeSlot();
        if (jObjectStation.has("port"))
            info.setTitle(jObjectStation.get("port").toString());
        if (jObjectStation.has("isRklShow"))
            info.setHour(jObjectStation.getInt("isRklShow"));
        if (jObjectStation.has("oldVersion"))
            info.setMinute(jObjectStation.getInt("oldVersion"));
        if (jObjectStation.has("news"))
            info.setNote(jObjectStation.get("news").toString());
        // Only the value 1 enables the flag; any other number disables it.
        if (jObjectStation.has("showKRoutes"))
            info.setEnabled(jObjectStation.getInt("showKRoutes") == 1);
        return info;
    }

    /**
     * Reads the main-route reply: "routes", "title" and "id" must all exist or parsing throws
     * before any state changes. The pending-sync flag is then cleared, and the title and id are
     * published to BusDataManager only when the id is nonzero and the title non-empty.
     */
    private void parseMainRoutes(Map<String, Station> stations, Map<String, String> busMap, String jsonString) throws JSONException {
        if (jsonString == null) {
            return;
        }
        JSONObject jObject = new JSONObject(jsonString);
        JSONArray routes = jObject.getJSONArray("routes");
        String news = jObject.getString("title");
        int updateVer = jObject.getInt("id");
        BusDataManager.setPendingSync(false);
        if (updateVer != 0)
            if (news != null && !news.isEmpty()) {
                BusDataManager.noIndex = updateVer;
                BusDataManager.message = news;
            }
        if (routes == null) {
            return;
        }
        for (int i = 0; i < routes.length(); i++) {
            JSONObject station = routes.getJSONObject(i);
            Station route = new Station();
            if (station.has("route_id"))
                route.setStationId(station.get("route_id").toString());
            if (station.has("route_time"))
                route.setNextStation(station.get("route_time").toString());
            if (station.has("route_buses"))
                route.setPosition(station.getInt("route_buses"));
            if (station.has("route_name"))
                route.setStopCode(station.get("route_name").toString());
            if (station.has("route_worktime"))
                route.setDirection(station.get("route_worktime").toString());
            String one = null;
            if (station.has("route_main_id"))
                one = station.get("route_main_id").toString();
            String two = null;
            if (station.has("route_second_id"))
                two = station.get("route_second_id").toString();
            // The pair is stored only when both ids are present, for example main "101" and second
            // "102" give "101,102".
            if (one != null && two != null) {
                busMap.put(route.getStationId(), one + "," + two);
            }
            // Keyed by route id, so a repeated id replaces the earlier route.
            stations.put(route.getStationId(), route);
        }
    }

    /**
     * Returns -1 for text that is not a number, for example "abc" gives -1 and "18000" gives
     * 18000.0; callers cannot tell this from a real -1.
     */
    public static double parseDouble(String number) {
        try {
            Double num = Double.valueOf(number);
            return num;
        } catch (NumberFormatException e) {
            System.out.println("Вы ввели неправильное число!");
            return -1;
        }
    }

    /////////////////////////////////////////////////////////////

    public BusApi(String command, boolean T, boolean altServer) {
        // query becomes the command, which fetchNearBuses places at the start of its query string.
        this.query = prefix + command;
        this.useAltServer = altServer;
    }

    public BusApi(String command, boolean altServer) {
        this.query = prefix + command;
        this.useAltServer = altServer;
    }

    /**
     * Returns the raw reply text, or null when the download fails.
     */
    public String fetchKey() {
        String jsonStr = null;
        try {
            jsonStr = fetchText("http://203.0.113.10/xml/android/key");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Returns null when the download fails or the reply is not a JSON object.
     */
    public TimeSlot fetchStartInfo() {
        String jsonStr = null;
        try {
            jsonStr = fetchText("http://203.0.113.20:8082/api/startInfo");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonStr == null) {
            return null;
        }
        TimeSlot timeInfo = null;
        try {
            timeInfo = parseStartInfo(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeInfo;
    }

    /**
     * The first argument is sent as route_id and the second as busstop_id. Returns an empty list
     * when the download or parsing fails.
     */
    public List<ArrivalInfo> fetchNearBuses(String lat, String lon) {
        List<ArrivalInfo> buses = new ArrayList<ArrivalInfo>();
        // Making a request to url and getting response
        String url = "http://gps.transit.example/great/default/near_bus?" + query + "&route_id=" + lat + "&busstop_id=" + lon;
        String jsonStr = null;
        try {
            jsonStr = fetchText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONArray stationList = parseDataArray(jsonStr);
            parseNearBuses(buses, stationList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buses;
    }

    /**
     * mapMode is only updated when canIncrement is false; otherwise the value from an earlier call
     * is sent. The parsed list is filtered through RouteCalculator.removeUnreachable before
     * return.
     */
    public List<ArrivalInfo> fetchBusInfo(String id, String hash, boolean fromMap, boolean canIncrement) {
        List<ArrivalInfo> buses = new ArrayList<ArrivalInfo>();
        if (!canIncrement) {
            if (fromMap)
                mapMode = 1;
            else
                mapMode = 0;
        }
        String url = baseUrl + "/api/v1/old/lisaApiBus/" + id;
        String jsonStr = null;
        try {
            jsonStr = fetchText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONArray stationList = parseDataArray(jsonStr);
            parseBusList(buses, stationList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RouteCalculator.removeUnreachable(buses);
    }

    public List<ArrivalInfo> fetchBusesInfo(List<String> ids, boolean myBuses) {
        List<ArrivalInfo> buses = new ArrayList<ArrivalInfo>();
        // Making a request to url and getting response
        StringBuilder result = new StringBuilder();
        // Joins ids with commas, for example ["7", "9"] gives "7,9"; an empty list leaves the
        // address ending in a slash.
        boolean first = true;
        for (String id : ids) {
            if (!first) {
                result.append(",");
            }
            result.append(id);
            first = false;
        }
        String url = "";
        // myBuses picks a fixed server; otherwise the address is built on baseUrl.
        if (myBuses)
            url = "http://203.0.113.10:8080/api/lisaApiBusMany/" + result.toString();
        else
            url = baseUrl + "/api/v1/old/lisaApiBusMany/" + result.toString();
        String jsonStr = null;
        try {
            jsonStr = fetchText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONArray stationList = parseDataArray(jsonStr);
            parseBusList(buses, stationList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RouteCalculator.removeUnreachable(buses);
    }

    /**
     * Only the baseUrl path updates mapMode; with myBuses the earlier value is kept for the
     * header.
     */
    public List<ArrivalInfo> fetchBusesOnMap(String lat, String lon, String radius, boolean fromMap, boolean myBuses) {
        List<ArrivalInfo> buses = new ArrayList<ArrivalInfo>();
        String url = "";
        if (myBuses) {
            url = "http://203.0.113.10/api/lisaApiBusManyMap/" + lat + "/" + lon + "/" + radius;
        } else {
            if (fromMap)
                mapMode = 1;
            else
                mapMode = 0;
            url = baseUrl + "/api/v1/old/lisaApiBusManyMap/" + lat + "/" + lon + "/" + radius;
        }
        String jsonStr = null;
        try {
            jsonStr = fetchText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONArray stationList = parseDataArray(jsonStr);
            parseBusList(buses, stationList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RouteCalculator.removeUnreachable(buses);
    }

    /**
     * sub "0" selects the first direction's list and any other value the second; sub must not be
     * null because equals is called on it.
     */
    public List<Stop> fetchRouteStations(String number, String sub, int serverType) {
        List<Stop> stations = new ArrayList<Stop>();
        // Making a request to url and getting response
        String url = "http://203.0.113.30:8082/routes/inner/" + number;
        String jsonStr = null;
        try {
            jsonStr = fetchText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonStr != null) {
            try {
                JSONObject jObjectStations = new JSONObject(jsonStr);
                JSONArray stationList = null;
                if (sub.equals("0"))
                    stationList = jObjectStations.getJSONArray("stationList");
                else
                    stationList = jObjectStations.getJSONArray("secondStationList");
                parseRouteStations(stations, stationList, number, sub, serverType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stations;
    }

    /**
     * Packs the two directions' coordinate arrays, as JSON text, into the start and end names of
     * one Trip.
     */
    public Trip fetchRouteCoords(String number, boolean fresh) {
        List<Trip> tripA = new ArrayList<Trip>();
        List<Trip> tripB = new ArrayList<Trip>();
        Trip bothway = new Trip();
        // Making a request to url and getting response
        String url = "http://203.0.113.30:8082/routes/inner/" + number;
        // on a failed request the url itself is left in place of the response
        String jsonStr = url;
        try {
            jsonStr = fetchText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // When the download failed, jsonStr still holds the address, which is not a JSON
            // object, so parsing throws and the empty Trip is returned.
            if (jsonStr != null && jsonStr.length() > 1) {
                JSONObject route = new JSONObject(jsonStr);
                JSONArray jsonTripA = route.getJSONArray("coordsA");
                JSONArray jsonTripB = route.getJSONArray("coordsB");
                bothway.setStartName(jsonTripA.toString());
                bothway.setEndName(jsonTripB.toString());
                Log.d("Bus", "MAIN - " + number);
            } else {
                JSONObject route = parseFirstRoute(null);
                JSONArray jsonTripA = route.getJSONArray("cords");
                JSONArray jsonTripB = route.getJSONArray("cordssec");
                bothway.setStartName(jsonTripA.toString());
                bothway.setEndName(jsonTripB.toString());
                Log.d("Bus", "OLD - " + number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bothway;
    }

    /**
     * This reply is a bare JSON array, not wrapped in "data", so it is parsed directly.
     */
    public List<Stop> fetchAllStations(int serverType) {
        List<Stop> stations = new ArrayList<Stop>();
        // Making a request to url and getting response
        String jsonStr = null;
        try {
            jsonStr = fetchText("http://203.0.113.30:8082/stations/all");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (jsonStr == null) {
                System.out.println(jsonStr);
                return stations;
            }

            JSONArray stationList = new JSONArray(jsonStr);
            parseStationList(stations, stationList, serverType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stations;
    }

    /**
     * The given busRoutes map is filled as a side effect with main and second ids per route; the
     * returned map holds the routes themselves.
     */
    public Map<String, Station> fetchMainRoutes(Map<String, String> busRoutes) {
        Map<String, Station> stations = new HashMap<String, Station>();
        // Making a request to url and getting response
        String url = baseUrl + "/api/v1/old/getmain";
        String jsonStr = null;
        try {
            jsonStr = fetchText(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            parseMainRoutes(stations, busRoutes, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stations;
    }

    /**
     * Bare JSON array reply; parseRoutes keeps only entries that pass its type and active filter.
     */
    public List<Station> fetchAllRoutes(int serverType) {
        List<Station> stations = new ArrayList<Station>();
        // Making a request to url and getting response
        String jsonStr = null;
        try {
            jsonStr = fetchText("http://203.0.113.30:8082/routes/all/");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonStr == null) {
            return stations;
        }
        try {
            JSONArray stationList = new JSONArray(jsonStr);
            parseRoutes(stations, stationList, serverType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stations;
    }

    // The system property tashtrans.api.base (e.g. http://127.0.0.1:8080) points every address requested here
    // at that one server; unset, the addresses stay as written.
    private static String rebase(String urlString) {
        String base = System.getProperty("tashtrans.api.base");
        if (base == null) {
            return urlString;
        }
        int path = urlString.indexOf('/', urlString.indexOf("//") + 2);
        return path < 0 ? base : base + urlString.substring(path);
    }

    /**
     * The URL is built before the branch, so a malformed address throws even in relay mode. In
     * relay mode the request goes to the fixed relay with the real address in the "checkme"
     * header, and urlString is reassigned only for the error message.
     */
    public byte[] downloadBytes(String urlString) throws IOException {
        URL url = new URL(rebase(urlString));

        ByteArrayOutputStream baos;
        HttpURLConnection conn;
        if (useAltServer) {
            conn = (HttpURLConnection) (new URL(rebase("http://203.0.113.20/xml/altnext")).openConnection());
            conn.setRequestProperty("User-Agent", "okhttp/2.4.0");
            conn.setRequestProperty("checkme", urlString);
            urlString = "http://203.0.113.20/xml/altnext";
        } else {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "okhttp/2.4.0");
            conn.setRequestProperty("isMap", "" + mapMode);
            conn.setRequestProperty("Version", "2.6.0");
        }
        conn.setRequestProperty("Content-type", "application/json");
        conn.setRequestProperty("Accept-Encoding", "identity");
        // Two seconds to connect and five to read; a timeout surfaces as an IOException that the
        // fetch methods swallow.
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(5000);
        try {
            baos = new ByteArrayOutputStream();
            InputStream is = conn.getInputStream();
            // For status 400 and above HttpURLConnection already throws from getInputStream; this
            // check also rejects other non-200 codes.
            if (conn.getResponseCode() != 200) {
                throw new IOException(conn.getResponseMessage() + ": with" + urlString);
            }
            byte[] byteChunk = new byte[1024];
            int n;
            // read returns -1 at end of stream, which ends the loop; 1024-byte chunks are appended
            // until then.
            while ((n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
            }
            baos.close();
        } finally {
            // Runs on success and failure, so the connection is released either way.
            conn.disconnect();
        }
        return baos.toByteArray();
    }

    public String fetchText(String urlString) throws IOException {
        if (urlString == null) {
            System.out.println("ds;adas");
        }
        // Bytes are decoded with the platform default charset.
        return new String(downloadBytes(urlString));
    }
}
