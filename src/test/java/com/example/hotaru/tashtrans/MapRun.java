/*
 * Helpers shared by the map screens' tests. until() drives the main looper, and a paused executor
 * when one is set, until a condition holds; mapOf() gets a screen's GoogleMap through that wait;
 * titles() and text() read markers and views back. Buses sits between the app and the
 * TransitStandIn server as a local HTTP proxy that counts and filters bus-list replies. It is
 * switched in and out through the TransitStandIn.PROPERTY system property.
 */
package com.example.hotaru.tashtrans;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import androidx.fragment.app.FragmentActivity;

import app.api.TransitStandIn;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Waiting for the screens' AsyncTasks and reading their maps back (through the fragments' own getMapAsync).
final class MapRun {
    // when set (a test's own executor for AsyncTasks), until() runs the queued tasks one at a time, in order
    static PausedExecutorService tasks;

    /**
     * Each of at most 1000 passes drains the main looper and tests the condition. It then runs one
     * queued task, or sleeps 10 ms when there is no executor or its queue is empty, so with no
     * executor the wait lasts about 10 s before the AssertionError.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (tasks == null || !tasks.runNext()) Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static GoogleMap mapOf(FragmentActivity activity, int containerId) throws InterruptedException {
        // A one-element array lets the callback lambda store the map; the callback comes through
        // the main looper, so it arrives only while until() idles it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(containerId)).getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        return map[0];
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Buses that come and go: a proxy of the transit server stand-in that BusApi asks until it is closed. It counts the
    // bus lists asked of it and leaves out of them the buses whose ids are in gone ("all": every bus).
    static final class Buses implements AutoCloseable {
        /**
         * Concurrent types, because the proxy's handler runs on the HttpServer's threads while the
         * test reads and changes these.
         */
        final Set<String> gone = ConcurrentHashMap.newKeySet();
        final AtomicInteger lists = new AtomicInteger();
        /**
         * Read once at construction: the address the proxy forwards to and the value close() puts
         * back.
         */
        private final String base = System.getProperty(TransitStandIn.PROPERTY);
        private final HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

        Buses() throws IOException {
            proxy.createContext("/", exchange -> {
                byte[] body;
                // The request's path and query are replayed against the saved base, and the whole
                // reply is buffered before any change.
                try (InputStream in = new URL(base + exchange.getRequestURI()).openStream()) {
                    body = in.readAllBytes();
                }
                if (exchange.getRequestURI().getPath().contains("lisaApiBus")) {
                    lists.incrementAndGet();
                    try {
                        JSONObject answer = new JSONObject(new String(body, StandardCharsets.UTF_8));
                        JSONArray buses = answer.getJSONArray("data"), kept = new JSONArray();
                        for (int i = 0; i < buses.length(); i++) {
                            // With gone = {"12"}, a data array holding ids 12 and 15 goes on with
                            // only 15; "all" empties it.
                            if (!gone.contains("all") && !gone.contains(buses.getJSONObject(i).getString("id"))) kept.put(buses.get(i));
                        }
                        body = answer.put("data", kept).toString().getBytes(StandardCharsets.UTF_8);
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            proxy.start();
            // Set only after start(), so the property never points at a proxy that is not yet
            // listening.
            System.setProperty(TransitStandIn.PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort());
        }

        @Override
        public void close() {
            System.setProperty(TransitStandIn.PROPERTY, base);
            proxy.stop(0);
        }
    }
}
