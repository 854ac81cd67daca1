package com.daltalor.app.alarmclock;

import android.app.Application;

import com.daltalor.app.alarmclock.util.AlarmRingtoneService;

/**
 * Hands out the one ring tone service that the screens share.
 */
public class MyApplication extends Application {
    private AlarmRingtoneService alarmRingtoneService;

    @Override
    public void onCreate() {
        super.onCreate();
        alarmRingtoneService = new AlarmRingtoneService(this);
    }

    public AlarmRingtoneService getAlarmRingtoneService() {
        return alarmRingtoneService;
    }
}
