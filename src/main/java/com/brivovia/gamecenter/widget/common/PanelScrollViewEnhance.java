/*
 * Adds pull-to-refresh to PanelScrollView. A header view is inserted at the top of the first
 * child, and at the top of the scroll range downward drags grow the header by the drag distance
 * divided by 1.8. Releasing with the header taller than its threshold height enters the refreshing
 * state and calls the listener's onRefresh. On release, the header animates through a Scroller
 * driven from computeScroll, either to zero or to the threshold height while refreshing;
 * stopRefresh ends refreshing and collapses it. Panels still in their initial state also receive a
 * reference to this view before the base class initializes them.
 */
package com.brivovia.gamecenter.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.brivovia.community.R;
import com.brivovia.gamecenter.widget.XListViewHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持下拉刷新的PanelScrollView
 */
public class PanelScrollViewEnhance extends PanelScrollView {

    /**
     * 刷新Panel反馈
     */
    public static interface PanelScrollViewListener {
        /**
         * 下拉刷新
         */
        public void onRefresh();
    }

    /**
     * The only scroll-back mode; computeScroll applies scroller positions to the header while
     * mScrollBack holds it.
     */
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLL_DURATION = 400;// 用户滚动行为完成后，计算滚动的事件量（单位：毫秒）
    /**
     * A 90 px finger move grows the header by 50 px.
     */
    private final static float OFFSET_RADIO = 1.8f; // pull distance divisor
    /**
     * -1 means no pointer is tracked; onTouchEvent re-seeds it from the next event's raw Y.
     */
    private float mLastY = -1; // save event y
    private int mFirstVisiblePosition = 0; // current scroller y of the header
    private Scroller mScroller; // used for scroll back
    private int mScrollBack;// 反回头部

    /**
     * The first child of this ScrollView, which hosts the header at index 0.
     */
    private View mScrollView;

    // some desc for "pull to refresh"
    // header
    private XListViewHeader mHeaderView;
    // header xml content
    private RelativeLayout mHeaderViewContent;
    // header height, we need this to do reset header view
    private int mHeaderViewHeight;

    // whether enable pull refresh
    private boolean mEnablePullRefresh = true;

    // is refreshing.
    private boolean mPullRefreshing = false;

    // listener which execute pull refresh;
    private PanelScrollViewListener mPanelScrollViewListener;

    public PanelScrollViewEnhance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PanelScrollViewEnhance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造器
     *
     * @param context
     */
    public PanelScrollViewEnhance(Context context) {
        this(context, null);
        init(context);
    }

    /**
     * Description: 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // init header view
        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mScroller = new Scroller(context, new DecelerateInterpolator());

        // This dimension serves as the refresh threshold until the layout listener in
        // onFinishInflate measures the real header content height.
        mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.pull_loading_layout_height);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // The first child must be a ViewGroup, and the header goes at its top.
            mScrollView = getChildAt(0);
            ((ViewGroup) mScrollView).addView(mHeaderView, 0);

            // read the real header height once it has been laid out
            mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A zero height keeps the dimension default; either way, the listener is
                    // removed after its first callback.
                    if (mHeaderViewContent.getHeight() > 0) {
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                    }

                    //移除监听器
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Any exception from the base interception is printed, and the event is then not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean rst = false;
        try {
            rst = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }


    /**
     * Animates the header from its visible height to its resting height: 0 normally, or the
     * threshold height while refreshing and pulled past it. Example: refreshing with threshold 120
     * and visible height 200 scrolls by -80 over 400 ms, while refreshing at 100 leaves the header
     * as is.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    /**
     * Description: 按拖动距离更新头部高度
     *
     * @param delta
     */
    private void updateHeaderHeight(float delta) {
        // The delta may be negative, which shrinks the header. When not refreshing, the state
        // toggles between READY above the threshold and NORMAL at or below it.
        mHeaderView.setVisiableHeight((int) delta
                + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
    }

    /**
     * Ends refreshing and collapses the header; if refreshing is already off, it only requests
     * layout.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
        }
        super.requestLayout();
    }

    /**
     * Description:
     *
     * @param l
     */
    public void setPanelScrollViewListener(PanelScrollViewListener l) {
        mPanelScrollViewListener = l;
    }

    /**
     * Each frame while the scroller runs, its current Y becomes the header's visible height, and
     * the header returns to NORMAL at 0. postInvalidate keeps frames coming until the animation
     * ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mFirstVisiblePosition = mScroller.getCurrY();
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
                if (mFirstVisiblePosition == 0) {
                    mHeaderView.setState(XListViewHeader.STATE_NORMAL);
                }
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Deltas use raw screen Y from the previous event. On MOVE, the header resizes at the top in
     * NORMAL state, or in any other header state, as long as it is already showing or the finger
     * moves down. On UP or CANCEL at the top, a header taller than the threshold starts a refresh
     * once; in every case the header then animates to its resting height. Events are always passed
     * on to ScrollView afterwards, so the content scrolls as well.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when no DOWN was seen for this gesture, so the first MOVE delta is 0.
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
                if (getScrollY() == 0 && mHeaderView.getState() == XListViewHeader.STATE_NORMAL
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {// 处于ScrollView顶部，且箭头恢复原始状态/或者头部在展开或者当前状态为向下展开
                    // the first item is showing,
                    // header has shown or pull
                    // down.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mHeaderView.getState() != XListViewHeader.STATE_NORMAL
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1; // reset
                if (getScrollY() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mPanelScrollViewListener != null) {
                            mPanelScrollViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else {
                    resetHeaderHeight();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Panels get the parent reference before super calls onInit on them, so it is set by the time
     * onInit runs.
     */
    @Override
    protected void onAttachedToWindow() {
        // Provide ScrollView Reference
        final int panelCount = getContainerView().getChildCount();
        for (int i = 0; i < panelCount; i++) {
            View v = getContainerView().getChildAt(i);
            if (v instanceof ViewPanel) {
                final ViewPanel cp = (ViewPanel) v;

                if (cp.getDataLoadState() == ViewPanel.PRELOAD_STATE_INITAIL) {
                    cp.setScrollViewParent(this);
                }
            }
        }
        super.onAttachedToWindow();
    }

    /**
     * 移除容器中所有的Panel
     */
    public void removeAllPanel() {
        // Panels are collected first and removed afterwards, because removing while iterating by
        // index would shift later children and skip some.
        final int panelCount = getContainerView().getChildCount();
        List<View> panelToRemove = new ArrayList<View>();
        for (int i = 0; i < panelCount; i++) {
            View v = getContainerView().getChildAt(i);
            if (v instanceof ViewPanel) {
                panelToRemove.add(v);
            }
        }
        for (View p : panelToRemove) {
            if (getContainerView() != null && p != null) {
                getContainerView().removeView(p);
            }
        }
    }
}
