package com.daltalor.app.alarmclock.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays and stops the device's default alarm tone.
 */
public class AlarmRingtoneService {
    private Context context;
    private Ringtone ringtone;

    public AlarmRingtoneService(Context context) {
        this.context = context;
    }

    public void playRingtone() {
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void stopRingTone() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }
}
