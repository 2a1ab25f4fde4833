/*
 * A ScrollView that tracks which ViewPanel children of its container, and which ad regions inside
 * them, are on screen, and drives each panel's load lifecycle as the user scrolls. Scroll offsets
 * are sampled only when the offset moves more than 100 px from the last processed one, or when
 * scrolling settles. Each sample becomes a ScrollTask run on a TaskQueue. The task reads panel
 * bounds cached by layoutPanels and region lists set through setAdArr or setAdData, both held
 * behind synchronized accessors. Panel callbacks are posted back through mHandler, while region
 * callbacks are called directly inside the task. start() resets load states and registers this
 * view as each panel's data listener, and stop() drops the queue and blocks new tasks until
 * start() runs again.
 */
package com.brivovia.gamecenter.widget.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.download.TaskQueue;
import com.brivovia.gamecenter.logger.L;

import java.util.List;

/**
 * Description: 该ScrollView除了做滚动功能还做了界面的预加载功能。
 * <p/>
 * ScrollView滚动时会触发滚动事件。该事件接收到的值有些是非常离散的，类似于滚动事件丢帧了，
 * 如果在这种有问题的情况下执行预加载显示隐藏的操作没有意义。该方案会根据一定的Y轴阈值处理滚动事件，以达到滚动事件看起来比较连续流畅。
 * <p/>
 * 当连续滚动时，可以对Panel中的部分View进行隐藏与显示的操作。当数据变化时，可以通过刷新机制进行预加载。
 * 当滚动区域非常大时，一些超出屏幕的View是不需要立即加载的，可以把该View分成几个部分，区域可见的部分用到时再加载。
 *
 * @see com.brivovia.gamecenter.widget.common.ViewPanel
 * @see com.brivovia.gamecenter.widget.common.OnPanelListener
 * @see com.brivovia.gamecenter.widget.common.ViewPanel.OnDataChangedListener
 */
public class PanelScrollView extends ScrollView implements ViewPanel.OnDataChangedListener {
    /**
     * 该变量表示滚多少个Y轴的阈值时处理一次滚动，不会像ScrollView那样每次变化都会处理。
     */
    private static final int PRCOESS_DISTANCE_THRESHOLD = 100;

    /**
     * 在一段时间内的滚动距离小于6时，认为恢复到静止
     */
    private static final int SCROLL_STOP_DISTANCE_THRESHOLD = 6;

    /**
     * Touch-mode values used by onInterceptTouchEvent; they are compared only by equality, never
     * combined as bit flags.
     */
    private static final int TOUCH_MODE_INITIAL_STATE = 0x00000000;

    private static final int TOUCH_MODE_DOWN = 0x00000001;

    private static final int TOUCH_MODE_HSCROLL = 0x00000040;

    private static final int TOUCH_MODE_VSCROLL = 0x00000020;

    /**
     * Pixels a move must travel along either axis before the gesture is classified as horizontal
     * or vertical.
     */
    private static final int TOUCH_DIRETION_THRESHOLD = 10;

    /**
     * 当滚动时，如果滚动停止会进行一些预加载操作，该值就是启动预加载延时时间（毫秒）
     */
    private static final int SCROLL_STOP_DELAY = 10;
    /**
     * 当滚动时，如果滚动停止进行预加载回调
     */
    private static final int MSG_SCROLL_END = 1001;

    /**
     * True while scrolling is settled. A vertical drag in onInterceptTouchEvent clears it, and the
     * MSG_SCROLL_END handler sets it again; preloadPanel only starts loads or shows data while it
     * is true.
     */
    private boolean mCurrentScrollEndState = true;

    /**
     * 上一次处理滚动任务的时候的纵向偏移量，主要用于处理增量滚动
     */
    private int mLastProcessY = 0;

    /**
     * Ad regions keyed by the panel's child index in the container; each Integer[] holds region
     * top and bottom relative to the panel top. It is null until setAdArr or setAdData is called,
     * and again after clearAdData.
     */
    private SparseArray<List<Integer[]>> mAdverArr;

