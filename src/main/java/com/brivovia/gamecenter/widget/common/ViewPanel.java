/*
 * Base class for scrollable home-page panels. It keeps a preload state, records which child views
 * show which exposure stats, and turns those records into on-screen top/bottom ranges. Subclasses
 * call setAdViewData while binding views. The next onLayout sees the change, resets the flag and
 * notifies the OnDataChangedListener. getAdverPositions then walks every recorded view to compute
 * ranges. Views, ranges and range visibility live in the inner PanelData, keyed by a "top_bottom"
 * string. The measured size is saved with instance state so measuring right after a restore can
 * reuse it.
 */
package com.brivovia.gamecenter.widget.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.ExposureStat;
import com.brivovia.gamecenter.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ViewPanel extends LinearLayout implements OnPanelListener {
    /**
     * Values stored by setDataLoadState. Inside this class only LOAD_FAILED (hides the panel) and
     * DATA_DIRTY (drops all recorded ad data) change behaviour.
     */
    public static final int PRELOAD_STATE_INITAIL = 0;
    public static final int PRELOAD_STATE_LOADING = 1;
    public static final int PRELOAD_STATE_LOAD_SUCCESS = 2;
    public static final int PRELOAD_STATE_DATA_DIRTY = 3;
    public static final int PRELOAD_STATE_UI_DIRTY = 4;
    public static final int PRELOAD_STATE_LOAD_FAILED = 5;

    private PanelData mPanelData;
    private SavedState mSavedState;

    /**
     * Guards addLoadingState so the "btn_loaded_data" stat is sent at most once per panel
     * instance.
     */
    private boolean isAddStat;

    public interface OnDataChangedListener{
        public void onDataChanged();
    }


    private OnDataChangedListener mDataChangedListener;
    /** 当前Panel是否正在显示 */
    private boolean mPanelVisibility = false;

    /**
     * Set in onLayout when PanelData was dirty and reset only by getAdverPositions, so callers can
     * tell that positions need recomputing after a layout that followed new registrations.
     */
    private boolean mPosDirty = false;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected PanelScrollViewEnhance mScrollViewParent;

    /**
     * Shared statistics parameters, starting with primary=home. Subclasses add "secondary"/"value"
     * keys before each stat or navigation call, so later writes overwrite earlier ones.
     */
    protected HashMap<String, String> mStatisticsMap =new HashMap<String, String>();

    /**
     * 加载数据的状态
     */
    private int mPreloadState = PRELOAD_STATE_INITAIL;

    public ViewPanel(Context context) {
        super(context);
        init(context);
    }

    public ViewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this before the subclass constructor body, so mInflater and PanelData
     * already exist when subclasses inflate their layouts.
     */
    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(getContext());
        mPanelData = new PanelData();
        mStatisticsMap.put("primary", "home");
    }
    
    public void addLoadingState(String loadingName){
    	if (!isAddStat){
    		BrivoViaApplication.getInstance().addStat("btn_loaded_data", "home","" , loadingName);
    		isAddStat = true;
    	}
    }

    /**
     * 设置广告子View数据
     *
     * @param view   子View
     * @param adList 广告数据列表
     */
    public void setAdViewData(View view, List<ExposureStat> adList) {
        // Replaces any list already recorded for this view. PanelData ignores the call when the
        // view or the list is null.
        mPanelData.setViewAdData(view, adList);
    }

    /**
     * Reuses and clears the view's existing list, so the view ends up with exactly this one entry.
     */
    public void setAdViewData(View view, ExposureStat adm) {
        mPanelData.setViewAdData(view, adm);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Dropping the restored state here means the saved size is used only by measures before
        // the first layout after a restore.
        mSavedState = null;
        super.onLayout(changed, l, t, r, b);

        // Checked after super.onLayout so child positions are final when the listener reacts.
        // markClean makes the listener fire once per batch of registrations rather than on every
        // layout.
        if (mPanelData.isDirty()) {
            mPosDirty = true;
            mPanelData.markClean();
            if(mDataChangedListener != null){
                mDataChangedListener.onDataChanged();
            }
        }
    }

    /**
     * 设置Panel预加载数据的状态
     * @param state
     */
    public void setDataLoadState(final int state, final boolean needSetVisibility) {
        // The field changes at once on the calling thread while the visibility change is posted to
        // the UI thread, so getDataLoadState reports the new state before the panel is actually
        // shown or hidden.
        mPreloadState = state;
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (needSetVisibility) {
                    // Only LOAD_FAILED hides the panel. Every other state, including LOADING,
                    // makes it VISIBLE.
                    int visibility = (state == PRELOAD_STATE_LOAD_FAILED) ? View.GONE : View.VISIBLE;
                    setVisibility(visibility);
                }

            }
        });

        // DATA_DIRTY wipes views, ranges and visibility and sets the dirty flag, so the next
        // layout fires the data-changed listener.
        if (mPreloadState == PRELOAD_STATE_DATA_DIRTY) {
            mPanelData.clear();
        }
    }

    /**
     * 返回Panel预加载数据的状态
     */
    public int getDataLoadState() {
        return mPreloadState;
    }


    /**
     * 获取所有广告的位置信息
     * 此方法会遍历所有登记了广告数据的子View
     *
     * @return 广告的位置，List中的每个数据是一个大小为2的数组，第一个数据为top，第二个数据为bottom
     */
    public ArrayList<Integer[]> getAdverPositions() {
        // Range data is rebuilt from scratch on each call, so checkPosition's "already present"
        // answer only detects duplicates within this one pass.
        mPanelData.clearAdPositionData();

        ArrayList<Integer[]> adverList = new ArrayList<Integer[]>();
        Set<View> viewSet = mPanelData.getViewMap().keySet();

        // Views with no list, or whose list cannot be paired with their layout, contribute
        // nothing.
        for (View v : viewSet) {
            ArrayList<Integer[]> items = parseAdverData(v);
            if (items != null && items.size() > 0) {
                adverList.addAll(items);
            }
        }

        mPosDirty = false;

        return adverList;
    }

    /**
     * 判断Panel广告的位置是否发生变化
     * @return true，如果panel内广告的位置发生变化
     */
    public boolean isPosDirty() {
        return mPosDirty;
    }

    /**
     * 解析指定的{@code View}，返回该{@code View}的所有广告的位置
     *
     * 广告数目不能少于子view数目，否则无法解析
     *
     * @param adView View数据
     * @return 广告位置，List中的每个数组长度为2，第一个数是top，第二个数是bottom
     */
    private ArrayList<Integer[]> parseAdverData(View adView) {
        // Ranges are relative to this panel. For a list view at top 300 whose visible child spans
        // 120..240, the range is [420, 540]. Rows are paired by index with the stat list. Any
        // other view must have exactly one stat and uses its own bounds. An empty list returns
        // null.
        ArrayList<Integer[]> posArr = new ArrayList<Integer[]>();

        List<ExposureStat> dataList = mPanelData.getAdList(adView);
        int dataSize = (dataList == null ? 0 : dataList.size());


        if (dataSize == 0) {
            posArr = null;
        } else {
            int viewTop = adView.getTop();
            int viewBottom = adView.getBottom();
            ExposureStat data;
            if (adView instanceof AbsListView) {
                AbsListView listView = (AbsListView) adView;
                int count = listView.getChildCount();
                // Fewer stats than visible rows means rows cannot all be paired, so the whole list
                // view is skipped.
                if (dataSize < count) {
                    posArr = null;
                } else {
                    for (int i = 0; i < count; i++) {
                        View childView = listView.getChildAt(i);

                        int adTop = viewTop + childView.getTop();
                        int adBottom = viewTop + childView.getBottom();

                        data = dataList.get(i);
                        // The stat is stored under its range either way. Only a range seen for the
                        // first time in this pass is added to the result.
                        if (!checkPosition(adTop, adBottom, data)) {
                            posArr.add(new Integer[]{adTop, adBottom});
                        }
                    }
                }

            } else if (dataSize == 1) {
                data = dataList.get(0);
                if (!checkPosition(viewTop, viewBottom, data)) {
                    posArr.add(new Integer[]{viewTop, viewBottom});
                }
            } else {
                posArr = null;
            }
        }

        return posArr;
    }

    /**
     * Both overloads return true when the range already had data recorded.
     */
    private boolean checkPosition(int top, int bottom, ExposureStat adm) {
        return mPanelData.setPositionAdData(top, bottom, adm);
    }

    private boolean checkPosition(int top, int bottom, List<ExposureStat> adList) {
        return mPanelData.setPositionAdList(top, bottom, adList);
    }
    /** 预加载区域可见 */
    public void onRegionVisible(int top, int bottom, int regionIndex) {
        mPanelData.getAdList(top, bottom);
    }

    public void onRegionInvisible(int top, int bottom, int regionIndex) {

    }

    /**
     * Visibility uses the same "top_bottom" key as range data, so top and bottom must match the
     * values getAdverPositions returned.
     */
    void setRegionVisibility(int top, int bottom, boolean visibility) {
        mPanelData.setPositionVisible(top, bottom, visibility);
    }

    boolean getRegionVisibility(int top, int bottom) {
        return mPanelData.isRegionVisible(top, bottom);
    }


    /**
     * Carries the measured width and height. The parcel must read them in the same order they are
     * written: width, then height.
     */
    static class SavedState extends BaseSavedState {
        public int width;
        public int height;

        SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            width = source.readInt();
            height = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            super.writeToParcel(dest, flag);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Between a restore and the next layout, the saved size is reported instead of measuring
        // children. A saved 1080x600 is kept even if the panel's contents have not been rebound
        // yet.
        if (mSavedState != null) {
            setMeasuredDimension(mSavedState.width, mSavedState.height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 该Panel的初始化方法，由子类实现
     */
    public abstract void onInit();

    /**
     * 显示该Panel
     */
    public abstract void onShow();

    /**
     * 销毁Panel，可做页面销毁的操作
     */
    public abstract void onDestroy();

    @Override
    public void onPanelVisible(int scrollY) {

    }

    @Override
    public void onPanelInvisible(int scrollY) {

    }

    /**
     * Hiding clears every region-visibility entry, so all regions read as not visible when the
     * panel comes back.
     */
    void setPanelVisibility(boolean visibility) {
        mPanelVisibility = visibility;

        if (!mPanelVisibility) {
            mPanelData.clearAdVisibleData();
        }
    }

    boolean isPanelVisible() {
        return mPanelVisibility;
    }

    public void setScrollViewParent(PanelScrollViewEnhance scrollView) {
        mScrollViewParent = scrollView;
    }

    public PanelScrollViewEnhance getScrollViewParent() {
        return mScrollViewParent;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener){
        mDataChangedListener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.width = getMeasuredWidth();
        ss.height = getMeasuredHeight();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        mSavedState = ss;
        super.onRestoreInstanceState(ss.getSuperState());
    }

    /**
     * 预加载,由子类实现
     * @param scrollY 滚动位置
     */
    public abstract void onPreload(int scrollY);

    public abstract void onStopPreload(int scrollY);


    /**
     * Holds the panel's ad bookkeeping in concurrent maps. mDataDirty is set by any view
     * registration or clear and is read and reset by onLayout.
     */
    private class PanelData {
        /** 保存View的Map */
        private ConcurrentHashMap<View, List<ExposureStat>> mAdViewMap = new ConcurrentHashMap<View, List<ExposureStat>>();
        /**
         * Range key to the stats recorded for that range during getAdverPositions.
         */
        private ConcurrentHashMap<String, List<ExposureStat>> mAdDataMap = new ConcurrentHashMap<String, List<ExposureStat>>();
        /**
         * Range key to whether that range is currently marked visible.
         */
        private ConcurrentHashMap<String, Boolean> mRegionVisibleMap = new ConcurrentHashMap<String, Boolean>();
        private boolean mDataDirty;

        public PanelData() {
        }

        public void setViewAdData(View view, List<ExposureStat> adList) {
            if (view != null && adList != null) {
                mAdViewMap.put(view, adList);
                mDataDirty = true;
            }
        }

        public void setViewAdData(View view, ExposureStat adm) {
            if (view != null) {
                List<ExposureStat> dataList = mAdViewMap.get(view);
                if (dataList == null) {
                    dataList = new ArrayList<ExposureStat>();
                    mAdViewMap.put(view, dataList);
                } else {
                    dataList.clear();
                }
                dataList.add(adm);
                mDataDirty = true;
            }
        }

        /**
         * 设置指定区域的数据
         * @param top
         * @param bottom
         * @param adm
         * @return 如果该区域的数据已经存在，返回true，否则返回false
         */
        public boolean setPositionAdData(int top, int bottom, ExposureStat adm) {
            // Two calls for (100, 300) return false and then true, leaving both stats in the
            // "100_300" list.
            String posKey = genPositionKey(top, bottom);
            List<ExposureStat> dataList = mAdDataMap.get(posKey);
            boolean contents = true;
            if (dataList == null) {
                contents = false;
                dataList = new ArrayList<ExposureStat>();
                mAdDataMap.put(posKey, dataList);
            }

            dataList.add(adm);

            return contents;
        }

        public boolean setPositionAdList(int top, int bottom, List<ExposureStat> adList) {
            String posKey = genPositionKey(top, bottom);
            List<ExposureStat> dataList = mAdDataMap.get(posKey);
            boolean contents = true;
            if (dataList == null) {
                contents = false;
                dataList = new ArrayList<ExposureStat>();
                mAdDataMap.put(posKey, dataList);
            }

            dataList.addAll(adList);

            return contents;
        }

        public List<ExposureStat> getAdList(int top, int bottom) {
            String posKey = genPositionKey(top, bottom);
            List<ExposureStat> dataList = mAdDataMap.get(posKey);

            return dataList;
        }

        public ConcurrentHashMap<View, List<ExposureStat>> getViewMap() {
            return mAdViewMap;
        }

        public List<ExposureStat> getAdList(View v) {
            return mAdViewMap.get(v);
        }

        public void setPositionVisible(int top, int bottom, boolean visibility) {
            String posKey = genPositionKey(top, bottom);
            mRegionVisibleMap.put(posKey, visibility);
        }

        public boolean isRegionVisible(int top, int bottom) {
            String posKey = genPositionKey(top, bottom);
            Boolean visibility = mRegionVisibleMap.get(posKey);
            // A range never marked reads as not visible.
            return (visibility == null ? false : visibility);
        }

        /**
         * Sets the dirty flag even though everything is emptied, so the next layout still notifies
         * the listener.
         */
        public void clear() {
            mAdViewMap.clear();
            clearAdPositionData();
            clearAdVisibleData();
            mDataDirty = true;
        }

        public void clearAdPositionData() {
            mAdDataMap.clear();
        }

        public void clearAdVisibleData() {
            mRegionVisibleMap.clear();
        }

        /**
         * top 100 and bottom 300 give "100_300". Two ranges with equal bounds share one entry.
         */
        public String genPositionKey(int top, int bottom) {
            return top + "_" + bottom;
        }

        public void markClean() {
            mDataDirty = false;
        }

        public boolean isDirty() {
            return mDataDirty;
        }
    }
}
