package com.example.hotaru.tashtrans;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Waiting for the screens' AsyncTasks and reading their maps back (through the fragments' own getMapAsync).
final class MapRun {
    // when set (a test's own executor for AsyncTasks), until() runs the queued tasks one at a time, in order
    static PausedExecutorService tasks;

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (tasks == null || !tasks.runNext()) Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static GoogleMap mapOf(FragmentActivity activity, int containerId) throws InterruptedException {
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
}