    /**
     * Visible window in scroll-relative coordinates: [0] is kept at 0 and [1] is this view's own
     * height, so positions are compared after subtracting the scroll offset.
     */
    private int[] mScreenArea;
    /**
     * 设置一个记录屏幕上Panel上坐标的数据，也包含Panel距离Scroll顶部的偏移量
     */
    private int[][] mPanelAreas;

    /**
     * 该视图的内容的高度，会跟着数据的增减动态变化，通过onLayout接口进行更新。
     */
    private int mContentHeight;

    /**
     * ScrollView本身的高度
     */
    private int mScrollViewHeight;

    /**
     * Created lazily by scheduleScrollTask and discarded by stop(); it runs ScrollTasks and the
     * panel-bounds measurement queued by layoutPanels.
     */
    private TaskQueue mTaskQueue;

    private float mLastTouchX;

    private float mLastTouchY;

    /**
     * One of the TOUCH_MODE_* values; while it is HSCROLL, no event of the gesture is intercepted.
     */
    private int mTouchMode = 0;

    private ViewGroup mContainerView;

    /**
     * Only panels still in the initial load state get onInit(), so re-attaching does not
     * re-initialize panels that have already loaded.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final int panelCount = getContainerView().getChildCount();
        for (int i = 0; i < panelCount; i++) {
            View v = getContainerView().getChildAt(i);
            if (v instanceof ViewPanel) {
                final ViewPanel cp = (ViewPanel) getContainerView().getChildAt(i);

                if (cp.getDataLoadState() == ViewPanel.PRELOAD_STATE_INITAIL) {
                    cp.onInit();
                }
            }
        }
    }

    public PanelScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScreenArea = new int[]{0, 0};
    }

    /**
     * Re-arms the view after stop(): it clears the stopped flag, optionally drops ad regions and
     * scrolls to the top, marks panels for reload or re-show, hides them and reattaches this view
     * as their data listener. mReseting ignores re-entrant calls while this runs. Zeroing
     * mContentHeight makes layoutPanels treat the next non-zero measurement as a first layout, so
     * a ScrollTask is queued once bounds are cached.
     */
    public void start(boolean resetData) {
        L.d("IndexPage#PanelScrollView start# resetData:" + resetData);
        if (mReseting) {
            return;
        }
        mReseting = true;
        mStopped = false;
        if (resetData) {
            clearAdData();
            // The next 100 px scroll threshold is then measured from the top.
            mLastProcessY = 0;
            smoothScrollTo(0, 0);
        }
        final int panelCount = getContainerView().getChildCount();
        int dataState;
        for (int i = 0; i < panelCount; i++) {
            View v = getContainerView().getChildAt(i);
            if (v instanceof ViewPanel) {
                final ViewPanel cp = (ViewPanel) getContainerView().getChildAt(i);
                dataState = cp.getDataLoadState();
                // The initial state is kept. Any other state becomes DATA_DIRTY on a data reset and
                // UI_DIRTY otherwise, which preloadPanel turns into onPreload or onShow once the
                // panel is visible and settled.
                if (dataState != ViewPanel.PRELOAD_STATE_INITAIL) {
                    if (resetData) {
                        dataState = ViewPanel.PRELOAD_STATE_DATA_DIRTY;
                    } else {
                        dataState = ViewPanel.PRELOAD_STATE_UI_DIRTY;
                    }
                    cp.setDataLoadState(dataState, false);
                }
                // Clearing visibility makes the next ScrollTask see every on-screen panel as newly
                // visible and post onPanelVisible again.
                cp.setPanelVisibility(false);
                cp.setOnDataChangedListener(this);
            }
        }
        mContentHeight = 0;
        layoutPanels();
        mReseting = false;
    }

    private boolean mReseting = false;

    /**
     * Set by stop() and cleared by start(); while it is set, scheduleScrollTask drops every task.
     */
    private boolean mStopped = false;

