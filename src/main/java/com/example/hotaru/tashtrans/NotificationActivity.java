/*
 * Shows a screen that only inflates the notification layout; it has no other behaviour.
 */
package com.example.hotaru.tashtrans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
    }
}
