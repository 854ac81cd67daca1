/*
 * Runs a stopwatch screen where the start button toggles between running and paused, the lap
 * button appends a row with the time currently shown, and the stop button resets everything.
 * Elapsed time comes from SystemClock.uptimeMillis() differences added to a running total, and a
 * Runnable on the main-thread Handler redraws the mm:ss:hh text. A separate CountDownTimer only
 * animates the circular progress ring. onDestroy removes the pending Runnable and cancels that
 * timer.
 */
package com.daltalor.app.alarmclock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emredavarci.circleprogressbar.CircleProgressBar;
import com.daltalor.app.alarmclock.R;

public class StopWatchFragment extends Fragment {
    private ImageView btnStart, btnLap, btnStop;
    private CircleProgressBar txtTimer;


    LinearLayout lncontainer;
    Handler handler = new Handler();
    CountDownTimer countDownTimer;
    /**
     * True between a start click and the next pause or stop click; the start button reads it to
     * choose between its two branches.
     */
    boolean mTimerRunning;
    long startTime = 0L;
    long timeInMillseconds = 0L;
    /**
     * Milliseconds from earlier running spans; a pause adds to it and stop clears it, so a resume
     * continues from the old total instead of zero.
     */
    long timeSwapBuff = 0L;
    long updateTime = 0L;
    int lapCount = 0;
    Runnable updateTimeThread = new Runnable() {
        public void run() {
            // Total is the earlier spans plus the current one. For updateTime 83456 ms: secs 83,
            // mins 1, secs 23, hundredths 45, giving 01:23:45.
            timeInMillseconds = SystemClock.uptimeMillis() - startTime;
            updateTime = timeSwapBuff + timeInMillseconds;
            int secs = (int) (updateTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            int hundredths = (int) (updateTime % 1000 / 10);
            txtTimer.setText(String.format("%02d", mins) + ":" + String.format("%02d", secs) + ":" + String.format("%02d", hundredths));
            // Re-posts itself with no delay, so the text is redrawn on every pass of the main
            // looper until removeCallbacks runs on pause, stop or destroy.
            handler.postDelayed(this, 0);
        }
    };

    public StopWatchFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stopwatch, container, false);
        btnStart = view.findViewById(R.id.btnStart);
        btnLap = view.findViewById(R.id.btnLap);
        btnStop = view.findViewById(R.id.btnStop);

        txtTimer = view.findViewById(R.id.timeValue);
        lncontainer = view.findViewById(R.id.container);
        btnStart.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (mTimerRunning) {

                    // Folds the current span into the total before the updates stop, so the next
                    // start picks up where this one left off.
                    timeSwapBuff += timeInMillseconds;
                    handler.removeCallbacks(updateTimeThread);
                    // countDownTimer is set whenever mTimerRunning is true, because only the start
                    // branch sets both.
                    countDownTimer.cancel();
                    mTimerRunning = false;
                    txtTimer.setProgress(0);
                    btnStart.setImageResource(R.drawable.ic_play);
                } else {
                    startTime = SystemClock.uptimeMillis();
                    handler.postDelayed(updateTimeThread, 0);
                    // 6000000 ms is 100 minutes of one-second ticks, and onFinish starts it again,
                    // so the ring keeps cycling while the stopwatch runs.
                    countDownTimer = new CountDownTimer(6000000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each tick adds 10 and wraps to 0 once the ring's maximum is reached,
                            // so the ring repeats rather than measuring elapsed time.
                            int progress = (int) txtTimer.getProgress();
                            if (progress >= txtTimer.getMaxValue())
                                progress = 0;
                            txtTimer.setProgress(progress + 10);
                        }

                        @Override
                        public void onFinish() {
                            start();
                        }
                    }.start();
                    mTimerRunning = true;
                    btnStart.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        btnLap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lapCount++;
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addView = mInflater.inflate(R.layout.row, null);
                TextView txtValue = addView.findViewById(R.id.txtContent);
                txtValue.setText(getContext().getResources().getString(R.string.lap) + " " + lapCount + ":");
                TextView txtTimeStop = addView.findViewById(R.id.txtTimeStop);
                // The lap time is copied from the ring's current text, so it matches exactly what
                // is on screen.
                txtTimeStop.setText(txtTimer.getText());
                lncontainer.addView(addView);

            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop clears both the accumulated time and the laps, and cancels the ring timer
                // only if a start has created one.
                lapCount = 0;
                timeSwapBuff = 0;
                handler.removeCallbacks(updateTimeThread);
                txtTimer.setText("00:00:00");
                lncontainer.removeAllViews();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                mTimerRunning = false;
                txtTimer.setProgress(0);
                btnStart.setImageResource(R.drawable.ic_play);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the Runnable ends its self-reposting loop once the fragment is destroyed.
        handler.removeCallbacks(updateTimeThread);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
