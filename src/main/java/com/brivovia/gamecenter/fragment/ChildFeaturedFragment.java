/*
 * Shows one tab of the featured-collection list inside a pull-to-refresh list, either the hot list
 * or the full list, chosen by the "type" argument. Data can arrive in two ways. If the parent
 * FeaturedFragment has already loaded both lists, onCreateView hands the matching one to
 * loadFirstData once. Otherwise, and for every later page, getListData asks mApi for page
 * mCurrentPage + 1, and the reply comes back through onGetFeaturedList into loadData. The fragment
 * registers itself with mApi in onCreate and unregisters in onDestroy, and item clicks open a
 * detail screen and record a statistic.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.FeaturedAdapter;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.Featured;
import com.brivovia.gamecenter.util.Util;

import java.util.List;

/**
 * 合集的子Fragment
 */
public class ChildFeaturedFragment extends PullToRefreshListviewFragment implements Api.OnGetFeaturedListCallback {

    /**
     * Compared with mType in onCreateView, both to pick the item layout and to pick which of the
     * parent's cached lists to use.
     */
    public final String TYPE_HOT = "Hot";
    public final String TYPE_ALL = "All";
    private FeaturedAdapter mAdapter;

    /**
     * Set by loadFirstData so that the parent's cached data is applied only once, even though
     * onCreateView runs again each time the view is recreated.
     */
    private boolean isLoadFirstData; // 是否加载了第一屏的数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can go out, so that replies to getListData reach
        // onGetFeaturedList.
        mApi.registerOnGetFeaturedListCallback(this);
        // mType must be set here, because onCreateView, getListData and onItemClick all
        // dereference it; without a "type" argument they throw NullPointerException.
        mType = getArguments().getString("type");
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        refreshPage(true);
    }

    /**
     * 加载数据
     */
    public void loadData(int code, List<Featured> featureList, int page, String ver) {
        if (!isAdded() && getActivity() == null) {
            return;
        }

        // A null list is reported to onLoadSuccess as size 0, so onLoadSuccess is called on every
        // reply that passes the guard, failed ones included.
        int size = (featureList == null) ? 0 : featureList.size();
        onLoadSuccess(size);

        // Code 1 only hides both overlays and leaves the list as it is. Code 0 with a non-null
        // list adds the page. Anything else, including code 0 with a null list, shows the
        // no-network view.
        if (code == 1) {
            setLoadingViewVisible(View.GONE);
            setNoNetworkVisible(View.GONE);
        } else if (code == 0 && featureList != null) {
            setNoNetworkVisible(View.GONE);
            setLoadingViewVisible(View.GONE);
            // The adapter is attached on the first successful load rather than in onCreateView.
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mAdapter);
            }
            mAdapter.setList(featureList, page == 1);
            // Records the last page shown, so the next getListData asks for the page after it.
            mCurrentPage = page;

            // An empty ver keeps the previous mVer, which getListData sends with the next request.
            if (!TextUtils.isEmpty(ver)) {
                mVer = ver;
            }

            // For example, a first page of 7 items immediately requests page 2 to fill the screen.
            // With 10 or more items, the next page waits for the user to scroll to the bottom.
            if (page == 1 && featureList.size() < 10) {
                getListData();
            }

            setNoNetworkVisible(View.GONE);
        } else {
            setLoadingViewVisible(View.GONE);
            setNoNetworkVisible(View.VISIBLE);
        }
    }

    /**
     * 第一次进入此页面加载数据
     */
    public void loadFirstData(int code, List<Featured> featureList, int page, String ver) {
        if (!isLoadFirstData) {
            isLoadFirstData = true;

            loadData(code, featureList, page, ver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter is built only on the first view creation. Any type other than "All" gets the
        // hot layout, together with the divider height and the horizontal list padding.
        if (isFirstLoad) {
            // 初始化适配器
            if (mType.equals(TYPE_ALL)) {
                mAdapter = new FeaturedAdapter(getActivity(), R.layout.featured_all_item, false);
            } else {
                // Divider高度
                mListView.setDividerHeight(getActivity().getResources().getDimensionPixelSize(
                        R.dimen.listitem_divider_height));
                // 列表的margin
                int horzMargin = getResources().getDimensionPixelSize(
                        R.dimen.featured_hot_padding_horizontal);
                mListView.setPadding(horzMargin, 0, horzMargin, 0);
                mAdapter = new FeaturedAdapter(getActivity(), R.layout.featured_hot_item, true);
            }
        }

        // 父Fragment已加载数据时，直接使用其数据
        FeaturedFragment parentFragment = (FeaturedFragment) getParentFragment();
        
        if (parentFragment != null) {
            // The parent's lists are used only after it has set isLoadData; before that, nothing
            // is loaded from here.
            if (parentFragment.isLoadData) {
                if (mType.equals(TYPE_HOT)) {
                    loadFirstData(parentFragment.code, parentFragment.hotList, parentFragment.page,
                            parentFragment.hotVer);
                } else if (mType.equals(TYPE_ALL)) {
                    loadFirstData(parentFragment.code, parentFragment.allList, parentFragment.page,
                            parentFragment.allVer);
                }
            }
        }
        return mRootView;
    }

    /**
     * ListView 滑动至底部
     */
    @Override
    public void onListViewLastItemVisible() {
        getListData();
    }

    @Override
    public void getListData() {
        super.getListData();

        if (!isAdded() || getActivity() == null)
            return;

        int page = mCurrentPage + 1;
        // The page size of 10 matches the threshold that loadData uses to decide whether to fetch
        // a second page straight away.
        mApi.getFeaturedList(getActivity(), page, mType, mVer, 10);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run safely even if mApi is already cleared. Unregistering
        // stops later replies from reaching this destroyed fragment.
        if (mApi != null) {
            mApi.unregisterOnGetFeaturedListCallbacks(this);
            mApi.setNullable(null);
            mApi = null;
        }
    }

    /*
     * Api接口回调
     */

    @Override
    public void onGetFeaturedList(int code, List<Featured> featuredList, int page, int totalCount,
            String ver, int hotLength, String hotVer, String allVer) {

        // 将合集添加到适配器中
        loadData(code, featuredList, page, ver);
    }

    /*
     * 列表item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Converts the ListView position into an adapter index. For example, with one header view,
        // a tap on the header gives -1 and is ignored.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount())
            return;

        Featured item = (Featured) mAdapter.getItem(position);
        // The item name goes into the shared mStatisticsMap before the map is passed into the
        // detail intent.
        mStatisticsMap.put("secondary", item.getName());

        Intent i = Util.createFeaturedDetailIntent(getActivity(), String.valueOf(item.getId()),
                mStatisticsMap);
        // Passes the lowercased tab type, "hot" or "all"; FeaturedDetailsFragment reads it back to
        // prefix its "secondary" statistic.
        i.putExtra("type", mType.toLowerCase());
        i.putExtra("imageUrl", item.getImageUrl());

        startActivity(i);

        BrivoViaApplication.getInstance().addStat("btn_collection", "featured", "",
                mType.toLowerCase() + "." + item.getName());
    }

	@Override
	public void onRefresh() {
		// Pull-to-refresh calls refreshPage with false, while refreshData calls it with true.
		refreshPage(false);
		
	}
}