    /**
     * Cancels a pending settle message and stops the task queue. Then, for every panel, it calls
     * onStopPreload with the last processed offset, detaches the data listener and hides the
     * panel; with destroyData it also calls onDestroy.
     */
    public void stop(boolean destroyData) {
        // The queue is dropped, and the next scheduleScrollTask after start() starts a new one.
        mStopped = true;
        mHandler.removeMessages(MSG_SCROLL_END);
        if (mTaskQueue != null) {
            mTaskQueue.stopTaskQueue();
            mTaskQueue = null;
        }
        final int panelCount = getContainerView().getChildCount();
        for (int i = 0; i < panelCount; i++) {
            View v = getContainerView().getChildAt(i);
            if (v instanceof ViewPanel) {
                final ViewPanel cp = (ViewPanel) getContainerView().getChildAt(i);
                cp.onStopPreload(mLastProcessY);
                cp.setOnDataChangedListener(null);
                cp.setPanelVisibility(false);
                if (destroyData) {
                    cp.onDestroy();
                }
            }
        }
    }

    /**
     * Runs two independent checks. A settle message is re-queued 10 ms out when the step is at
     * most 6 px or the view is at the top or bottom edge; every scroll change cancels the previous
     * one, so it fires only after scrolling pauses. Separately, a ScrollTask is scheduled only
     * when t has moved more than 100 px from the last processed offset. Example: with
     * mLastProcessY 200, t=290 schedules nothing, while t=301 schedules a task at 301 and moves
     * the reference there.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        mHandler.removeMessages(MSG_SCROLL_END);
        if (Math.abs(t - oldt) <= SCROLL_STOP_DISTANCE_THRESHOLD
                || t >= mContentHeight - mScrollViewHeight || t == 0) {
            mHandler.sendEmptyMessageDelayed(MSG_SCROLL_END, SCROLL_STOP_DELAY);
        }
        if (Math.abs(t - mLastProcessY) > PRCOESS_DISTANCE_THRESHOLD) {
            mLastProcessY = t;
            scheduleScrollTask(new ScrollTask(mLastProcessY));
        }
    }

    /**
     * Every layout pass rechecks the content height, so cached panel bounds follow data-driven
     * height changes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutPanels();
    }

    /**
     * Acts only when the container's measured height differs from the cached one. It caches the
     * new height and this view's height, resets the screen window, and queues a task that records
     * each panel's top and bottom. Non-panel children keep {0,0} entries so indices stay aligned
     * with child positions. On a first layout (cached height was 0), that task then queues a
     * ScrollTask at the last processed offset, after the bounds are stored, so panels already on
     * screen are evaluated without any scrolling.
     */
    private void layoutPanels() {
        final boolean isFirstLayout = mContentHeight == 0;
        int contentHeight = getContainerView().getMeasuredHeight();
        if (contentHeight != mContentHeight) {
            mContentHeight = contentHeight;
            mScrollViewHeight = getMeasuredHeight();
            mScreenArea[0] = 0;
            mScreenArea[1] = mScrollViewHeight;
            scheduleScrollTask(new Runnable() {
                @Override
                public void run() {
                    final int panelCount = getContainerView().getChildCount();
                    int[][] panelAreas = new int[panelCount][2];
                    for (int i = 0; i < panelCount; i++) {//获取每个panel的上下边界坐标位置
                        View v = getContainerView().getChildAt(i);
                        if (v instanceof ViewPanel) {
                            ViewPanel cp = (ViewPanel) getContainerView().getChildAt(i);
                            panelAreas[i][0] = cp.getTop();
                            panelAreas[i][1] = cp.getBottom();
                        }
                    }
                    setPanelAreas(panelAreas);
                    if (isFirstLayout) {
                        scheduleScrollTask(new ScrollTask(mLastProcessY));
                    }
                }
            });
        }
    }

    /**
     * Description: 获得该ScrollView的中的容器View（R.id.main_container），找不到时返回null。
     *
     * @return 容器View，找不到时为null
     */
    public ViewGroup getContainerView() {
        // The lookup result is cached; a lookup that finds nothing is retried on the next call.
        if (mContainerView == null) {
            mContainerView = (ViewGroup) findViewById(R.id.main_container);
        }
        return mContainerView;
    }

