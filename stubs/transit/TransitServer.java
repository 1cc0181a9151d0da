// Stand-in for the transit operator's HTTP API server: every host BusApi requests (203.0.113.x,
// gps.transit.example, transit-api.example) when the system property tashtrans.api.base points BusApi at it.
// A JDK HTTP server on 127.0.0.1 answering from its own data file, stubs/transit/tashkent.json (read from the
// project root): a few Tashkent routes (their stations in order, the way there and the way back), the
// stations with coordinates (each side of the street its own), and buses with their positions. Distances along a route, buses of a route, buses within a radius and counts per route are
// computed from that data.
// stationList and coordsA are a route's way there (direction 0), secondStationList and coordsB the way back,
// except that for routes marked coordsSwapped in the data the server sends coordsA and coordsB the other way
// round (as the operator does for the routes whose coords the app swaps back); a bus's dg is its direction;
// near_bus gives it as itemAB the other way round, as the operator does (ArrivalInfo.getWaitFlag turns it back).
// Start: TransitServer.start(0) (a free port) returns its base URL; or run main [port] from the project root.
package transit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransitServer {
    private final JSONObject data;
    private final Map<String, JSONObject> stations = new HashMap<>();
    private final Map<String, JSONObject> routes = new HashMap<>();
    private String base;

    private TransitServer(JSONObject data) throws Exception {
        this.data = data;
        JSONArray st = data.getJSONArray("stations");
        for (int i = 0; i < st.length(); i++) stations.put(st.getJSONObject(i).getString("stationId"), st.getJSONObject(i));
        JSONArray rt = data.getJSONArray("routes");
        for (int i = 0; i < rt.length(); i++) routes.put(rt.getJSONObject(i).getString("innerId"), rt.getJSONObject(i));
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) and returns its base URL, e.g. http://127.0.0.1:41234. */
    public static String start(int port) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/transit/tashkent.json")), StandardCharsets.UTF_8));
        TransitServer server = new TransitServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        server.base = "http://127.0.0.1:" + http.getAddress().getPort();
        return server.base;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        if (uri.getPath().equals("/xml/altnext")) {
            uri = URI.create(exchange.getRequestHeaders().getFirst("checkme"));
        }
        String body;
        try {
            body = answer(uri.getPath(), uri.getQuery());
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, String query) throws Exception {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        String tail = p[p.length - 1];
        if (path.startsWith("/routes/all")) return listedRoutes().toString();
        if (path.startsWith("/routes/inner/")) return routeInner(routes.get(tail)).toString();
        if (path.startsWith("/stations/all")) return data.getJSONArray("stations").toString();
        if (path.equals("/api/startInfo")) return new JSONObject(data.getJSONObject("startInfo").toString()).put("port", base).toString();
        if (path.equals("/xml/android/key")) return data.getString("key");
        if (path.equals("/api/v1/old/getmain")) return getMain().toString();
        if (path.startsWith("/great/default/near_bus")) return nearBus(param(query, "route_id"), param(query, "busstop_id")).toString();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject bus : buses()) {
            if (path.startsWith("/api/v1/old/lisaApiBus/") && bus.getString("route").equals(tail)
                    || path.matches("/api(/v1/old)?/lisaApiBusMany/.*") && Arrays.asList(tail.split(",")).contains(bus.getString("route"))
                    || path.matches("/api(/v1/old)?/lisaApiBusManyMap/.*")
                    && distance(Double.parseDouble(p[p.length - 3]), Double.parseDouble(p[p.length - 2]), lat(bus), lng(bus)) <= Double.parseDouble(tail)) {
                found.add(busJson(bus));
            }
        }
        if (path.matches("/api(/v1/old)?/lisaApiBus(Many|ManyMap)?/.*")) return new JSONObject().put("data", new JSONArray(found)).toString();
        return null;
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private JSONArray listedRoutes() throws Exception {
        JSONArray out = new JSONArray();
        JSONArray rt = data.getJSONArray("routes");
        for (int i = 0; i < rt.length(); i++) {
            JSONObject r = new JSONObject(rt.getJSONObject(i).toString());
            r.remove("stations");
            r.remove("back");
            r.remove("worktime");
            r.remove("coordsSwapped");
            out.put(r);
        }
        return out;
    }

    // A direction's stations in order: 0 the way there, 1 the way back (the stops across the street).
    private List<JSONObject> way(JSONObject route, int dir) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = route.getJSONArray(dir == 0 ? "stations" : "back");
        for (int i = 0; i < ids.length(); i++) list.add(stations.get(ids.getString(i)));
        return list;
    }

    // Distance in meters from the start of the way to each of its stations.
    private static double[] along(List<JSONObject> way) throws Exception {
        double[] d = new double[way.size()];
        for (int i = 1; i < way.size(); i++) d[i] = d[i - 1] + distance(lat(way.get(i - 1)), lng(way.get(i - 1)), lat(way.get(i)), lng(way.get(i)));
        return d;
    }

    private JSONObject routeInner(JSONObject route) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray[] lists = new JSONArray[2];
        JSONArray[] coords = new JSONArray[2];
        for (int dir = 0; dir < 2; dir++) {
            List<JSONObject> way = way(route, dir);
            double[] d = along(way);
            lists[dir] = new JSONArray();
            coords[dir] = new JSONArray();
            for (int i = 0; i < way.size(); i++) {
                lists[dir].put(new JSONObject(way.get(i).toString()).put("distance", String.valueOf(Math.round(d[i]))));
                coords[dir].put(new JSONObject().put("lx", way.get(i).getString("lx")).put("ly", way.get(i).getString("ly")));
            }
        }
        boolean swapped = route.optBoolean("coordsSwapped");
        return out.put("stationList", lists[0]).put("secondStationList", lists[1])
                .put("coordsA", coords[swapped ? 1 : 0]).put("coordsB", coords[swapped ? 0 : 1]);
    }

    private List<JSONObject> buses() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray b = data.getJSONArray("buses");
        for (int i = 0; i < b.length(); i++) list.add(b.getJSONObject(i));
        return list;
    }

    // Index of the station a bus has passed last on its way, its distance from the start of the way, the way's
    // length, and how far the bus is off the way (the detour through its position).
    private double[] position(JSONObject bus) throws Exception {
        List<JSONObject> way = way(routes.get(bus.getString("route")), bus.getInt("dir"));
        double[] d = along(way);
        int best = 0;
        double bestDetour = Double.MAX_VALUE;
        for (int i = 0; i + 1 < way.size(); i++) {
            double detour = distance(lat(way.get(i)), lng(way.get(i)), lat(bus), lng(bus))
                    + distance(lat(bus), lng(bus), lat(way.get(i + 1)), lng(way.get(i + 1))) - (d[i + 1] - d[i]);
            if (detour < bestDetour) {
                bestDetour = detour;
                best = i;
            }
        }
        return new double[]{best, d[best] + distance(lat(way.get(best)), lng(way.get(best)), lat(bus), lng(bus)), d[d.length - 1], bestDetour};
    }

    private JSONObject busJson(JSONObject bus) throws Exception {
        double[] pos = position(bus);
        int dir = bus.getInt("dir");
        return new JSONObject().put("id", bus.get("id")).put("gos", bus.get("gos")).put("gar", bus.get("gar"))
                .put("fulldis", String.valueOf(Math.round(pos[1]))).put("speed", bus.get("speed")).put("dg", dir)
                .put("lx", bus.get("lx")).put("ly", bus.get("ly")).put("cond", bus.getInt("cond")).put("gpsStatus", 0)
                .put("timeofGps", bus.getLong("timeofGps")).put("timeof", bus.get("timeof")).put("sats", "9")
                .put("latency", false).put("routeid", bus.get("route")).put("type", bus.get("type"))
                .put("course", bus.get("course")).put("routedist", String.valueOf(Math.round(pos[2])))
                .put("ab", String.valueOf(dir)).put("isShadow", false);
    }

    // Buses of a route on their way to a stop (not off the way), nearest first: distance in km, time as minutes.seconds.
    private JSONObject nearBus(String routeId, String stopId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONObject route = routes.get(routeId);
        for (JSONObject bus : route == null ? new ArrayList<JSONObject>() : buses()) {
            if (!bus.getString("route").equals(routeId)) continue;
            List<JSONObject> way = way(route, bus.getInt("dir"));
            double[] d = along(way);
            double[] pos = position(bus);
            for (int i = 0; i < way.size() && pos[3] < 500; i++) {
                double left = d[i] - pos[1];
                if (!way.get(i).getString("stationId").equals(stopId) || left < 0) continue;
                double speed = Math.max(Double.parseDouble(bus.getString("speed")), 20.0);
                long seconds = Math.round(left / (speed / 3.6));
                found.add(new JSONObject().put("id", bus.get("id")).put("gosNumberBus", bus.get("gos"))
                        .put("time", String.format(Locale.ROOT, "%d.%02d", seconds / 60, seconds % 60))
                        .put("distance", String.format(Locale.ROOT, "%.3f", left / 1000))
                        .put("name", way.get((int) pos[0]).getString("name")).put("speed", bus.get("speed"))
                        .put("lx", bus.get("lx")).put("ly", bus.get("ly")).put("typeBus", bus.get("type"))
                        .put("fulldis", String.valueOf(Math.round(pos[1]))).put("itemAB", String.valueOf(1 - bus.getInt("dir"))));
            }
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONObject().put("data", new JSONArray(found));
    }

    private JSONObject getMain() throws Exception {
        JSONArray out = new JSONArray();
        JSONArray rt = data.getJSONArray("routes");
        for (int i = 0; i < rt.length(); i++) {
            JSONObject r = rt.getJSONObject(i);
            int count = 0;
            for (JSONObject bus : buses()) if (bus.getString("route").equals(r.getString("innerId"))) count++;
            JSONArray ids = r.getJSONArray("stations");
            out.put(new JSONObject().put("route_id", r.get("innerId")).put("route_name", r.get("name"))
                    .put("route_time", r.get("time")).put("route_worktime", r.get("worktime")).put("route_buses", count)
                    .put("route_main_id", ids.get(0)).put("route_second_id", ids.get(ids.length() - 1)));
        }
        JSONObject news = data.getJSONObject("news");
        return new JSONObject().put("routes", out).put("title", news.get("title")).put("id", news.get("id"));
    }

    private static double lat(JSONObject o) throws Exception {
        return Double.parseDouble(o.getString("lx"));
    }

    private static double lng(JSONObject o) throws Exception {
        return Double.parseDouble(o.getString("ly"));
    }

    // Great-circle distance in meters.
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6372795 * Math.asin(Math.sqrt(h));
    }
}
