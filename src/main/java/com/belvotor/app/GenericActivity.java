package com.belvotor.app;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens: each resume and pause goes through AppService, which keeps the history. */
public class GenericActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MainApp.service.activityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApp.service.activityPause(this);
    }
}
