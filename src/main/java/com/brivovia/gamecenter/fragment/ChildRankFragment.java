/*
 * Shows one ranking tab of games, "New", "Top" or "Weekly" according to the "type" argument,
 * inside a pull-to-refresh list. The flow is the same as in the featured child. If the parent
 * RankFragment has already loaded the data, it is applied once through loadFirstData. Otherwise
 * getListData requests page mCurrentPage + 1 from mApi, and onGetRankList feeds the reply into
 * loadData. The fragment registers with mApi in onCreate and unregisters in onDestroy.
 * onDestroyView clears the bitmaps of the visible rows.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.SimpleAppListAdapter;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.SimpleAppListItemView;

import java.util.List;

/**
 * 排行子界面
 */
public class ChildRankFragment extends PullToRefreshListviewFragment implements Api.OnGetRankListCallback {

    private SimpleAppListAdapter mAdapter;
    /**
     * Guards loadFirstData so that the parent's cached data is applied at most once across view
     * re-creations.
     */
    private boolean isLoadFirstData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request, so that the replies to getRankList reach onGetRankList.
        mApi.registerOnGetRankListCallback(this);
        mType = getArguments().getString("type");

        mStatisticsMap.put("primary", "rank");
        // The adapter receives this same map in onCreateView. A missing "type" argument throws
        // NullPointerException here.
        mStatisticsMap.put("secondary", mType.toLowerCase());
    }

    @Override
    public void getListData() {
        super.getListData();

        if (!isAdded() || getActivity() == null)
            return;

        int page = mCurrentPage + 1;
        // Asks for 10 items per page, the same number loadData checks when deciding whether to
        // fetch a second page at once.
        mApi.getRankList(getActivity(), page, mType, mVer, 10);
    }

    /**
     * 首次加载Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        // Unlike the featured child, the adapter is attached as soon as it is created.
        if (isFirstLoad) {// 首次创建
            mAdapter = new SimpleAppListAdapter(getActivity());
            mAdapter.setStatisticsMap(mStatisticsMap);
            mListView.setAdapter(mAdapter);
        }

        // 父Fragment已加载数据时，直接使用其数据
        RankFragment parentFragment = (RankFragment) getParentFragment();

        if (parentFragment != null) {
            if (parentFragment.isLoadData) {
                // Each type uses its own cached list and version. Any other type loads nothing
                // from the parent.
                if (mType.equals("New")) {
                    loadFirstData(parentFragment.code, parentFragment.newApplist, parentFragment.page,
                            parentFragment.newVer);
                } else if (mType.equals("Top")) {
                    loadFirstData(parentFragment.code, parentFragment.topApplist, parentFragment.page,
                            parentFragment.topVer);
                } else if (mType.equals("Weekly")) {
                    loadFirstData(parentFragment.code, parentFragment.weeklyApplist, parentFragment.page,
                            parentFragment.weeklyVer);
                }
            }
        }

        return mRootView;
    }

    /**
     * ListView滑动到底部
     */
    @Override
    public void onListViewLastItemVisible() {
        getListData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the rows currently attached to the ListView are visited. Each SimpleAppListItemView
        // row has its bitmap cleaned and its animation cleared.
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mListView.getChildAt(i);
            if (child instanceof SimpleAppListItemView) {
                (((SimpleAppListItemView) child)).cleanBitmap();
                (((SimpleAppListItemView) child)).clearAnimation();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mApi != null) {
            // Unregistering stops later rank replies from reaching this destroyed fragment. The
            // null check lets this block run only once.
            mApi.unregisterOnGetRankListCallbacks(this);
            mApi.setNullable(null);
            mApi = null;
        }
    }

    /*
     * Api 回调
     */
    @Override
    public void onGetRankList(int code, List<App> appList, int page, int totalCount, String ver) {
        loadData(code, appList, page, ver);
    }

    /**
     * 处理加载的数据
     * 
     * @param code
     * @param appList
     * @param page
     * @param ver
     */
    private void loadData(int code, List<App> appList, int page, String ver) {
        if (!isAdded() && getActivity() == null) {
            return;
        }

        // A null list is reported to onLoadSuccess as size 0, so the refresh state is settled even
        // on failed replies.
        int size = (appList == null) ? 0 : appList.size();
        onLoadSuccess(size);

        // Returns after onLoadSuccess but before any view work when mListView is not set.
        if (mListView == null) {
            return;
        }

        // Code 1 leaves the list untouched. Code 0 with a list shows the page. Every other case
        // shows the no-network view.
        if (code == 1) {
            setLoadingViewVisible(View.GONE);
            setNoNetworkVisible(View.GONE);
        } else if (code == 0 && appList != null) {

            setNoNetworkVisible(View.GONE);
            setLoadingViewVisible(View.GONE);

            mListView.setVisibility(View.VISIBLE);
            // 加载数据
            mAdapter.setAppList(appList, page);

            // Stores the page just shown, so the next getListData asks for page + 1. An empty ver
            // keeps the previous mVer.
            mCurrentPage = page;
            if (!TextUtils.isEmpty(ver)) {
                mVer = ver;
            }

            // For example, a first page with 4 games immediately requests page 2.
            if (page == 1 && appList.size() < 10) {
                getListData();
            }

        } else {
            setLoadingViewVisible(View.GONE);
            setNoNetworkVisible(View.VISIBLE);
        }
    }

    public void loadFirstData(int code, List<App> appList, int page, String ver) {
        if (!isLoadFirstData) {
            isLoadFirstData = true;
            loadData(code, appList, page, ver);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Subtracts the header rows so that position indexes the adapter. Taps on headers, or on
        // positions past the adapter's last row, are ignored.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount())
            return;

        // 从 0开始
        App item = mAdapter.getItem(position);
        // The game id is written into the shared map under "value" before the detail screen opens
        // and before the click statistic is sent.
        mStatisticsMap.put("value", String.valueOf(item.getGameId()));
        Util.openAppDetails(getActivity(), item.getGameId(), mStatisticsMap, "");

        BrivoViaApplication.getInstance().addStat("btn_click", mStatisticsMap);
    }

	@Override
	public void onRefresh() {
		// Pull-to-refresh passes false to refreshPage.
		refreshPage(false);
		
	}
}
