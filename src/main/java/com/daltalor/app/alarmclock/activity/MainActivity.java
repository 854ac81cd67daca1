/*
 * Fills a two-page pager: position 0 gets a new stopwatch fragment, every other position gets a
 * timer fragment from its factory method, and page titles follow the same position test.
 */
package com.daltalor.app.alarmclock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.daltalor.app.alarmclock.R;
import com.daltalor.app.alarmclock.fragment.StopWatchFragment;
import com.daltalor.app.alarmclock.fragment.TimerFragment;

/**
 * The start: the Stopwatch and Timer pages, picked by name. The pager keeps both fragments alive.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only when no fragment is stored for that position, so
        // a rebuilt screen reuses the restored ones.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new StopWatchFragment() : TimerFragment.newInstance();
            }

            @Override
            public int getCount() {
                // Any non-zero position counts as the timer in getItem and getPageTitle, so a
                // larger count adds more timer pages.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.stopwatch : R.string.timer);
            }
        });
    }
}
