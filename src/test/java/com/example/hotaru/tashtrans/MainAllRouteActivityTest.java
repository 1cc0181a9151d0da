/*
 * Checks the code gate of MainAllRouteActivity under Robolectric. startGate() fixes Build.SERIAL
 * by reflection, opens the screen and asserts the serial is shown. The tests then try refused
 * codes, copy the serial to the clipboard and follow the link button. A refused code must leave
 * the activity open, start nothing and keep the "security_ok" preference false.
 */
package com.example.hotaru.tashtrans;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainAllRouteActivityTest {

    private MainAllRouteActivity startGate() {
        // Set before the activity is built, since the screen shows the serial as soon as it is set
        // up.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M12ABCDE");
        MainAllRouteActivity activity = Robolectric.buildActivity(MainAllRouteActivity.class).setup().get();
        // Runs work posted during set-up, so the code field is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("R58M12ABCDE", ((EditText) activity.findViewById(R.id.codeInput)).getText().toString());
        return activity;
    }

    @Test
    public void wrongOrEmptyCodeIsRefusedAndTheGateStays() {
        MainAllRouteActivity activity = startGate();
        // The empty code and a wrong one both get the same refusal toast.
        for (String code : new String[]{"", "123456"}) {
            ((EditText) activity.findViewById(R.id.CodeEnter)).setText(code);
            activity.findViewById(R.id.confirmButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Неверно", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("security_ok", false));
    }

    @Test
    public void copyPutsTheSerialOnTheClipboardAndTelegramOpensItsLink() {
        MainAllRouteActivity activity = startGate();
        // The copy button must put the serial shown on screen into the primary clip as its first
        // item.
        activity.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("R58M12ABCDE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The link button starts an ACTION_VIEW intent instead of handling the link inside the
        // app.
        activity.findViewById(R.id.telegramButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://t.me/example_bot", intent.getDataString());
    }
}
