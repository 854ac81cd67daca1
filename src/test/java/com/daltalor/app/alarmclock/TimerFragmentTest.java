/*
 * Drives the timer page: the keypad builds a countdown of up to five digits, and play starts and
 * pauses it. At zero, the shared ring tone service plays and one notification is posted; tapping
 * it opens the main screen with the stop screen on top. Setup gives every media source a fixed
 * length, sets a ring volume and moves the pager to the timer page. Time passes through idleFor,
 * and the playing tone is read from the service's private field.
 */
package com.daltalor.app.alarmclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalor.app.alarmclock.activity.MainActivity;
import com.daltalor.app.alarmclock.activity.TimerFullScreenActivity;
import com.daltalor.app.alarmclock.util.AlarmRingtoneService;
import com.emredavarci.circleprogressbar.CircleProgressBar;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TimerFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startOnTimerPage() {
        // ShadowMediaPlayer needs details for each data source it is given; this gives every
        // source, the alarm tone included, 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private void seconds(int count) {
        // Moves the clock by the given seconds and runs each task that comes due on the way.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(count));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String ring() {
        return ((CircleProgressBar) activity.findViewById(R.id.progress)).getText();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The tone that the shared service last started; the service keeps it to itself. */
    private Ringtone tone() throws ReflectiveOperationException {
        // Reads the private field by name, so renaming it breaks every test that checks the tone;
        // it stays null until playRingtone has run.
        Field field = AlarmRingtoneService.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        return (Ringtone) field.get(((MyApplication) activity.getApplication()).getAlarmRingtoneService());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification finishOneSecondTimer() {
        tap(R.id.so1, R.id.imPlay);
        seconds(1);
        assertEquals(1, notifications().getAllNotifications().size());
        // The test expects the fragment to post its notification under id 1.
        return notifications().getNotification(1);
    }

    @Test
    public void keypadBuildsUpToFiveDigits() {
        tap(R.id.so0);
        assertFalse(shown(R.id.imPlay));
        tap(R.id.so1, R.id.so2, R.id.so3, R.id.so4, R.id.so5);
        // Digits fill from the right as h:mm:ss, so 1, 2, 3, 4, 5 read 1:23:45. A leading 0 adds
        // nothing and keeps play hidden, and a sixth digit is dropped.
        assertEquals("1:23:45", text(R.id.tvTimeCountDown));
        assertTrue(shown(R.id.imPlay));
        tap(R.id.so6);
        assertEquals("1:23:45", text(R.id.tvTimeCountDown));
        tap(R.id.del);
        // Delete drops the last digit and shifts the rest right: 1234 reads 0:12:34.
        assertEquals("0:12:34", text(R.id.tvTimeCountDown));
        tap(R.id.tvC);
        assertEquals("0:00:00", text(R.id.tvTimeCountDown));
    }

    @Test
    public void fiveDigitsCountDownFromTheirSeconds() {
        tap(R.id.so1, R.id.so0, R.id.so0, R.id.so0, R.id.so0, R.id.imPlay);
        seconds(1);
        // The digits 1, 0, 0, 0, 0 mean 1:00:00, or 3600 seconds, so one second later the ring
        // shows 0:59:59.
        assertEquals("0:59:59", ring());
    }

    @Test
    public void playCountsDownAndPauseHoldsTheSecond() {
        // 3, 4 and del leave 3 seconds, and the ring is scaled to them.
        tap(R.id.so3, R.id.so4, R.id.del, R.id.imPlay);
        assertFalse(shown(R.id.keyboard));
        assertTrue(shown(R.id.progress));
        seconds(1);
        assertEquals("0:00:02", ring());
        // The test expects the progress to be the milliseconds left: 3 seconds less 1 gives 2000.
        assertEquals(2000, ((CircleProgressBar) activity.findViewById(R.id.progress)).getProgress(), 0);
        tap(R.id.imPlay);
        seconds(5);
        assertEquals("0:00:02", ring());
        // Play, pause and play again at once: still one tick a second.
        tap(R.id.imPlay, R.id.imPlay, R.id.imPlay);
        seconds(1);
        // A second tick source would take two seconds off and show 0:00:00.
        assertEquals("0:00:01", ring());
    }

    @Test
    public void leavingTheScreenEndsTheCountdown() {
        tap(R.id.so2, R.id.imPlay);
        controller.pause().stop().destroy();
        seconds(3);
        // The 2-second timer outlives the destroyed screen by a second, yet no notification may
        // appear.
        assertEquals(0, notifications().getAllNotifications().size());
    }

    @Test
    public void finishRingsAndPostsTheNotification() throws Exception {
        Notification notification = finishOneSecondTimer();
        assertTrue(tone().isPlaying());
        assertEquals("Time is up", notification.extras.getString(Notification.EXTRA_TITLE));
        // The pending intent's saved intents form a back stack, with the main screen at the bottom
        // and the full-screen stop screen on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(TimerFullScreenActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }

    @Test
    public void againResetsTheKeypadAndStopsTheTone() throws Exception {
        finishOneSecondTimer();
        tap(R.id.imAgain);
        assertTrue(shown(R.id.keyboard));
        assertFalse(shown(R.id.progress));
        assertEquals("0:00:00", text(R.id.tvTimeCountDown));
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) activity.findViewById(R.id.imPlay)).getDrawable()).getCreatedFromResId());
        assertFalse(tone().isPlaying());
    }

    @Test
    public void aTimerFinishingOverARingingToneLeavesOneToneToStop() throws Exception {
        finishOneSecondTimer();
        Ringtone first = tone();
        // A rebuilt screen shows the keypad again while the first tone still rings.
        activity = controller.recreate().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The service lives in the application, so it survives the rebuild. Its playRingtone stops
        // the first tone before fetching the next, which is why both are silent after imAgain.
        tap(R.id.so1, R.id.imPlay);
        seconds(1);
        tap(R.id.imAgain);
        assertFalse(first.isPlaying());
        assertFalse(tone().isPlaying());
    }

    @Test
    public void fullScreenButtonStopsTheToneAndCloses() throws Exception {
        Intent[] stack = shadowOf(finishOneSecondTimer().contentIntent).getSavedIntents();
        // Starts the stop screen from the same intent that the notification would launch.
        TimerFullScreenActivity screen = Robolectric.buildActivity(TimerFullScreenActivity.class, stack[stack.length - 1]).setup().get();
        screen.findViewById(R.id.btnStopRingtone).performClick();
        assertFalse(tone().isPlaying());
        assertTrue(screen.isFinishing());
    }
}
