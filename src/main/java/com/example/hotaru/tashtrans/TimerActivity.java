/*
 * Lets the user pick an update interval and a time for a favorite whose id comes from the
 * launching intent. The time picker starts at the current hour and minute in 24-hour form. On
 * save, the favorite id and the chosen interval text are written to app preferences, and then
 * clearSetBus is called.
 */
package com.example.hotaru.tashtrans;

import app.api.AppPrefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class TimerActivity extends AppCompatActivity {

    private Spinner intervalSpinner;
    private TimePicker timePicker;
    private Button saveButton;
    private String favoriteId;

    public static Intent createFavoriteIntent(Context context, String favoriteId) {
        Intent intent = new Intent(context, TimerActivity.class);
        intent.putExtra("favorite_id", favoriteId);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // Reads back the string put by createFavoriteIntent; it is null when the activity was
        // started without that extra.
        favoriteId = (String) getIntent().getSerializableExtra("favorite_id");
        saveButton = (Button) findViewById(R.id.save_button);
        intervalSpinner = (Spinner) findViewById(R.id.busSpinner);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        // Fills the picker with the current hour and minute at the moment the screen opens.
        Calendar calendar = Calendar.getInstance();
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));// Set the current hour
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));// Set the current minute

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner items must be numeric strings, since parsing anything else throws a
                // NumberFormatException before anything is saved.
                Integer updateInterval = Integer.valueOf((String) intervalSpinner.getSelectedItem());
                int nextUpdateHour = timePicker.getCurrentHour();
                int nextUpdateMinute = timePicker.getCurrentMinute();
                AppPrefs.setFavoriteId(getApplicationContext(), favoriteId);
                // The interval is saved as the spinner's raw text, not as the parsed number.
                AppPrefs.setTimeStartBus(getApplicationContext(), (String) intervalSpinner.getSelectedItem());
                AppPrefs.clearSetBus(getApplicationContext());
            }
        });
    }
}
