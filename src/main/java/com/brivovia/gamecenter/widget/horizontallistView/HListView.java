/*
 * Places adapter rows side by side from mFirstPosition, starting at mFirstLeft, and rebuilds that
 * run of rows as it scrolls. layoutChildren hands every row back to the base class and refills the
 * view. scrollByPixels shifts the current rows and lets fill drop rows that have left the view and
 * add rows for the gaps. fill also pulls the rows back when the first or last row would leave a
 * gap at its end, and through mAtEdge it tells scrollByPixels that an end was reached.
 */
package com.brivovia.gamecenter.widget.horizontallistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal list: rows from a ListAdapter placed left to right, scrolled sideways, only the
 * visible rows built.
 */
public class HListView extends AbsHListView {
    private int mSelectedPosition = INVALID_POSITION;
    /** Left edge of the row at mFirstPosition. */
    private int mFirstLeft;
    /**
     * Set by fill when it had to move the rows back to an end during the current scroll.
     */
    private boolean mAtEdge;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFirstLeft = getPaddingLeft();
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        mFirstLeft = getPaddingLeft();
        mSelectedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
    }

    /** Scrolls so that the row at position comes first (or the list ends at its last row). */
    @Override
    public void setSelection(int position) {
        recycleAllViews(); // while the rows still sit at their old positions
        mSelectedPosition = position;
        // Negative positions, INVALID_POSITION among them, start from the first row; positions
        // past the end are clamped in layoutChildren.
        mFirstPosition = Math.max(0, position);
        mFirstLeft = getPaddingLeft();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        int index = mSelectedPosition - mFirstPosition;
        // Null when nothing is selected or the selected row is not among the children.
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken as given in every measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // as tall as the first row
            int childHeight = 0;
            if (mCount > 0) {
                View child = obtainView(0);
                measureRow(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                childHeight = child.getMeasuredHeight();
                // Measured only to read its height; it goes back to scrap so the layout can reuse
                // it.
                recycleView(child, 0);
            }
            // Example: a 120 px row with 8 px top and bottom padding wants 136; under AT_MOST 100
            // it gets 100.
            int wanted = childHeight + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    private ViewGroup.LayoutParams measureRow(View child, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }
        // Rows with a set width get exactly that width; wrap-content and match-parent rows are
        // measured at their natural width.
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The height follows lp.height within the list height less its vertical padding.
        int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(widthSpec, heightSpec);
        return lp;
    }

    /** Builds, measures and places the row for position with its left edge at left. */
    private View addRow(int position, int index, int left) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = measureRow(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        // Index -1 appends the row at the right end, and 0 puts it first.
        addViewInLayout(child, index, lp, true);
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        return child;
    }

    @Override
    protected void layoutChildren() {
        // Sends the current rows to mActive or scrap; fill then takes them back as it lays out
        // from mFirstPosition.
        recycleAllViews();
        if (mCount == 0) {
            mFirstPosition = 0;
            mFirstLeft = getPaddingLeft();
            return;
        }
        if (mFirstPosition >= mCount) {
            // After the data shrank, layout starts from the last row; fill's end check then brings
            // earlier rows in.
            mFirstPosition = mCount - 1;
            mFirstLeft = getPaddingLeft();
        }
        fill();
        invalidate();
    }

    @Override
    protected boolean scrollByPixels(int dx) {
        if (getChildCount() == 0 || dx == 0) {
            // With no rows it reports an end so a fling stops; a zero move reports none.
            return getChildCount() == 0;
        }
        mAtEdge = false;
        offsetRows(-dx);
        fill();
        invalidate();
        return mAtEdge;
    }

    private void offsetRows(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        mFirstLeft += dx;
    }

    /** Drops rows out of view, adds rows to fill it, and keeps both ends of the list inside it. */
    private void fill() {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // A row whose right edge is at or left of the padding is out of view, and the next row's
        // left edge becomes mFirstLeft.
        while (getChildCount() > 0 && getChildAt(0).getRight() <= left) {
            View child = getChildAt(0);
            recycleView(child, mFirstPosition);
            removeViewInLayout(child);
            mFirstPosition++;
            mFirstLeft = child.getRight();
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= right) {
            View child = getChildAt(getChildCount() - 1);
            recycleView(child, mFirstPosition + getChildCount() - 1);
            removeViewInLayout(child);
        }
        fillForward(left, right);
        fillBackward(left, right);
        int last = getChildCount() - 1;
        // Example: the last row ends at 500 and the content ends at 540, so every row moves 40
        // right and fillBackward fills the gap this opens on the left.
        if (last >= 0 && mFirstPosition + last == mCount - 1 && getChildAt(last).getRight() < right) {
            offsetRows(right - getChildAt(last).getRight());
            mAtEdge = true;
            fillBackward(left, right);
        }
        // Runs after the end check, so rows that together are narrower than the view end up
        // starting at the left padding.
        if (mFirstPosition == 0 && mFirstLeft > left) {
            offsetRows(left - mFirstLeft);
            mAtEdge = true;
            fillForward(left, right);
        }
    }

    private void fillForward(int left, int right) {
        // Continues from the right edge of the last row, or from mFirstLeft when no row is left.
        int x = getChildCount() == 0 ? mFirstLeft : getChildAt(getChildCount() - 1).getRight();
        int position = mFirstPosition + getChildCount();
        while (x < right && position < mCount) {
            View child = addRow(position, -1, x);
            x = child.getRight();
            if (getChildCount() == 1 && x <= left) {
                // still left of the view: move the first position on
                recycleView(child, position);
                removeViewInLayout(child);
                mFirstPosition++;
                mFirstLeft = x;
            }
            position++;
        }
    }

    private void fillBackward(int left, int right) {
        while (mFirstLeft > left && mFirstPosition > 0) {
            mFirstPosition--;
            View child = addRow(mFirstPosition, 0, mFirstLeft);
            int width = child.getWidth();
            // Laid out at mFirstLeft and then moved left by its own width, so its right edge meets
            // the row after it.
            mFirstLeft -= width;
            child.offsetLeftAndRight(-width);
            if (mFirstLeft >= right) {
                // still right of the view
                recycleView(child, mFirstPosition);
                removeViewInLayout(child);
            }
        }
    }
}
