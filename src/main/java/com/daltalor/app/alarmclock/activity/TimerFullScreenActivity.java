package com.daltalor.app.alarmclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.daltalor.app.alarmclock.MyApplication;
import com.daltalor.app.alarmclock.R;

/**
 * The full-screen "time is up" screen that the timer's notification opens. Its button stops the
 * ringing tone and closes the screen.
 */
public class TimerFullScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_full_screen);
        findViewById(R.id.btnStopRingtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApplication) getApplication()).getAlarmRingtoneService().stopRingTone();
                finish();
            }
        });
    }
}
