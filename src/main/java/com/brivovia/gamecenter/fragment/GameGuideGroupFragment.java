/*
 * Shows guide entries in a grid with incremental paging. The first page is requested at activity
 * creation. Another page is requested each time a scroll state change finds the last position
 * visible while no load is running and more pages remain. Replies arrive in onResponseSuccess or
 * onResponseFailure, which advance the page counter, append data to the adapter and clear
 * isLoading. Tapping an item opens that game's detail screen on its guide tab, and the loaded
 * list, page counter and finish flag survive recreation through the saved state.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.adapter.GameGuideGroupAdapter;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.requests.GetGuideGroupRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GameGuideGroupFragment.java
 *
 * @Introduction 显示攻略数据
 */
public class GameGuideGroupFragment extends BaseFragment implements ResponseCallbackListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private ActionBarController mActionBarController;
    private CustomGridView mGridView;
    private View footerView;
    /**
     * Count of pages already received; the next request asks for mCurrentPage + 1, so 0 means page
     * 1 comes next.
     */
    private int mCurrentPage = 0;
    private final int PAGE_SIZE = 21;
    /**
     * Set when a scroll-triggered request starts and cleared on success or failure, so scrolling
     * during a load does not send another request.
     */
    private boolean isLoading = false;
    /**
     * Set once the received page count equals the pageCount carried on the request; it stops any
     * further scroll loads.
     */
    private boolean isAllDataFinish = false;
    private List<GuideModel> mData;
    private GameGuideGroupAdapter mAdapter;
    private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getIntent();
    }

    @Override
    public void createView(LayoutInflater inflater, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.guide_group_page, null, false);

        mGridView = (CustomGridView) mRootView.findViewById(R.id.guide_grid_view);
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.app_list_loading_view_horizontal, null);
        mGridView.addFooterView(footerView);
        // The loading footer stays hidden until a scroll triggers the next page.
        footerView.setVisibility(View.GONE);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Checked on every scroll state change, not only when scrolling stops, as long as
                // the last position is visible.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && (!isLoading) && (!isAllDataFinish)) {
                    isLoading = true;
                    footerView.setVisibility(View.VISIBLE);
                    sendRequest();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        mGridView.setOnItemClickListener(this);
        mAdapter = new GameGuideGroupAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        initActionBar();
    }

    private void initActionBar() {
        mActionBarController = new ActionBarController(mRootView, R.id.llTopNav, this);
        mActionBarController.setHomeLogoVisible(View.GONE);
        mActionBarController.setBaseTitle(R.string.guides);
        mActionBarController.setActivity(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreInstanceState(savedInstanceState);
        // mData stays null only when nothing was restored, so the first page is fetched only on a
        // fresh start.
        if (mData == null) {
            sendRequest();
            setLoadingViewVisible(View.VISIBLE);
        }

    }

    /**
     * Builds a request for the next unreceived page of PAGE_SIZE items with this fragment as
     * listener; it does nothing once detached.
     */
    public void sendRequest() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        int page = mCurrentPage + 1;
        GetGuideGroupRequest request = GetGuideGroupRequest.createRequest(
                getActivity(), page, PAGE_SIZE, this);
        request.sendRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    // 列表的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 唤起游戏详情到攻略tab，看此游戏的攻略介绍文章
        if (BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
            // With no network a toast is shown instead of opening the detail screen.
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.network_unavailable_toast),
                    Toast.LENGTH_SHORT).show();
        } else {

            GuideModel guide = mAdapter.getItemGuide(position);
            openAppDetailWithGuideTab((int) guide.getGameId());
        }
    }

    private void openAppDetailWithGuideTab(int appId) {
        // The same map is reused, so each tap puts the same "primary" value again.
        mStatisticsMap.put("primary", "guidegroup");
        Util.openAppDetails(getActivity(), appId, mStatisticsMap, "", R.id.tabGuide);
    }

    @Override
    public void refreshData() {
        // Only the page counter is reset, so the next request asks for page 1; isAllDataFinish and
        // mData keep their values.
        mCurrentPage = 0;
        sendRequest();
        setNoNetworkVisible(View.GONE);
        setLoadingViewVisible(View.VISIBLE);
    }

    // 请求成功时的逻辑
    @Override
    public void onResponseSuccess(Object object, Object tag, boolean fromCache) {
        // Replies that arrive after the fragment lost its activity are ignored.
        if(getActivity()==null) return;
        setLoadingViewVisible(View.GONE);
        if (tag instanceof GetGuideGroupRequest) {
            // The counter is advanced before the checks below, so it holds the page just received;
            // with pageCount 1, the first reply sets it to 1 and ends loading.
            this.mCurrentPage++;
            this.isLoading = false;
            GetGuideGroupRequest request = (GetGuideGroupRequest) tag;
            if (request.pageCount == mCurrentPage) {
                isAllDataFinish = true;
            }
            footerView.setVisibility(View.GONE);
            if (object != null) {
                @SuppressWarnings("unchecked")
                List<GuideModel> response = (List<GuideModel>) object;
                // An empty page leaves the adapter untouched, but the counter has already moved
                // on.
                if (response.size() == 0) {
                    return;
                }
                if (mCurrentPage == 0) {
                    mData = response;
                } else {
                    // Created when none exists, so the first appended page starts a new list.
                    if (mData == null) {
                        mData = new ArrayList<GuideModel>();
                    }
                    mData.addAll(response);
                }
                // 给适配器设置数据
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    // 请求失败时的逻辑
    @Override
    public void onResponseFailure(VolleyError error, Object tag) {
        if(getActivity()==null) return;
        setLoadingViewVisible(View.GONE);
        footerView.setVisibility(View.GONE);
        // The no-network view appears only while the grid is still empty; a failed later page
        // keeps the items already shown.
        if (mAdapter.getCount() == 0) {
            setNoNetworkVisible(View.VISIBLE);
        }

        // Clearing the flag lets the next scroll retry the same page, because mCurrentPage did not
        // advance on failure.
        this.isLoading = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                this.onBackPressed();
                break;
        }

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first data arrives, so a recreated fragment without data
        // requests page 1 again.
        if(mData!= null) {
            // The class loader lets the GuideModel parcelables be rebuilt when the state is read
            // back.
            outState.setClassLoader(GuideModel.class.getClassLoader());
            outState.putParcelableArrayList("mData", (ArrayList<GuideModel>)mData);
            outState.putBoolean("finish", isAllDataFinish);
            outState.putInt("page", mCurrentPage);
        }
    }

    /**
     * Puts the data into the adapter built in createView, so this must run after createView;
     * onActivityCreated calls it.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState!=null) {
            savedInstanceState.setClassLoader(GuideModel.class.getClassLoader());
            mData = savedInstanceState.getParcelableArrayList("mData");
            if(mData!=null) {
                // 给适配器设置数据
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
                isAllDataFinish = savedInstanceState.getBoolean("finish");
                mCurrentPage = savedInstanceState.getInt("page");
            }
        }
    }

}
