/*
 * Builds TempActivity under Robolectric, then runs its queued background work and its pending
 * main-thread messages. Each adapter row is then rendered and joined into one line: bus code and
 * model, the three row texts, and whether the icon was made from bus_man. A single string
 * comparison therefore checks both the row count and every row's content.
 */
package com.example.hotaru.tashtrans;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.api.TransitStandIn;
import app.model.ArrivalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// TempActivity lists the buses near stop 174 on route 66 (the stand-in's near_bus), rows as RouteAdapter formats them.
@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {
    @Before
    public void setUp() throws Exception {
        TransitStandIn.setUp();
    }

    @Test
    public void listsTheBusesNearStop174OnRoute66() {
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor is installed before the activity is built. AsyncTasks started with
        // execute() during setup therefore wait in background instead of running, and runAll later
        // runs them at a known point.
        ShadowPausedAsyncTask.overrideExecutor(background);
        TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
        background.runAll();
        // The tasks' results reach the UI through messages on the main looper, so the looper must
        // be idled before the adapter holds any rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, so each row shows what the
            // adapter binds for item i alone.
            View row = list.getAdapter().getView(i, null, list);
            ArrivalInfo bus = (ArrivalInfo) list.getAdapter().getItem(i);
            rows.append(bus.getCode()).append(' ').append(bus.getModel()).append('|')
                .append(((TextView) row.findViewById(R.id.route_name)).getText()).append('|')
                .append(((TextView) row.findViewById(R.id.route_time)).getText()).append('|')
                .append(((TextView) row.findViewById(R.id.route_extra)).getText()).append('|')
                .append(shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId() == R.mipmap.bus_man).append('\n');
        }
        // stand-in: bus 5101 (MAN A22 CNG) 2.239 km before stop 174 at 24 km/h, time 5.36; the others are past it or off their way
        assertEquals("5101 MAN A22 CNG|2 км |24 км/ч|5 мин |true\n", rows.toString());
    }
}