    /**
     * Classifies each gesture from its DOWN point: once a MOVE exceeds 10 px on either axis, the
     * larger axis wins. Example: dx=15, dy=8 gives HSCROLL, and from then until the next DOWN
     * super is skipped, so the event is not intercepted and a horizontally scrolling child keeps
     * it. dy=12, dx=5 gives VSCROLL and marks scrolling as unsettled. Any exception is logged and
     * treated as not intercepting.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean viewIntercept = false;
        try {
            final float x = ev.getX();
            final float y = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mTouchMode = TOUCH_MODE_DOWN;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchMode == TOUCH_MODE_DOWN) {
                        final int xDiff = (int) (x - mLastTouchX);
                        final int yDiff = (int) (y - mLastTouchY);
                        final int absXDiff = Math.abs(xDiff);
                        final int absYDiff = Math.abs(yDiff);
                        if (absXDiff > TOUCH_DIRETION_THRESHOLD
                                || absYDiff > TOUCH_DIRETION_THRESHOLD) {
                            if (absXDiff > absYDiff) {
                                mTouchMode = TOUCH_MODE_HSCROLL;
                            } else {
                                mTouchMode = TOUCH_MODE_VSCROLL;
                                mCurrentScrollEndState = false;
                            }
                        }
                    }
                    break;
            }
            if (mTouchMode != TOUCH_MODE_HSCROLL) {
                viewIntercept = super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            L.e(e);
        }
        return viewIntercept;
    }

    /**
     * 设置广告区域的信息
     *
     * @param arr 以Panel位置为键的广告区域列表，每项的[0]为广告区域顶部距离panelTop的y坐标,
     *            [1]为广告区域底部距离panelTop的y坐标
     */
    public synchronized void setAdArr(SparseArray<List<Integer[]>> arr) {
        mAdverArr = arr;
    }

    /**
     * Replaces the region list for one panel position, creating the map on first use.
     */
    public synchronized void setAdData(int position, List<Integer[]> data) {
        if (null == mAdverArr) {
            mAdverArr = new SparseArray<List<Integer[]>>();
        }
        if (null != mAdverArr) {
            mAdverArr.put(position, data);
        }
    }

    /**
     * Returns null when no map exists or the position has no entry; checkAdArea treats that like
     * an empty list.
     */
    public synchronized List<Integer[]> getAdData(int position) {
        List<Integer[]> rst = null;
        if (null != mAdverArr) {
            rst = mAdverArr.get(position);
        }
        return rst;
    }

    /**
     * Empties and drops the map, so getAdData returns null for every position until new data is
     * set.
     */
    private synchronized void clearAdData() {
        if (null != mAdverArr) {
            mAdverArr.clear();
        }
        mAdverArr = null;
    }

    /**
     * The bounds array is replaced as a whole rather than edited in place, and ScrollTask reads
     * the reference once per run.
     */
    public synchronized void setPanelAreas(int[][] arr) {
        mPanelAreas = arr;
    }

    public synchronized SparseArray<List<Integer[]>> getAdArr() {
        return mAdverArr;
    }

    public synchronized int[][] getPanelAreas() {
        return mPanelAreas;
    }

    /**
     * Evaluates every panel against the scroll offset captured at creation, not the live offset at
     * run time. For each panel, the steps run in order: visibility is updated first, then its ad
     * regions (which depend on that visibility), then preload, which reads the flag just updated.
     */
    private class ScrollTask implements Runnable {
        int mScrollY;

