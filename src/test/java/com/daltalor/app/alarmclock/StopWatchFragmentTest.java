/*
 * Drives the stopwatch page on a clock that moves only through the tests. Each test clicks start,
 * lap or stop, lets whole seconds pass with seconds(), and reads the ring's text and progress and
 * the rows added to the lap container. The controller is kept so that a test can take the screen
 * down mid-run.
 */
package com.daltalor.app.alarmclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalor.app.alarmclock.activity.MainActivity;
import com.emredavarci.circleprogressbar.CircleProgressBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StopWatchFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CircleProgressBar ring;
    private LinearLayout laps;

    @Before
    public void startOnStopwatchPage() {
        // Frames take no time, so the clock moves only where a test moves it.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        ring = activity.findViewById(R.id.timeValue);
        laps = activity.findViewById(R.id.container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Moves the clock a second at a time and runs what is due until the ring steps. The ring text
     * reposts itself with no delay, so idle() would never return while the stopwatch runs.
     */
    private void seconds(int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            float before = ring.getProgress();
            // Runs at most ten tasks a second, so a ring that does not change ends the loop
            // instead of spinning.
            for (int task = 0; task < 10 && ring.getProgress() == before; task++) {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
    }

    private int startImage() {
        // The shadow keeps the resource a drawable was loaded from, which tells the play icon from
        // the pause icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.btnStart)).getDrawable()).getCreatedFromResId();
    }

    private String lap(int row, int id) {
        return ((TextView) laps.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void startCountsAndPauseBanksTheTime() {
        click(R.id.btnStart);
        assertEquals(R.drawable.ic_pause, startImage());
        seconds(1);
        assertEquals(10, ring.getProgress(), 0);
        seconds(1);
        assertEquals(20, ring.getProgress(), 0);
        seconds(59);
        assertEquals("01:01:00", ring.getText());
        // The test expects the progress to gain 10 per second and start over each minute: 61
        // seconds give "01:01:00" and 10, just as 1 second gave 10.
        assertEquals(10, ring.getProgress(), 0);

        click(R.id.btnStart);
        assertEquals(R.drawable.ic_play, startImage());
        seconds(10);
        assertEquals("01:01:00", ring.getText());
        // While paused, the text holds but the test expects the progress to read 0.
        assertEquals(0, ring.getProgress(), 0);

        click(R.id.btnStart);
        // Half a second plus the next whole one add 1.5 s to the 61 banked seconds, so the text
        // reads "01:02:50"; the 10 paused seconds never count.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        seconds(1);
        assertEquals("01:02:50", ring.getText());
    }

    @Test
    public void lapAddsARowWithTheRingText() {
        click(R.id.btnStart);
        seconds(1);
        click(R.id.btnLap);
        seconds(1);
        click(R.id.btnLap);
        assertEquals(2, laps.getChildCount());
        // Rows are added in order and numbered from 1, and each holds the ring text at the moment
        // of the click.
        assertEquals("Lap 1:", lap(0, R.id.txtContent));
        assertEquals("00:01:00", lap(0, R.id.txtTimeStop));
        assertEquals("Lap 2:", lap(1, R.id.txtContent));
        assertEquals("00:02:00", lap(1, R.id.txtTimeStop));
    }

    @Test
    public void stopClearsLapsAndResetsBeforeAndAfterStart() {
        click(R.id.btnStop);
        assertEquals("00:00:00", ring.getText());
        assertEquals(R.drawable.ic_play, startImage());

        click(R.id.btnStart);
        seconds(2);
        click(R.id.btnLap);
        click(R.id.btnStop);
        assertEquals(0, laps.getChildCount());
        assertEquals("00:00:00", ring.getText());
        assertEquals(R.drawable.ic_play, startImage());
        seconds(5);
        assertEquals("00:00:00", ring.getText());
        assertEquals(0, ring.getProgress(), 0);

        // A lap after stop is numbered 1 again, so stop also restarts the lap count.
        click(R.id.btnLap);
        assertEquals("Lap 1:", lap(0, R.id.txtContent));
    }

    @Test
    public void leavingTheScreenEndsTheTicks() {
        click(R.id.btnStart);
        seconds(1);
        // After the screen is destroyed, the ring still holds its last values, and two more
        // seconds must not change them.
        controller.pause().stop().destroy();
        seconds(2);
        assertEquals("00:01:00", ring.getText());
        assertEquals(10, ring.getProgress(), 0);
    }
}
