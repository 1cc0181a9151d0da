/*
 * setUp starts the server and sends AsyncTasks into a paused queue held in a static field.
 * settle() drains that queue, so it needs setUp to have run first. column() reads one TextView per
 * laid-out row. addFavorite() stores a BusRoute directly through BusDataManager.
 */
package com.example.hotaru.tashtrans;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.BusDataManager;
import app.api.TransitStandIn;
import app.model.BusRoute;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/** The station and favourite screens' tests: the server stand-in, AsyncTasks run on call, rows read back. */
final class StationScreens {
    /**
     * Static, so every test shares it until the next setUp replaces it.
     */
    private static PausedExecutorService tasks;

    static void setUp() throws Exception {
        TransitStandIn.setUp();
        ShadowPausedAsyncTask.overrideExecutor(tasks = new PausedExecutorService());
    }

    /** Runs the queued AsyncTasks (on their background thread) and what they post, until none is left. */
    static void settle() {
        int ran;
        // Loops because a task's posted result can queue another task. It stops once runAll
        // reports that nothing ran.
        do {
            ran = tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (ran > 0);
    }

    /**
     * Reads only rows that already exist as child views, so the list must have been laid out
     * first. Each row must hold a TextView with the given id.
     */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void addFavorite(String name, String stationId, String routesCsv) {
        // The name goes into number, the station id into title, a fixed "Алайский базар" into
        // code, and the routes into stopsCsv.
        BusRoute favorite = new BusRoute();
        favorite.setNumber(name);
        favorite.setTitle(stationId);
        favorite.setCode("Алайский базар");
        favorite.setStopsCsv(routesCsv);
        BusDataManager.getInstance(RuntimeEnvironment.getApplication()).addFavorite(favorite);
    }
}
