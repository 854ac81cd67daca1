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

    /**
     * Stops a tone that still rings first, so that stopRingTone always reaches the one playing.
     */
    public void playRingtone() {
        stopRingTone();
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
