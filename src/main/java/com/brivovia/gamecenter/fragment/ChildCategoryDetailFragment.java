/*
 * One tab of the category detail screen: a paged, pull-to-refresh list of games of one type within
 * one category. Its arguments (type, catkey and an optional statistics map) are read on first view
 * creation. getListData then requests the page after mCurrentPage, ten items at a time. Results
 * arrive in onGetCategoryDetailList, which hands them to the adapter along with their page number
 * and advances mCurrentPage, mTotalCount and mVer. Reaching the last visible item asks for the
 * next page, and tapping an item opens that game's details with the statistics map plus the game
 * id.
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
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.SimpleAppListItemView;

import java.util.HashMap;
import java.util.List;

public class ChildCategoryDetailFragment extends PullToRefreshListviewFragment implements Api.OnGetCategoryDetailListCallback {
    private SimpleAppListAdapter mAdapter;
    private String mCatekey = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mApi is inherited and must already exist when the parent's onCreate returns.
        mApi.registerOnGetCategoryDetailListCallback(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments and the adapter are set up only on the first load, as flagged by the parent
        // class.
        if (isFirstLoad) {
            Bundle b = getArguments();
            mType = b.getString("type");
            mCatekey = b.getString("catkey");
            mStatisticsMap = (HashMap<String, String>) b.getSerializable("statistics");
            // Without a statistics argument a default map is built; for example, catkey rpg and
            // type top give secondary rpg.top.
            if(mStatisticsMap == null) {
                mStatisticsMap = new HashMap<String, String>();
                mStatisticsMap.put("primary", "category");
                mStatisticsMap.put("secondary", mCatekey + "." + mType);
            }
            mAdapter = new SimpleAppListAdapter(getActivity());
            mAdapter.setStatisticsMap(mStatisticsMap);
            mListView.setAdapter(mAdapter);
            getListData();
        }
        return mRootView;

    }

    @Override
    public void onListViewLastItemVisible() {
        getListData();
    }

    @Override
    public void getListData() {
        super.getListData();
        if (isAdded() && getActivity() != null) {
            // Asks for the page after the last one loaded, so a fresh list starts at page 1; mVer
            // is sent back as the server last returned it.
            int page = mCurrentPage + 1;
            mApi.getGetCategoryDetailList(getActivity(), page, mType, mCatekey, mVer, 10);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mApi != null) {
            mApi.unregisterOnGetCategoryDetailListCallbacks(this);
            mApi.setNullable(null);
            mApi = null;
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Releases bitmaps and animations of the rows currently attached to the list.
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view instanceof SimpleAppListItemView) {
                ((SimpleAppListItemView) view).cleanBitmap();
                ((SimpleAppListItemView) view).clearAnimation();
            }
        }
    }
    @Override
    public void onGetCategoryDetailList(int resultCode, List<App> list, int page, int totalCount, String ver) {
        // The parent is told how many items arrived even on an error result, with 0 for a null
        // list.
        onLoadSuccess(list == null ? 0 : list.size());
        if (BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
            setNoNetworkVisible(View.VISIBLE);
        }
        // Only code 0 with a non-null list updates the data and paging state; every other result
        // leaves the list as it is.
        if (resultCode != 1) {
            if (resultCode == 0 && list != null) {
                mAdapter.setAppList(list, page);
                mCurrentPage = page;
                mTotalCount = totalCount;
                // An empty ver keeps the previous one.
                if (!TextUtils.isEmpty(ver)) {
                    mVer = ver;
                }
                // A first page with fewer than ten items triggers one more request at once, which
                // asks for page 2.
                if (page == 1 && list.size() < 10) {
                    getListData();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // ListView positions count header rows, so they are shifted to adapter positions; taps on
        // headers fall outside the range and are ignored.
        position = position - mListView.getHeaderViewsCount();
        if(position >= 0 && position < mAdapter.getCount()) {
            App app = mAdapter.getItem(position);
            // The shared statistics map is changed in place, so its value entry holds the most
            // recently clicked game id.
            mStatisticsMap.put("value", String.valueOf(app.getGameId()));
            Util.openAppDetails(getActivity(), app.getGameId(), mStatisticsMap, "");
            BrivoViaApplication.getInstance().addStat("btn_click", mStatisticsMap);
        }
    }
    
    @Override
    public void onRefresh() {
        // A pull-to-refresh passes false and an external refreshData passes true; refreshPage in
        // the parent decides what the flag changes.
        refreshPage(false);
    }

    @Override
    public void refreshData() {
        refreshPage(true);
    }
}
