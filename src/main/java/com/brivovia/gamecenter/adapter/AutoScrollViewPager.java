/*
 * Banner pager that moves to the next page on a timer, wrapping from the last page to the first,
 * between startAutoScroll and stopAutoScroll.
 */
package com.brivovia.gamecenter.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL_MS = 4000;

    private final Handler mHandler = new Handler();
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }
}
