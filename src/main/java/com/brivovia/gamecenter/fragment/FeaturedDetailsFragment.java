/*
 * Shows the games of one featured collection under a header with an icon, a title and a
 * description, inside a pull-to-refresh list. onCreate registers an anonymous callback with mApi
 * and prepares the statistics map from the arguments and the launching intent. onCreateView sets
 * the layout, adds the hidden header and sends the first request. Each reply fills the header on
 * page 1, appends the games, and may ask for the next page. onDestroy releases the header icon and
 * unregisters the callback.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.adapter.SimpleAppListAdapter;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class FeaturedDetailsFragment extends PullToRefreshListviewFragment implements View.OnClickListener{

	/**
	 * The header is added to the ListView as a header view and stays hidden until page 1 arrives.
	 */
	private View headerView;
	private RoundedImageView headerIcon;
	private TextView headerTitle;
	private TextView headerDescription;
	
	private SimpleAppListAdapter mAdapter;
	/**
	 * Taken from the launching intent in onCreate. It is marked as displayed after every
	 * successful reply.
	 */
	private NotificationsInfo mNotificationsInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        currentPage = "featureddetail";
        
		// The callback is a field, so this same instance can be unregistered in onDestroy.
		mApi.registerOnGetFeatureDeatialsCallback(mOnGetFeatureDeatialsCallback);
		// The "statistics" argument must be present, otherwise the next line throws
		// NullPointerException.
		mStatisticsMap = (HashMap<String, String>) getBundleArguments().getSerializable("statistics");
		
		if(TextUtils.isEmpty(mStatisticsMap.get("primary"))){
		    mStatisticsMap.put("primary","featured");
		}
		
		String type = getActivity().getIntent().getStringExtra("type");
		if(!TextUtils.isEmpty(type)){
		    type = type + ".";
		} else {
		    type = "";
		}
		// For example, type "hot" and secondary "Summer" become "hot.Summer". With no type,
		// secondary stays "Summer". A missing secondary becomes "hot.null".
		mStatisticsMap.put("secondary", type + mStatisticsMap.get("secondary"));
		
		mNotificationsInfo = NotificationUtil.addNotificationClickState(getActivity().getIntent());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mLayoutId is set before super.onCreateView, so that this layout is the one inflated.
		if(isFirstLoad){
			mLayoutId = R.layout.feature_details;
		}
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		
		if (isFirstLoad) {
		    mAdapter = new SimpleAppListAdapter(getActivity());
		    // The header is added before setAdapter, which older ListView versions require for
		    // addHeaderView.
		    initHeaderView();
		    mAdapter.setStatisticsMap(mStatisticsMap);
		    mListView.setAdapter(mAdapter);
		    // Unlike the child tabs, this screen requests its first page itself.
		    getListData();
		    initActionbar();
		}
		
		return mRootView;
	}
	
	private void initActionbar(){
	    ActionBarController actionBarCon = new ActionBarController(mRootView, R.id.actionbar, this);
        actionBarCon.setActivity(getActivity());
	}
	
	private void initHeaderView(){
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.feature_details_header, null);
        
        headerIcon = (RoundedImageView) headerView.findViewById(R.id.riReaderIcon);
        headerTitle = (TextView) headerView.findViewById(R.id.tvReaderTitle);
        headerDescription = (TextView) headerView.findViewById(R.id.feature_details_header_description);
        
        mListView.addHeaderView(headerView);

        // Hidden so that an empty header does not show before the first page loads.
        headerView.setVisibility(View.GONE);
	}
	
	@Override
	public void getListData() {
		super.getListData();
		
		if(!isAdded() || getActivity() == null) 
			return;
		
		int page = mCurrentPage + 1;
		// The collection is chosen by the "colmid" argument. The page size of 10 matches the
		// refill check in the callback.
		mApi.getFeatureDetails(getActivity(), page, 10, getBundleArguments().getString("colmid"),mVer);
	}
	
    @Override
    public void onDestroy() {  
        // The icon drawable is released before super.onDestroy runs.
        Util.releaseImageDrawable(headerIcon);
        super.onDestroy();
        
        if (mApi != null) {
            if(mOnGetFeatureDeatialsCallback != null){
                mApi.unregisterOnGetFeatureDeatialsCallback(mOnGetFeatureDeatialsCallback);
            }
            mApi.setNullable(null);
            mApi = null;
        }
    }
	
	private Api.OnGetFeatureDeatialsCallback mOnGetFeatureDeatialsCallback = new Api.OnGetFeatureDeatialsCallback() {
		
		@Override
		public void onGetFeatureDeatials(int code,List<App> appList, int page, int totalCount,
				String ver, String headerIconUrl, String description,
				String title, String colmid) {
			
			int size = (appList == null) ? 0 : appList.size();
			onLoadSuccess(size);
			
			// When the device is offline, the no-network view is shown whatever code the reply
			// carries.
			if(BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE){
				setNoNetworkVisible(View.VISIBLE);
			}
			
			// Code 1 returns once onLoadSuccess has run, leaving the list and header unchanged.
			if (code==1) {
				return;
			}
			
			if (code==0 && appList!=null) {
				
				// 准备头部信息
				if(page == 1){
					// The header is filled only from page 1, so later pages never overwrite it.
					headerView.setVisibility(View.VISIBLE);
					headerTitle.setText(title);
					headerDescription.setText(description);
					VolleyImageLoaderUtil.getInstance().load(headerIcon, headerIconUrl);
				}
				
				// 加载数据
				mAdapter.setAppList(appList, page);

				mCurrentPage = page;
				mTotalCount = totalCount;
				if (!TextUtils.isEmpty(ver)) {
					mVer = ver;
				}
				
				// 首次加载时,当前行数不足10行，继续加载
				if(page == 1 && appList.size()<10){
					getListData();
				}
				
                NotificationUtil.addNotificationDisplayState(mNotificationsInfo);
			}
			
        }
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so that position indexes the adapter.
		position -= mListView.getHeaderViewsCount();
		if(position < 0 || position >= mAdapter.getCount())
			return;
		
		App item = mAdapter.getItem(position);
	    mStatisticsMap.put("value", String.valueOf(item.getGameId())); 
	    Util.openAppDetails(getActivity(), item.getGameId(), mStatisticsMap, "");
        
        BrivoViaApplication.getInstance().addStat("btn_click", mStatisticsMap);
	}

	@Override
	public void onListViewLastItemVisible() {
		getListData();
	}
	
	@Override
	public void onRefresh() {
		refreshPage(false);
		
	}

	/**
     * 刷新数据
     */
	@Override
	public void refreshData() {
		refreshPage(true);
	}

	@Override
	public boolean goBack() {
	    // When the main screen has not been started, it is opened first, so going back has a
	    // screen to return to.
	    if(!BrivoViaApplication.getInstance().isMainActivityStart) {
	        Util.openMainActivity(getActivity(), "popup");
	    }
	    return super.goBack();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			onBackPressed();
			break;
		}
	}
}
