/*
 * Supplies the adapter, row recycling and touch handling for a horizontally scrolling list, and
 * leaves the placement of rows to a subclass's layoutChildren and scrollByPixels. Rows come from
 * obtainView and go back through recycleView into per-type scrap lists. recycleAllViews detaches
 * the children; while the data is unchanged it keeps them by position in mActive, so the next
 * layout takes the same views back without calling the adapter. A move past the touch slop becomes
 * a drag that scrolls with the finger. A fast enough release starts an OverScroller fling, which a
 * runnable steps each animation frame until it ends or reaches an end of the list.
 */
package com.brivovia.gamecenter.widget.horizontallistView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.brivovia.gamecenter.util.ViewHelperFactory;

import java.util.ArrayList;

/**
 * Base of the horizontal list: holds the adapter, recycles row views by type and turns drags and
 * flings into horizontal scrolling; subclasses place the rows.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /** Layout parameters of the list's rows. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    protected ListAdapter mAdapter;
    protected int mCount;
    /** Adapter position of the first child. */
    protected int mFirstPosition;

    /**
     * Recycled views by item view type; obtainView takes from the end of a list and passes that
     * view to getView for reuse.
     */
    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
    /** The rows of the last layout by position: a new layout takes them back as they are while the data stays. */
    private final SparseArray<View> mActive = new SparseArray<View>();
    /**
     * Starts true so the first layout doesn't look for rows to take back.
     */
    private boolean mDataChanged = true;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            // The first position is kept, so the list stays where it was and rebuilds its rows.
            mCount = mAdapter.getCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // Recycled here, while mFirstPosition still numbers the current children, before it is
            // reset to the start.
            recycleAllViews();
            mCount = mAdapter.getCount();
            mFirstPosition = 0;
            requestLayout();
        }
    };

    private final OverScroller mScroller;
    private final ViewHelperFactory.ViewHelperDefault mViewHelper;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private int mFlingLastX;

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                // The scroller counts from 0, so each step scrolls by the change since the last
                // step; x going 0, 35, 62 scrolls 35, then 27.
                boolean atEdge = scrollByPixels(x - mFlingLastX);
                mFlingLastX = x;
                if (atEdge) {
                    // Stops at an end instead of running the rest of the fling against it.
                    mScroller.forceFinished(true);
                } else {
                    mViewHelper.postOnAnimation(this);
                }
            }
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mViewHelper = ViewHelperFactory.create(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** Lays out the rows from mFirstPosition. */
    protected abstract void layoutChildren();

    /** Moves the content left by dx pixels (right if negative); true when an end was reached. */
    protected abstract boolean scrollByPixels(int dx);

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        // Set first so recycleAllViews sends the children to scrap, and done before mAdapter
        // changes so their view types come from the adapter that built them; the scrap is then
        // emptied because those views belong to the old adapter.
        mDataChanged = true;
        recycleAllViews();
        mScrap.clear();
        mAdapter = adapter;
        mCount = adapter == null ? 0 : adapter.getCount();
        mFirstPosition = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /** The row view for a position, reusing a recycled view of the same type. */
    protected View obtainView(int position) {
        // A row from the last layout at the same position is reused as it is, without calling
        // getView.
        View active = mActive.get(position);
        if (active != null) {
            mActive.remove(position);
            return active;
        }
        int type = mAdapter.getItemViewType(position);
        View scrap = null;
        // Negative types are not recycled, so such rows get no view to convert.
        if (type >= 0) {
            ArrayList<View> views = mScrap.get(type);
            if (views != null && !views.isEmpty()) {
                scrap = views.remove(views.size() - 1);
            }
        }
        return mAdapter.getView(position, scrap, this);
    }

    protected void recycleView(View child, int position) {
        int type = mAdapter.getItemViewType(position);
        // Views of a negative type are dropped.
        if (type >= 0) {
            ArrayList<View> views = mScrap.get(type);
            if (views == null) {
                views = new ArrayList<View>();
                mScrap.put(type, views);
            }
            views.add(child);
        }
    }

    protected void recycleAllViews() {
        if (mAdapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // With changed data the views go to scrap to be rebound by getView; otherwise they
                // are kept by position for the next layoutChildren to take back.
                if (mDataChanged) {
                    recycleView(getChildAt(i), mFirstPosition + i);
                } else {
                    mActive.put(mFirstPosition + i, getChildAt(i));
                }
            }
        }
        removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
        // Rows of the old layout that the new one didn't take become scrap; with rows 3 to 7
        // before and 4 to 8 now, 4 to 7 are reused, 3 goes to scrap and 8 is built.
        for (int i = 0; i < mActive.size(); i++) {
            recycleView(mActive.valueAt(i), mActive.keyAt(i));
        }
        mActive.clear();
        // Cleared only after a full layout, so until then recycleAllViews keeps sending rows to
        // scrap.
        mDataChanged = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // a touch during a fling stops it and takes over the scrolling
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getX());
                break;
            default:
                mDragging = false;
                break;
        }
        // Once a drag has begun this returns true and takes the gesture from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(x);
                if (mDragging) {
                    // A positive dx moves the content left, following a finger that moves left.
                    // Only the whole pixels scrolled come off mLastX, so the remainder carries
                    // into the next move: mLastX 100 and x 97.6 give dx 2 and mLastX 98.
                    int dx = (int) (mLastX - x);
                    mLastX -= dx;
                    scrollByPixels(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        mFlingLastX = 0;
                        // The negated velocity makes a leftward fling raise the scroller's x,
                        // which scrollByPixels turns into a leftward scroll; the bounds are open
                        // because scrollByPixels reports the ends.
                        mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        mViewHelper.postOnAnimation(mFlingRunnable);
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private void startDragIfMoved(float x) {
        if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
            mDragging = true;
            // Tracking restarts from here so the slop distance isn't scrolled as a jump.
            mLastX = x;
            if (getParent() != null) {
                // Stops parents from taking the gesture once this list scrolls it.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            // A new tracker is obtained on the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Rows default to their own width and the list's full height.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are converted by generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }
}
