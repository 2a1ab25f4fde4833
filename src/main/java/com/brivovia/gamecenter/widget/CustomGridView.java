package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that can show a footer row across its full width below the items (a loading row).
 * Item positions stay those of the adapter; the footer and the filler cells are not clickable.
 */
public class CustomGridView extends GridView {
    private View mFooterView;
    private ListAdapter mAdapter;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View v) {
        mFooterView = v;
        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(mFooterView == null || adapter == null ? adapter : new FooterAdapter(adapter));
    }

    /** Holds the footer and takes the grid's whole inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = CustomGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** The items, empty cells up to the end of their last row, then the footer in a new row. */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter mInner;
        private FullWidthLayout mFooterLayout;

        FooterAdapter(ListAdapter inner) {
            mInner = inner;
        }

        private int getColumns() {
            return Math.max(1, getNumColumns());
        }

        /** Position of the footer: the first cell of the row after the items. */
        private int getFooterPosition() {
            int columns = getColumns();
            return (mInner.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            return getFooterPosition() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < mInner.getCount() ? mInner.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mInner.getCount() ? mInner.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mInner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mInner.getCount() && mInner.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < mInner.getCount() ? mInner.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mInner.getCount()) {
                return mInner.getView(position, convertView, parent);
            }
            if (position == getFooterPosition()) {
                if (mFooterLayout == null) {
                    mFooterLayout = new FullWidthLayout(getContext());
                }
                if (mFooterView.getParent() != mFooterLayout) {
                    if (mFooterView.getParent() != null) {
                        ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
                    }
                    mFooterLayout.addView(mFooterView);
                }
                return mFooterLayout;
            }
            // filler cell: an invisible copy of the last item, since the grid takes a row's
            // height from its last cell
            View filler = mInner.getView(mInner.getCount() - 1, null, parent);
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mInner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mInner.unregisterDataSetObserver(observer);
        }
    }
}