        public ScrollTask(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        public void run() {
            final int[][] panelAreas = getPanelAreas();
            // With no cached bounds the task does nothing; bounds come from the task queued by
            // layoutPanels.
            final int panelCount = panelAreas != null ? panelAreas.length : 0;
            int distance;
            boolean curPanelVisibility;
            for (int i = 0; i < panelCount; i++) {
                // Indices come from the bounds array, but children are re-read live. A child that
                // is no longer a ViewPanel is skipped, and so is an index past the current child
                // count, for which getChildAt returns null.
                View v = getContainerView().getChildAt(i);
                if (v instanceof ViewPanel) {
                    final ViewPanel cp = (ViewPanel) getContainerView().getChildAt(i);
                    final int panelTop = panelAreas[i][0];
                    final int panelBottom = panelAreas[i][1];
                    // Positions become relative to the top of the visible window. Example: a panel
                    // spanning 500..900 at scroll 300 gives 200 and 600.
                    distance = panelTop - mScrollY;
                    int panelBottomDelta = panelBottom - mScrollY;
                    // 处理界面显示隐藏
                    curPanelVisibility = checkPanelArea(distance, panelBottomDelta, cp);
                    // 处理广告
                    checkAdArea(distance, panelBottomDelta, cp, i, curPanelVisibility);
                    // 预加载
                    preloadPanel(cp);
                }
            }
        }

        /**
         * Acts as a per-panel state machine. When scrolling is settled and the panel is visible,
         * INITAIL, DATA_DIRTY or LOAD_FAILED moves to LOADING and posts onPreload, while UI_DIRTY
         * moves to LOAD_SUCCESS and posts onShow. A panel hidden while LOADING drops back to
         * DATA_DIRTY and gets onStopPreload, so it reloads the next time it is visible and
         * settled. Because the state changes before posting, a repeated task sees the new state
         * and does not post the same callback twice.
         */
        private void preloadPanel(final ViewPanel cp) {
            int dataState = cp.getDataLoadState();
            if (mCurrentScrollEndState && cp.isPanelVisible()) {// 滚动停止，并且界面可见
                if (dataState == ViewPanel.PRELOAD_STATE_INITAIL
                        || dataState == ViewPanel.PRELOAD_STATE_DATA_DIRTY
                        || dataState == ViewPanel.PRELOAD_STATE_LOAD_FAILED) {
                    cp.setDataLoadState(ViewPanel.PRELOAD_STATE_LOADING, false);// 此处先设置状态，主要怕onPreload方法没有设置成功，外部唯一可以控制的是状态
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cp.onPreload(mScrollY);
                        }
                    });
                } else if (dataState == ViewPanel.PRELOAD_STATE_UI_DIRTY) {// 说明界面已经显示出来，可以显示数据
                    cp.setDataLoadState(ViewPanel.PRELOAD_STATE_LOAD_SUCCESS, false);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cp.onShow();
                        }
                    });
                }
            } else if (!cp.isPanelVisible() &&
                    dataState == ViewPanel.PRELOAD_STATE_LOADING) {// 隐藏
                cp.setDataLoadState(ViewPanel.PRELOAD_STATE_DATA_DIRTY, false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cp.onStopPreload(mScrollY);
                    }
                });
            }
        }

        /**
         * 调用{@link OnPanelListener#onPanelInvisible(int)} 和
         * {@link OnPanelListener#onPanelVisible(int)}方法，当Panel出屏幕时会回调用{@link OnPanelListener#onPanelInvisible(int)}方法，
         * 当Panel入屏幕时会回调用{@link OnPanelListener#onPanelVisible(int)}方法，
         *
         * @param distance
         * @param panelBottom
         * @param cp
         * @return
         */
        private boolean checkPanelArea(int distance, int panelBottom, final ViewPanel cp) {
            // A panel is visible when any part overlaps [0, viewHeight). With height 800, relative
            // top 750 and bottom 1100 is visible, while top 800 is not. Only transitions flip the
            // flag and post a callback, so an unchanged visibility posts nothing.
            boolean curPanelVisibility = distance < mScreenArea[1] && panelBottom > mScreenArea[0];
            if (curPanelVisibility && !cp.isPanelVisible()) {
                cp.setPanelVisibility(true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cp.onPanelVisible(mScrollY);
                    }
                });
            } else if (!curPanelVisibility && cp.isPanelVisible()) {
                cp.setPanelVisibility(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cp.onPanelInvisible(mScrollY);
                    }
                });
            }
            return curPanelVisibility;
        }

        /**
         * 调用{@link OnPanelListener#onRegionInvisible(int, int, int)} 和
         * {@link OnPanelListener#onRegionVisible(int, int, int)}方法，当Item出屏幕时会回调用{@link OnPanelListener#onRegionInvisible(int, int, int)}方法，
         * 当Item入屏幕时会回调用{@link OnPanelListener#onRegionVisible(int, int, int)}方法，
         *
         * @param panelTop          当前Panel的Top位置坐标
         * @param panelBottom       当前Panel的Bottom位置坐标
         * @param cp                当前Panel
         * @param panelPosiont      当前Panel的位置信息
         * @param curPanelVisibility 表示当前Panel的是否处于屏幕内，如果为true，则会处理{@link OnPanelListener#onRegionInvisible(int, int, int)}和
         *                          {@link OnPanelListener#onRegionVisible(int, int, int)}
         */
        private void checkAdArea(int panelTop, int panelBottom, final ViewPanel cp, int panelPosiont,
                                 boolean curPanelVisibility) {
            // Region positions are panel-relative, so adding the panel's relative top (the
            // distance argument) gives window positions, tested with the same overlap rule as
            // panels. Example: region 100..300 in a panel at relative top -150 spans -50..150 and
            // is visible. Regions are identified to the panel by their panel-relative top and
            // bottom pair. When the panel is off screen, every region still flagged visible is
            // turned off.
            final List<Integer[]> data = getAdData(panelPosiont);
            if (data == null || data.size() == 0) {
                return;
            }
            if (curPanelVisibility) {
                for (final Integer[] position : data) {
                    final Integer top = position[0] + panelTop;// 每个广告的顶部位置
                    final Integer bottom = position[1] + panelTop;// 每个广告的底部位置

                    boolean isRegionVisible = top < mScreenArea[1] && bottom > mScreenArea[0];
                    boolean regionVisibility = cp.getRegionVisibility(position[0], position[1]);
                    if (isRegionVisible && !regionVisibility) {
                        cp.setRegionVisibility(position[0], position[1], true);
                        cp.onRegionVisible(position[0], position[1], mScrollY);
                    } else if (!isRegionVisible && regionVisibility) {
                        cp.setRegionVisibility(position[0], position[1], false);
                        cp.onRegionInvisible(position[0], position[1], mScrollY);
                    }
                }
            } else {
                for (final Integer[] position : data) {
                    final boolean regionVisibility = cp.getRegionVisibility(position[0], position[1]);
                    if (regionVisibility) {
                        cp.setRegionVisibility(position[0], position[1], false);
                        cp.onRegionInvisible(position[0], position[1], mScrollY);
                    }
                }
            }
        }
    }

    /**
     * Handler() without arguments binds to the looper of the thread creating this view, so posted
     * panel callbacks and MSG_SCROLL_END run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_END:
                    mCurrentScrollEndState = true;
                    // Once scrolling has settled, the checks re-run at the current offset
                    // so visible panels can start loading.
                    mLastProcessY = getScrollY();
                    scheduleScrollTask(new ScrollTask(mLastProcessY));
                    break;
            }
        }

    };

    /**
     * Drops tasks while stopped; otherwise it creates and starts a queue on first need after
     * construction or stop().
     */
    private void scheduleScrollTask(Runnable task) {
        if (mStopped) {
            return;
        }
        if (mTaskQueue == null) {
            mTaskQueue = new TaskQueue();
            mTaskQueue.start();
        }
        mTaskQueue.scheduleTask(task);
    }

    @Override
    public void onDataChanged() {
        scheduleScrollTask(new ScrollTask(mLastProcessY));
    }

    /**
     * Marks every non-initial panel DATA_DIRTY and calls onPreload(0) directly on each one,
     * visible or not. It then forces a re-measure as start() does, so a ScrollTask follows once
     * bounds are cached.
     */
    public void refresh() {
        final int panelCount = getContainerView().getChildCount();
        for (int i = 0; i < panelCount; i++) {
            View v = getContainerView().getChildAt(i);
            if (v instanceof ViewPanel) {
                final ViewPanel cp = (ViewPanel) v;
                int dataState = cp.getDataLoadState();
                if (dataState != ViewPanel.PRELOAD_STATE_INITAIL) {
                    dataState = ViewPanel.PRELOAD_STATE_DATA_DIRTY;
                    cp.setDataLoadState(dataState, false);
                }
                cp.onPreload(0);
            }
        }
        mContentHeight = 0;
        layoutPanels();
    }

    /**
     * Calls onShow directly on panels already in LOAD_SUCCESS, visible or not; other states are
     * left to the scroll tasks.
     */
    public void update() {
        final int panelCount = getContainerView().getChildCount();
        for (int i = 0; i < panelCount; i++) {
            View v = getContainerView().getChildAt(i);
            if (v instanceof ViewPanel) {
                final ViewPanel cp = (ViewPanel) v;
                if (cp.getDataLoadState() == ViewPanel.PRELOAD_STATE_LOAD_SUCCESS) {
                    cp.onShow();
                }
            }
        }
    }
}
