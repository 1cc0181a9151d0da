/*
 * Runs the launcher MainAllRouteActivity against the TransitStandIn server and prints what
 * TransitStandIn.setUp() returns. It then prints the class and text of each visible, non-empty
 * TextView. The view tree is walked depth-first from the decor view, so the output follows the
 * order of the layout.
 */
package com.example.hotaru.tashtrans;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.TransitStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the launcher, MainAllRouteActivity, under Robolectric with the transit server
 * stand-in on 127.0.0.1, and prints the texts of the views its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Transit server stand-in: " + TransitStandIn.setUp());
        MainAllRouteActivity activity = Robolectric.buildActivity(MainAllRouteActivity.class).setup().get();
        // Idles the main looper so posted work, such as loaded texts, is in place before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible also hides its subtree, so returning here skips its children
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        // Recurses into each child in order, so nested texts print after their parent's text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
