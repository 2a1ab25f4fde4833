/*
 * Adds pull-down refresh and scroll-triggered load-more to a ListView. While the list is at its
 * top, touch moves in onTouchEvent grow the XListViewHeader by a fraction of the drag. A release
 * past the header content's full height enters refreshing and calls onRefresh, and
 * resetHeaderHeight animates the header through mScroller, which computeScroll applies frame by
 * frame. The list registers itself as its own scroll listener, passes events on to the owner's
 * listener and calls onLoadMore when the last row shows. The owner ends a refresh with stopRefresh
 * and clears isLoading when a load finishes.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import com.brivovia.community.R;

/**
 * ListView with pull-down-to-refresh (its XListViewHeader is the first header view) that asks its
 * listener for more data when the last row shows while a footer is attached and no load runs.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Listener for refresh and load-more requests. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int SCROLL_DURATION = 400;
    /** The header grows by the drag distance divided by this value. */
    private static final float OFFSET_RADIO = 1.8f;

    /** True while a page is being loaded; set and cleared by the owner, set here on load-more. */
    public boolean isLoading;

    /**
     * -1 marks that no touch is being tracked; the next event then takes its own Y as the start,
     * so the first move after a missed down gives a delta of 0.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;
    private XListViewHeader mHeaderView;
    private View mHeaderViewContent;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Goes to super because the override below only stores the owner's listener; this keeps
        // the list itself as the real listener so onScroll can watch for load-more.
        super.setOnScrollListener(this);
        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        // Added in the constructor and not selectable, so the pull header is row 0 and
        // getFirstVisiblePosition() == 0 means the list is at its top.
        addHeaderView(mHeaderView, null, false);
    }

    /** Full height of the header content, the pull distance past which a release refreshes. */
    private int getHeaderViewHeight() {
        int height = mHeaderViewContent.getHeight();
        // Before the content has been laid out its height reads 0, so the dimension resource is
        // used instead.
        return height > 0 ? height : getResources().getDimensionPixelSize(R.dimen.pull_loading_layout_height);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the arrow and hint but leaves the content in layout.
        mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // Cleared before resetHeaderHeight so the header animates to 0 rather than back to its
            // full height.
            mPullRefreshing = false;
            resetHeaderHeight();
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            mHeaderView.setState(mHeaderView.getVisiableHeight() > getHeaderViewHeight()
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Keeps the list pinned at its first row while the header changes size.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        int headerHeight = getHeaderViewHeight();
        // While refreshing, a header at or below its full height is left as it is.
        if (mPullRefreshing && height <= headerHeight) {
            return;
        }
        // collapse, or while refreshing go back to the full header
        int finalHeight = mPullRefreshing ? headerHeight : 0;
        // Example: content 60 px tall, released at 90 while refreshing, scrolls from 90 by -30 to
        // 60; released at 40 without refreshing, scrolls from 40 by -40 to 0.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // A drag of 90 px grows the header by 50 px; negative deltas shrink it, and
                    // setVisiableHeight floors it at 0.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Up, cancel and every other action end the pull.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisiableHeight() > getHeaderViewHeight()) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mHeaderView.setVisiableHeight(mScroller.getCurrY());
            // The arrow and hint go back to the normal state once the collapse reaches 0.
            if (mScroller.getCurrY() == 0) {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
            // Asks for another frame so computeScroll runs again until the scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // the owner's footer row marks that more pages may follow
        if (mListViewListener != null && !isLoading && !mPullRefreshing && getFooterViewsCount() > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call so further onScroll events during the load don't request again;
            // the owner clears it.
            isLoading = true;
            mListViewListener.onLoadMore();
        }
    }
}
