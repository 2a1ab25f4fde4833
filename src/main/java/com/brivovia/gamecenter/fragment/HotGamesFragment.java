/*
 * Lists popular games that are not installed on the device, fetching them through mApi in pages of
 * pageSize, which is 10. The callback registered in onCreate receives each page, removes installed
 * apps and hands the rest to the adapter. It also updates the inherited paging state mCurrentPage,
 * mTotalCount and mVer, which getListData uses for the next request. onDestroy unregisters the
 * callback and releases mApi.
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

import java.util.List;

/**
 * 热门游戏页面
 * 
 */
public class HotGamesFragment extends  PullToRefreshListviewFragment {
	private SimpleAppListAdapter mAdapter;
	/**默认每页的条目个数*/
	private int pageSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request is sent, so the reply to the first page has a receiver.
		mApi.registerOnHotGamesCallback(onGetHotGamesCallback);
		pageSize = getPageSizeByScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		// isFirstLoad is inherited; adapter setup and the first fetch run only on the first view
		// creation.
		if(isFirstLoad){
			mAdapter = new SimpleAppListAdapter(getActivity());
			mStatisticsMap.put("primary", "boostrecom_hg");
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
	public void onRefresh() {
		refreshPage(false);
	}

	@Override
	public void refreshData() {
		refreshPage(true);
	}

	@Override
	public void getListData() {
		super.getListData();
		// Requests the page after the last one received; for example, once page 2 has arrived, the
		// next request is for page 3.
		int pageNum = mCurrentPage + 1;
		// Skipped while the fragment is detached, because the request needs an Activity.
		if (isAdded() && getActivity() != null) {
			mApi.getHotGameList(getActivity(), pageNum, pageSize, mVer);
		}
	}

	private Api.OnGetHotGamesCallback onGetHotGamesCallback = new Api.OnGetHotGamesCallback() {
		@Override
		public void OnGetHotGamesList(int errorCode, List<App> list, int pageIndex,
				int totalCount, String ver) {
			// The raw list size is reported before installed apps are filtered out.
			onLoadSuccess(list == null ? 0 : list.size());
			
			if (BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
	            // 无网络, 显示无网络界面
	            setNoNetworkVisible(View.VISIBLE);
	        }
			
			if (errorCode != 1
					&& errorCode == 0
					&& list != null) {
				// 只显示未安装的应用
				for(int i=0;i<list.size();i++){
					// Removing at index i shifts the next app into slot i, so i-- makes the loop
					// check that slot again. With [A installed, B], A is removed, i drops to -1
					// and then to 0, and B is checked at index 0.
					if(Util.isAppInstalled(getActivity(),list.get(i).getAppId())){
						list.remove(i);
						i--;
					}
				}
				// The filtered list goes to the adapter with its page index. If page 1 kept fewer
				// than 10 apps, getListData runs again at once and requests page 2.
				mAdapter.setAppList(list, pageIndex);
				// The paging state changes only on a successful reply, so a failed page is
				// requested again next time; a blank ver keeps the previous value.
				mCurrentPage = pageIndex;
				mTotalCount = totalCount;
				if (!TextUtils.isEmpty(ver)) {
					mVer = ver;
				}
				// 第一页不足10条时继续加载下一页
				if (pageIndex == 1 && list.size() < 10)
					getListData();
			}
		}
	};

	/**
	 * Always returns 10, whatever the screen size.
	 */
	private int getPageSizeByScreen() {

		return 10;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an adapter index by subtracting the header rows; positions
		// outside the adapter's range are ignored.
		int i = position -mListView.getHeaderViewsCount();
	    if (i >= 0 && i < mAdapter.getCount()){
	        App app = mAdapter.getItem(i);
	        mStatisticsMap.put("value", String.valueOf(app.getGameId()));
	        Util.openAppDetails(getActivity(), app.getGameId(), mStatisticsMap,"hotgames");
	        BrivoViaApplication.getInstance().addStat("btn_click",mStatisticsMap);
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the callback before mApi is released.
		if(mApi!= null){
			mApi.unregisterHotGamesCallbacks(onGetHotGamesCallback);
			onGetHotGamesCallback = null;
			mApi.setNullable(null);
			mApi = null;
		}
	}
}
