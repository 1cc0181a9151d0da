/*
 * Opens TimerActivity with a favourite intent carrying id "3" and checks that the time picker
 * starts on the current hour. It then selects spinner position 2, clicks save, and reads the two
 * keys back from the default shared preferences.
 */
package com.example.hotaru.tashtrans;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TimePicker;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// TimerActivity: save stores the favourite's id and the chosen interval.
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {
    @Test
    public void saveStoresTheFavouriteAndTheChosenInterval() {
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class,
                TimerActivity.createFavoriteIntent(RuntimeEnvironment.getApplication(), "3")).setup().get();
        TimePicker picker = activity.findViewById(R.id.timePicker);
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), (int) picker.getCurrentHour());
        ((Spinner) activity.findViewById(R.id.busSpinner)).setSelection(2);
        // performClick runs the save handler at once on the test thread, so the preferences can be
        // read straight after it.
        activity.findViewById(R.id.save_button).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("3", prefs.getString("favoriteIdKey", null));
        // Spinner position 2 is expected to be stored as the string "15". getString reads both
        // keys, so both values must have been saved as strings.
        assertEquals("15", prefs.getString("timeStartBusKey", null));
    }
}
