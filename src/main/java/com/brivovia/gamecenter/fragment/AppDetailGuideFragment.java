/*
 * Shows a game's guide list, loading it page by page with GetGuideListRequest, with this fragment
 * as the response listener. mCurrentPage counts the pages loaded so far: requestData asks for
 * mCurrentPage + 1, and each successful response increments it and appends to mData unless the
 * counter is back at 0. The inflated view and mData are kept across onCreateView calls, so a
 * recreated view reuses the loaded guides instead of fetching again. Tapping a guide opens its
 * detail sub-page when the network is available.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.adapter.AppDetailGuideListAdapter;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.requests.GetGuideListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AppDetailGuideFragment extends BaseFragment implements ResponseCallbackListener,AdapterView.OnItemClickListener, View.OnClickListener{
	private long gameId;
	private ListView mListView;
	private AppDetailGuideListAdapter mAdapter;
	private List<GuideModel> mData;
	/**
	 * Pages loaded so far. refreshData sets it to -1, so the next success brings it to 0 and
	 * replaces mData.
	 */
	private int mCurrentPage = 0;
	private final int PAGE_SIZE = 10;
	private View mFooterView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameId = getArguments().getLong("gameid");
		LogUtils.d("gameId:"+gameId);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflate only once; later calls return the same root with its adapter.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.app_guide_page, container,false);
			mListView  = (ListView) mRootView.findViewById(R.id.guide_list);
			initFooter();
			mListView.setOnItemClickListener(this);
			mAdapter = new AppDetailGuideListAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			if(mData == null){
				requestData();
			}else{
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
			}
		}
		return mRootView;
	}

	private void initFooter(){
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_load_more, null);
		mFooterView.findViewById(R.id.add_more_layout).setOnClickListener(this);
		mListView.addFooterView(mFooterView);
		// Hidden until the first successful page decides whether more remain.
		mFooterView.setVisibility(View.GONE);
	}

	public void requestData(){
		// Skips the request when the fragment is not attached, since createRequest needs the
		// activity.
		if(!isAdded() || getActivity() == null)
			return;
		int pageIndex = 1 + mCurrentPage;
		GetGuideListRequest request = GetGuideListRequest.createRequest(getActivity(),gameId,pageIndex,PAGE_SIZE, this);
        request.sendRequest();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtract the header rows so the position indexes the adapter; footer taps fall outside
		// the range and are ignored.
		position = position - mListView.getHeaderViewsCount();
		if(position >= 0 && position < mAdapter.getCount()){
			if (NetworkState.UNAVAILABLE==BrivoViaApplication.getInstance().getNetworkState()) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.network_unavailable_toast), Toast.LENGTH_SHORT).show();
			} else {
				GuideModel guide = mAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putLong("guideid", guide.getId());
				PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_GUIDE_DETAIL, bundle);
				BrivoViaApplication.getInstance().addStat("btn_guide", "gamedetail",String.valueOf(gameId),String.valueOf(guide.getId()));
			}
		}
	}
	@Override
	public void refreshData() {
		mCurrentPage = -1 ;
		requestData();
	}

	@Override
	public void onResponseSuccess(Object response, Object tag, boolean cache) {
		if(getActivity() == null)
			return;
		if(tag instanceof GetGuideListRequest){
			// The counter advances before the checks below, so even a null or empty response
			// counts as a loaded page.
			++mCurrentPage;
			GetGuideListRequest request = (GetGuideListRequest) tag;
			mFooterView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
			mFooterView.findViewById(R.id.add_more_layout).setVisibility(View.VISIBLE);
			// If the server's pageCount equals the pages loaded, for example 3 of 3, the footer is
			// removed; otherwise it is made visible.
			if(request.pageCount ==mCurrentPage){
				hasLoadAll = true;
				mListView.removeFooterView(mFooterView);
			}else{
				mFooterView.setVisibility(View.VISIBLE);
			}
			// A null or empty page ends paging and leaves the list unchanged.
			if(response == null ) {
				mListView.removeFooterView(mFooterView);
				hasLoadAll = true;
				return;
			}
			@SuppressWarnings("unchecked")
			List<GuideModel> list = (List<GuideModel>) response;
			if(list.size() == 0){
				mListView.removeFooterView(mFooterView);
				hasLoadAll = true;
				return;
			}
			// The counter is 0 here only after refreshData, so the list is replaced. Otherwise the
			// page is appended; the first load lands at 1 and starts a new list.
			if(mCurrentPage == 0){
				mData = list;
			}else{
				if(mData == null){
					mData = new ArrayList<GuideModel>();
				}
				mData.addAll(list);
			}
			mAdapter.setData(mData);
			mAdapter.notifyDataSetChanged();

			Util.setListViewHeightBasedOnChildren(mListView);
		}
	}
	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		if(getActivity() == null)
			return;
		// On failure the counter is unchanged, so tapping the restored button asks for the same
		// page again.
		mFooterView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		mFooterView.findViewById(R.id.add_more_layout).setVisibility(View.VISIBLE);
		LogUtils.d(error.getMessage());
	}

	private boolean hasLoadAll = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_more_layout:
				mFooterView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
				mFooterView.findViewById(R.id.add_more_layout).setVisibility(View.GONE);
				requestData();
				break;

			default:
				break;
		}
	}


}
