/*
 * Checks that the main screen opens on the stopwatch page, and that clicking the Timer title
 * brings the timer page forward with its keypad shown.
 */
package com.daltalor.app.alarmclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.daltalor.app.alarmclock.activity.MainActivity;
import com.daltalor.app.alarmclock.fragment.StopWatchFragment;
import com.daltalor.app.alarmclock.fragment.TimerFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /** The fragment that the pager shows at this position. */
    private Fragment page(int position) {
        // FragmentPagerAdapter stores each page under the tag "android:switcher:" plus the pager
        // id and the position; a page that has not been created yet gives null here.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    @Test
    public void startShowsStopwatchAndTheTimerTabShowsTheKeypad() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(page(0) instanceof StopWatchFragment);
        // FragmentPagerAdapter marks only the current page as visible to the user, so this hint
        // tells which page is in front.
        assertTrue(page(0).getUserVisibleHint());
        assertFalse(page(1).getUserVisibleHint());

        ArrayList<View> tabs = new ArrayList<>();
        // Collects every view whose text contains "Timer", ignoring case, and the next line clicks
        // the first one found.
        activity.getWindow().getDecorView().findViewsWithText(tabs, "Timer", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(page(1) instanceof TimerFragment);
        assertTrue(page(1).getUserVisibleHint());
        assertFalse(page(0).getUserVisibleHint());
        assertEquals(View.VISIBLE, page(1).getView().findViewById(R.id.keyboard).getVisibility());
    }
}
