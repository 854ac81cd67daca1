/*
 * Implements a countdown timer screen. Digit keys shift in from the right to build a duration of
 * up to five digits: time keeps the typed number and timeReal the duration in seconds, and the
 * delete key undoes the last shift. Play hides the keypad, shows a circular progress bar scaled to
 * the entered seconds, and schedules a Runnable that ticks once a second on a Handler, lowering
 * timeReal. At zero it plays a ringtone through the application's AlarmRingtoneService and posts a
 * notification that opens TimerFullScreenActivity, and the again button resets all state and stops
 * the ringtone.
 */
package com.daltalor.app.alarmclock.fragment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emredavarci.circleprogressbar.CircleProgressBar;
import com.daltalor.app.alarmclock.MyApplication;
import com.daltalor.app.alarmclock.R;
import com.daltalor.app.alarmclock.activity.TimerFullScreenActivity;
import com.daltalor.app.alarmclock.util.AlarmRingtoneService;

public class TimerFragment extends Fragment {
    private TextView tvTimeCountDown, so0, so1, so2, so3, so4, so5, so6, so7, so8, so9, soC;
    private ImageView del, implay, imAgain;
    private RelativeLayout keyboard;
    private CircleProgressBar progressBar;
    /**
     * time is the number as typed (456 for keys 4, 5, 6); timeReal is that entry in seconds (296),
     * later counted down by the Runnable.
     */
    private int time = 0, timeReal = 0;
    /**
     * Notification id; reusing it means a later timer notification replaces an earlier one.
     */
    int id = 1;
    private String timeCountDown;
    private boolean isPlay = false;
    /**
     * Seconds in the entered duration, copied from timeReal after each keypad change; the progress
     * bar's maximum is this value times 1000.
     */
    private int maxProgress;
    private Ringtone ringtone = null;
    private Handler handler = new Handler();
    private AlarmRingtoneService service;

