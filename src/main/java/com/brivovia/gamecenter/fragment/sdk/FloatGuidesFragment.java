/*
 * Shows a game's guides in two views that swap inside one root layout: a paged guide list and a
 * detail view for one guide. requestData and requestContentData send network requests with this
 * fragment as the callback. onResponseSuccess tells the replies apart by their tag, then either
 * adds pages to mData or loads HTML into the WebView. Any failure shows a retry view, and clicking
 * it re-sends whichever kind of request was last started. The back button and the list footer
 * return to the list or open more guides through a dialog whose choice is remembered in
 * preferences.
 */
package com.brivovia.gamecenter.fragment.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.FloatGuideListAdapter;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.BaseFragment;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.requests.GetGuideDetailRequest;
import com.brivovia.gamecenter.requests.GetGuideListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.FloatViewAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FloatGuidesFragment extends BaseFragment implements ResponseCallbackListener,AdapterView.OnItemClickListener,View.OnClickListener{

	private ListView mListView;

	private FloatGuideListAdapter mAdapter;

	private ProgressBar mProgressBar;

	/**
	 * Guides loaded so far across all pages; kept on the fragment so a rebuilt list can be
	 * refilled without a new request.
	 */
	private List<GuideModel> mData;

	private long gameId;

	/**
	 * Count of pages received so far; the next request asks for mCurrentPage + 1, and the counter
	 * only advances when a list reply arrives.
	 */
	private int mCurrentPage = 0;

	private final int PAGE_SIZE=5;
	
	private View mFooterView;
	
	private View mNoConnectionView;
	
	private View mGuideListView;
	
	private View mGuideContentView;
	
	private TextView tvTitle, tvAuthor, tvTime;
	
	private WebView wvContent;
	
	/**
	 * Guide shown in the detail view, kept so the retry view can request its content again.
	 */
	private long mCurrentGuideId;
	
	/**
	 * True while the last request sent was for guide content, false for a list page; onClick uses
	 * it to pick what to retry.
	 */
	private boolean isRequestContent = false;
	
	public static FloatGuidesFragment newInstance() {
		FloatGuidesFragment fragment = new FloatGuidesFragment();
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameId =getArguments().getInt("gameid");
		LogUtils.d("gameId:"+gameId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An existing root view is returned as it is, so the stubs and list set up earlier are not
		// built a second time.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.float_guide_page, null,false);
			tvTitle = (TextView) mRootView.findViewById(R.id.tvTitle);
			tvTitle.getPaint().setFakeBoldText(true); 
			mProgressBar = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
			initListView();
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initListView(){
		tvTitle.setText(getResources().getString(R.string.guides));
		tvTitle.setTextSize(15);
		// The list stub is inflated only once; on later calls, such as returning from a guide, the
		// existing list is only shown again.
		if(mGuideListView ==null){
			mGuideListView = ((ViewStub) mRootView.findViewById(R.id.guide_view_list)).inflate();
			mListView = (ListView) mRootView.findViewById(R.id.guide_list);
			initFooter();
			mListView.setOnItemClickListener(this);
			mAdapter = new FloatGuideListAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			// With no cached data the first page is fetched; otherwise the kept guides are bound
			// straight to the new adapter.
			if(mData ==null){
				requestData();
			}else{
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
			}
		}
		if(mGuideListView !=null){
			// Going back hides the detail view and its back button so that only the list stays
			// visible.
			if(mGuideContentView !=null){
				mRootView.findViewById(R.id.ivBack).setVisibility(View.GONE);
				mGuideContentView.setVisibility(View.GONE);
			}
			mGuideListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Swaps to the detail view, fills the header from the list item at once, then fetches the full
	 * body; a null guide leaves the screen unchanged.
	 */
	private void initContentView(GuideModel guide){
		if(guide !=null){
			if(mGuideContentView == null){
				mGuideContentView = ((ViewStub) mRootView.findViewById(R.id.guide_view_content)).inflate();
				mRootView.findViewById(R.id.ivBack).setOnClickListener(this);
				tvAuthor = (TextView) mRootView.findViewById(R.id.tvGuideAuthor);
				tvTime = (TextView) mRootView.findViewById(R.id.tvGuideTime);
				wvContent = (WebView) mRootView.findViewById(R.id.wvContent);
			}
			if(mGuideContentView !=null){
				if(mGuideListView !=null){
					mGuideListView.setVisibility(View.GONE);
				}
				mGuideContentView.setVisibility(View.VISIBLE);
				mRootView.findViewById(R.id.ivBack).setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(guide.getTitle())){
					tvTitle.setText(guide.getTitle());
					// The title shrinks to 12 when it wraps past one line and stays at 15
					// otherwise; the check runs as a Runnable given to TaskExecutor, not inline
					// after setText.
					TaskExecutor.runTaskOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(tvTitle.getLineCount()>1){
								tvTitle.setTextSize(12);
							}else{
								tvTitle.setTextSize(15);
							}
						}
					});
				}
				if(!TextUtils.isEmpty(guide.getAuthor())){
					tvAuthor.setText(guide.getAuthor());
				}
				if(!TextUtils.isEmpty(guide.getCreateTime())){
					tvTime.setText(guide.getCreateTime());
				}
				// Blanks the WebView first so the previous guide's body does not show while the
				// new one loads.
				wvContent.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
				mCurrentGuideId = guide.getId();
				requestContentData(mCurrentGuideId);
			}
		}
	}
	
	private void initFooter(){
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_load_more,null);
		mFooterView.findViewById(R.id.add_more_layout).setOnClickListener(this);
		mListView.addFooterView(mFooterView);
		// The footer stays hidden until the first list reply shows that more pages exist.
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Hides whichever content view is present; the retry view is inflated on first use and reused
	 * after that.
	 */
	private void showNoConnectionView(){
		if(mNoConnectionView ==null){
			mNoConnectionView= ((ViewStub) mRootView.findViewById(R.id.noConnectionView)).inflate();
			mNoConnectionView.setOnClickListener(this);
		}
		if(mGuideListView !=null){
			mGuideListView.setVisibility(View.GONE);
		}
		if(mGuideContentView !=null){
			mGuideContentView.setVisibility(View.GONE);
		}
		mNoConnectionView.setVisibility(View.VISIBLE);
	}
	
	public void requestData(){
		// Skipped when the fragment is detached, because the request needs an Activity context.
		if(!isAdded() || getActivity() ==null){
			return;
		}
		isRequestContent = false;
		setLoadingViewVisible(View.VISIBLE);
		int page = mCurrentPage+1;
		GetGuideListRequest request = GetGuideListRequest.createRequest(getActivity(), gameId, page, PAGE_SIZE, this);
		request.sendRequest();

	}
	
	private void requestContentData(long guideId){
		if(!isAdded() || getActivity() ==null){
			return;
		}
		isRequestContent = true;
		setLoadingViewVisible(View.VISIBLE);
		GetGuideDetailRequest request = GetGuideDetailRequest.createRequest(getActivity(), guideId, this);
		request.sendRequest();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header rows, so they are shifted to adapter positions; the
		// footer row falls beyond getCount and is ignored.
		position = position-mListView.getHeaderViewsCount();
		if(position <0 || position >=mAdapter.getCount()){
			return;
		}
		if (BrivoViaApplication.getInstance().getNetworkState() ==  NetworkState.UNAVAILABLE) {
			Toast.makeText(getActivity(), getResources().getString(R.string.network_unavailable_toast), Toast.LENGTH_SHORT).show();
			return;
		} 
		GuideModel guide = mAdapter.getItem(position);
		initContentView(guide);

	}

	@Override
	public void refreshData() {
		// Reset to -1 so requestData asks for page 0 and the reply raises the counter to 0, which
		// replaces mData instead of appending to it.
		mCurrentPage = -1;
		requestData();
	}


	@Override
	public void onResponseSuccess(Object response, Object tag , boolean cache) {
		if(!isAdded() || getActivity() ==null){
			return ;
		}
		setLoadingViewVisible(View.GONE);
		if (tag instanceof GetGuideListRequest) {
			// Example: with mCurrentPage at 0, page 1 is requested, and on its reply the counter
			// becomes 1.
			mCurrentPage++;
			GetGuideListRequest request = (GetGuideListRequest) tag;
			mFooterView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
			mFooterView.findViewById(R.id.add_more_layout).setVisibility(View.VISIBLE);
			// When the reply's pageCount equals the pages received (for example 3 of 3), the
			// footer is removed because no page is left to load.
			if(request.pageCount == mCurrentPage){
				mListView.removeFooterView(mFooterView);
			}else{
				mFooterView.setVisibility(View.VISIBLE);
			}
			if (response ==null) {
				mListView.removeFooterView(mFooterView);
			} else {
				@SuppressWarnings("unchecked")
                List<GuideModel> list = (List<GuideModel>) response;
				if(list.size() ==0){
					mListView.removeFooterView(mFooterView);
				}else{
					//init guide list
					if(mCurrentPage ==0){
						// Only a refresh reaches page 0; a normal first load has mCurrentPage at
						// 1, so it appends to a new list.
						mData = list;
					}else{
						if (mData == null) {
							mData = new ArrayList<GuideModel>();
						}
						mData.addAll(list);
					}
					mAdapter.setData(mData);
					mAdapter.notifyDataSetChanged();
				}
			}
		}else if(tag instanceof GetGuideDetailRequest){
			// A detail reply that arrives after the detail view was never built is dropped.
			if(response ==null || mGuideContentView ==null){
				return;
			}
			GuideModel mGuide = (GuideModel) response;
			//refresh data
			if(!TextUtils.isEmpty(mGuide.getContent())){
				wvContent.loadDataWithBaseURL("", mGuide.getContent(), "text/html", "UTF-8", "");
			}
		}
	
		
	}
	

	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		// Unlike the success path, this only checks for an Activity; both list and detail failures
		// end on the retry view.
		if(getActivity()==null){
			return;
		}
		setLoadingViewVisible(View.GONE);
		mFooterView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		mFooterView.findViewById(R.id.add_more_layout).setVisibility(View.VISIBLE);
		showNoConnectionView();
		LogUtils.d(error.getMessage());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			setLoadingViewVisible(View.GONE);
			initListView();
			break;
		case R.id.noConnectionView:
			mNoConnectionView.setVisibility(View.GONE);
			// Retries the request that failed: the current guide's content or the next list page.
			if(isRequestContent){
				mGuideContentView.setVisibility(View.VISIBLE);
				requestContentData(mCurrentGuideId);
			}else{
				mGuideListView.setVisibility(View.VISIBLE);
				requestData();
			}
			break;
		case R.id.add_more_layout:
			guideMoreOperator();
			break;
		}
	}
	
	private void guideMoreOperator(){
		// Once the user has ticked the dialog checkbox, later clicks open the game's detail guide
		// tab directly without asking.
		if(Prefs.getSharedPreferences().getBoolean(GUIDE_MORE_PREF,false)){
			Util.openAppDetails(getActivity(), (int) gameId, null, null, R.id.tabGuide);
			return;
		}
		DialogUtil.showFloatDialog(getActivity(),new FloatViewAlertDialog.ItemClickListener() {
			@Override
			public void onItemClick(View view, boolean isCheck) {
				// Only a ticked box is saved, so an unticked choice brings the dialog back next
				// time.
				if(isCheck){
					Prefs.putObj(GUIDE_MORE_PREF, isCheck);
				}
				if(view.getId() == FloatViewAlertDialog.OPEN){
					Util.openAppDetails(getActivity(), (int) gameId, null, null, R.id.tabGuide);
				}
		}
		}, getResources().getString(R.string.float_dialog_guide_more_tips));
	}
	/**
	 * Preference key for the remembered "don't ask again" choice in guideMoreOperator.
	 */
	public String GUIDE_MORE_PREF ="float_view_guide_more_pref";
}
