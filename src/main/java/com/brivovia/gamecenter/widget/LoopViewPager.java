package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless pager: the adapter's pages repeat in both directions. Item numbers given and returned
 * are the adapter's own positions, and moving past the last page goes on to the first.
 */
public class LoopViewPager extends ViewPager {
    /** How many times the pages are repeated; the pager starts in the middle. */
    private static final int LOOPS = 1000;

    private LoopAdapter mLoopAdapter;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(mLoopAdapter);
        if (mLoopAdapter != null && mLoopAdapter.loops()) {
            super.setCurrentItem(LOOPS / 2 * adapter.getCount(), false);
        }
    }

    @Override
    public int getCurrentItem() {
        int inner = super.getCurrentItem();
        return mLoopAdapter == null ? inner : mLoopAdapter.toRealPosition(inner);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mLoopAdapter == null || !mLoopAdapter.loops()) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        // move by the same distance from the current page, so passing the end goes forward
        super.setCurrentItem(super.getCurrentItem() + item - getCurrentItem(), smoothScroll);
    }

    /** Repeats the pages of the real adapter; a page repeated twice in view is built once. */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter mAdapter;
        /** Number of live repeats of each real page, and the page object while one lives. */
        private final SparseIntArray mLive = new SparseIntArray();
        private final SparseArray<Object> mObjects = new SparseArray<Object>();

        LoopAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        boolean loops() {
            return mAdapter.getCount() > 1;
        }

        int toRealPosition(int position) {
            int count = mAdapter.getCount();
            return count == 0 ? 0 : position % count;
        }

        @Override
        public int getCount() {
            return loops() ? mAdapter.getCount() * LOOPS : mAdapter.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int real = toRealPosition(position);
            int live = mLive.get(real);
            mLive.put(real, live + 1);
            if (live == 0) {
                mObjects.put(real, mAdapter.instantiateItem(container, real));
            }
            return mObjects.get(real);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int real = toRealPosition(position);
            int live = mLive.get(real) - 1;
            mLive.put(real, live);
            if (live == 0) {
                mAdapter.destroyItem(container, real, object);
                mObjects.remove(real);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // real positions are not pager positions: only "gone" is passed on
            return mAdapter.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
        }
    }
}