    public TimerFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        Fragment fragment = new TimerFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_timer, container, false);
        // Requires the Application to be MyApplication; the shared service plays and stops the
        // alarm sound.
        service = ((MyApplication) getActivity().getApplicationContext())
                .getAlarmRingtoneService();
        tvTimeCountDown = rootView.findViewById(R.id.tvTimeCountDown);
        so0 = rootView.findViewById(R.id.so0);
        so1 = rootView.findViewById(R.id.so1);
        so2 = rootView.findViewById(R.id.so2);
        so3 = rootView.findViewById(R.id.so3);
        so4 = rootView.findViewById(R.id.so4);
        so5 = rootView.findViewById(R.id.so5);
        so6 = rootView.findViewById(R.id.so6);
        so7 = rootView.findViewById(R.id.so7);
        so8 = rootView.findViewById(R.id.so8);
        so9 = rootView.findViewById(R.id.so9);
        soC = rootView.findViewById(R.id.tvC);
        del = rootView.findViewById(R.id.del);
        implay = rootView.findViewById(R.id.imPlay);
        imAgain = rootView.findViewById(R.id.imAgain);
        keyboard = rootView.findViewById(R.id.keyboard);
        progressBar = rootView.findViewById(R.id.progress);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ringtone = RingtoneManager.getRingtone(getContext(), notification);
        progressBar.setVisibility(View.GONE);
        imAgain.setVisibility(View.GONE);
        so0.setOnClickListener(clickListener);
        so1.setOnClickListener(clickListener);
        so2.setOnClickListener(clickListener);
        so3.setOnClickListener(clickListener);
        so4.setOnClickListener(clickListener);
        so5.setOnClickListener(clickListener);
        so6.setOnClickListener(clickListener);
        so7.setOnClickListener(clickListener);
        so8.setOnClickListener(clickListener);
        so9.setOnClickListener(clickListener);
        del.setOnClickListener(clickListener);
        soC.setOnClickListener(clickListener);
        implay.setOnClickListener(clickListener);
        imAgain.setOnClickListener(clickListener);
        // timeReal is a field, so if the view is created again for the same fragment, the play
        // button reflects a duration entered earlier.
        if (timeReal > 0) {
            implay.setVisibility(View.VISIBLE);
        } else implay.setVisibility(View.GONE);
        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A leading 0 leaves time and timeReal at 0, so 0 shows play only when a duration
                // already exists, while the other digits show it unconditionally.
                case R.id.so0:
                    updateTextFromKeyboard(0);
                    if (timeReal > 0) {
                        implay.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.so1:
                    updateTextFromKeyboard(1);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so2:
                    updateTextFromKeyboard(2);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so3:
                    updateTextFromKeyboard(3);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so4:
                    updateTextFromKeyboard(4);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so5:
                    updateTextFromKeyboard(5);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so6:
                    updateTextFromKeyboard(6);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so7:
                    updateTextFromKeyboard(7);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so8:
                    updateTextFromKeyboard(8);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.so9:
                    updateTextFromKeyboard(9);
                    implay.setVisibility(View.VISIBLE);
                    break;
                case R.id.del:
                    updateDel();
                    break;
                // Clears the entry; play stays visible but does nothing while timeReal is 0.
                case R.id.tvC:
                    time = 0;
                    timeReal = 0;
                    refreshText();
                    break;
                case R.id.imPlay:
                    // A zero duration is ignored. Play and pause share this button, and isPlay
                    // picks the branch.
                    if (timeReal > 0) {
                        imAgain.setVisibility(View.VISIBLE);
                        if (!isPlay) {
                            isPlay = true;
                            implay.setImageResource(R.drawable.ic_pause);
                            keyboard.setVisibility(View.GONE);
                            tvTimeCountDown.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            refreshText();
                            // The maximum is set again on every resume. maxProgress only changes
                            // on the keypad, so the scale stays the same.
                            progressBar.setMaxValue(maxProgress * 1000);
                            // The first tick comes one second after play, keeping one second of
                            // countdown per tick.
                            handler.postDelayed(updateTimerThread, 1000);
                        } else {
                            isPlay = false;
                            implay.setImageResource(R.drawable.ic_play);
                            // Pausing only unschedules the Runnable; timeReal and the bar's
                            // progress are kept, so play resumes from there.
                            handler.removeCallbacks(updateTimerThread);
                        }
                    }
                    break;
                case R.id.imAgain:
                    // Returns to the keypad state by stopping ticks and clearing progress and both
                    // counters, then asks the service to stop the ringtone; any exception from
                    // that call is swallowed so the handler still finishes.
                    progressBar.setVisibility(View.GONE);
                    keyboard.setVisibility(View.VISIBLE);
                    tvTimeCountDown.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(updateTimerThread);
                    progressBar.setProgress(0);
                    imAgain.setVisibility(View.GONE);
                    isPlay = false;
                    time = timeReal = 0;
                    refreshText();
                    implay.setImageResource(R.drawable.ic_play);
                    try {
                        service.stopRingTone();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            if (isPlay) {
                // Progress at 0 or below wraps to the maximum before subtracting, so with 90
                // seconds entered the bar goes from 0 to 89000 and then loses 1000 per tick.
                int progress = (int) progressBar.getProgress();
                if (progress <= 0)
                    progress = (int) progressBar.getMaxValue();
                progressBar.setProgress(progress - 1000);
                // The bar text shows the value after this tick, so it uses timeReal - 1: with
                // timeReal 90, hour 0, minute 89/60 = 1, second 90 - 60 - 1 = 29, giving 0:01:29
                // before updateTextByTime lowers timeReal to 89.
                int hour = (timeReal - 1) / 3600;
                int minute = (timeReal - 1 - hour * 3600) / 60;
                int second = (timeReal - hour * 3600) - minute * 60 - 1;
                if (timeReal >= 0) {
                    progressBar.setText(String.valueOf(hour) + ":" +
                            padTwoDigits(minute) + ":" +
                            padTwoDigits(second));
                }
                updateTextByTime();
                // At zero the timer clears isPlay and then alerts with sound and a notification;
                // the reschedule below still runs, but the next run sees isPlay false and posts
                // nothing more.
                if (timeReal == 0) {
                    implay.setImageResource(R.drawable.ic_play);
                    isPlay = false;
                    service.playRingtone();
                    Intent intent = new Intent(getContext(), TimerFullScreenActivity.class);
                    // The TaskStackBuilder places TimerFullScreenActivity on top of its declared
                    // parent activities when the notification is tapped.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
                    stackBuilder.addParentStack(TimerFullScreenActivity.class);
                    stackBuilder.addNextIntent(intent);
                    PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
                    builder.setContentIntent(pendingIntent);
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    builder.setContentTitle(getString(R.string.alarm));
                    builder.setSmallIcon(R.drawable.ic_alarm_clock_white);
                    builder.setContentTitle(getString(R.string.timerreport));
                    builder.setAutoCancel(true);
                    notificationManager.notify(id, builder.build());
                }
                handler.postDelayed(this, 1000);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick loop so the Runnable does not keep running after the fragment is
        // destroyed.
        handler.removeCallbacks(updateTimerThread);
    }

    /**
     * One second per tick; refreshText keeps tvTimeCountDown in step with timeReal.
     */
    private void updateTextByTime() {
        timeReal--;
        refreshText();
    }

    private void refreshText() {
        // Splits seconds into h:mm:ss, so 3725 gives 1, 2 and 5, shown as 1:02:05. A negative
        // timeReal leaves the old text.
        int hour = timeReal / 3600;
        int minute = (timeReal - hour * 3600) / 60;
        int second = (timeReal - hour * 3600) - minute * 60;
        if (timeReal >= 0) {
            tvTimeCountDown.setText(String.valueOf(hour) + ":" +
                    padTwoDigits(minute) + ":" + padTwoDigits(second));
        }
    }

    /**
     * Shifts a digit into the typed number and reads its digits from the right as seconds,
     * minutes, then hours. Keys 4, 5, 6 turn 45 into 456, read as 4 minutes 56 seconds: timeReal
     * 4*60 + 56 = 296, shown 0:04:56. The two right digits are taken as typed, so 4, 5, 6, 7 reads
     * as 45 minutes 67 seconds, 2767. Once time reaches 10000 no branch matches and further digits
     * leave the entry unchanged.
     */
    private void updateTextFromKeyboard(int digit) {
        if (time == 0) {
            time = digit;
            timeReal = digit;
            tvTimeCountDown.setText("0:00:0" + time);
        } else if (0 < time && time < 10) {
            time = time * 10 + digit;
            timeReal = time;
            tvTimeCountDown.setText("0:00:" + String.valueOf(time));
        } else if (10 <= time && time < 100) {
            time = time * 10 + digit;
            int hour = time / 100;
            int minute = (time - hour * 100) / 10;
            timeReal = hour * 60 + minute * 10 + digit;
            tvTimeCountDown.setText("0:0" + hour + ":" + minute + digit);
        } else if (100 <= time && time < 1000) {
            time = time * 10 + digit;
            int hour1 = time / 1000;
            int hour2 = time / 100 - hour1 * 10;
            int minute1 = (time - hour1 * 1000 - hour2 * 100) / 10;
            timeReal = (hour1 * 10 + hour2) * 60 + minute1 * 10 + digit;
            tvTimeCountDown.setText("0:" + hour1 + hour2 + ":" + minute1 + digit);
        } else if (1000 <= time && time < 10000) {
            time = time * 10 + digit;
            int hour11 = time / 10000;
            int hour22 = time / 1000 - hour11 * 10;
            int minute11 = (time - hour11 * 10000 - hour22 * 1000) / 100;
            int minute22 = time / 10 - hour11 * 1000 - hour22 * 100 - minute11 * 10;
            // Five digits: 45678 gives 4 hours, 56 minutes and 78 seconds, so 14400 + 3360 + 78 =
            // 17838.
            timeReal = hour11 * 3600 + (hour22 * 10 + minute11) * 60 + minute22 * 10 + digit;
            tvTimeCountDown.setText(hour11 + ":" + hour22 + minute11 + ":" + minute22 + digit);
        }
        // maxProgress follows every edit so the next play scales the bar to this duration.
        maxProgress = timeReal;
    }

    /**
     * Drops the last typed digit by dividing time by 10 and rereads what remains with the layout
     * one fewer keypress would give; at time 0 nothing changes. From 4567 it goes to 456 and 296
     * seconds, the same as after keys 4, 5, 6.
     */
    private void updateDel() {
        if (0 < time && time < 10) {
            time = 0;
            timeReal = time;
            tvTimeCountDown.setText("0:00:00");
        } else if (10 <= time && time < 100) {
            time = time / 10;
            timeReal = time;
            tvTimeCountDown.setText("0:00:0" + time);
        } else if (100 <= time && time < 1000) {
            time = time / 10;
            timeReal = time;
            tvTimeCountDown.setText("0:00:" + String.valueOf(time));
        } else if (1000 <= time && time < 10000) {
            time = time / 10;
            int hour1 = time / 100;
            int hour2 = time / 10 - hour1 * 10;
            int hour3 = time - hour1 * 100 - hour2 * 10;
            timeReal = hour1 * 60 + hour2 * 10 + hour3;
            tvTimeCountDown.setText("0:0" + hour1 + ":" + hour2 + hour3);
        } else if (10000 <= time && time < 100000) {
            time = time / 10;
            int hour11 = time / 1000;
            int hour22 = time / 100 - hour11 * 10;
            int hour33 = time / 10 - hour11 * 100 - hour22 * 10;
            int hour44 = time - hour11 * 1000 - hour22 * 100 - hour33 * 10;
            timeReal = (hour11 * 10 + hour22) * 60 + (hour33 * 10 + hour44);
            tvTimeCountDown.setText("0:" + hour11 + hour22 + ":" + hour33 + hour44);
        }
        maxProgress = timeReal;
    }

    private String padTwoDigits(int value) {
        // Pads values below 10 with a leading zero, so 5 becomes 05.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
