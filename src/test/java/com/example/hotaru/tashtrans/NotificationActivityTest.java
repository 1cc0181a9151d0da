/*
 * Builds NotificationActivity with no intent extras and checks that it stays open with its layout
 * set.
 */
package com.example.hotaru.tashtrans;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

// NotificationActivity, reached only by its intent, opens with its layout.
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Test
    public void opens() {
        // setup() runs create, start, postCreate and resume, so a finish() in any of those steps
        // makes isFinishing() true below.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Exactly one child under android.R.id.content is the root view that setContentView added.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
