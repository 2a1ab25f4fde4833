/*
 * Shows paged search results for the keyword held by the parent SearchFragment. The first load
 * requests a page from onCreateView, and later pages are requested when the last list item becomes
 * visible. Every response arrives in onGetSearchList, which fills the adapter, updates the header
 * count or no-result panel, and records mCurrentPage, mTotalCount and mVer for the next request.
 * resetSearchList restarts the search from page 1 when called from outside. mApi is created and
 * registered in onCreate and released in onDestroy.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.SimpleAppListAdapter;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.brivovia.gamecenter.widget.SimpleAppListItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * search result 搜索结果,第一次启动时请求数据
 */
public class SearchResultFragment extends PullToRefreshListviewFragment implements
		Api.OnGetSearchListCallback {
	private SimpleAppListAdapter mAdapter;
	/**
	 * The last non-empty keyword sent to the server; the header and the statistics read it.
	 */
	private String mKeyWord;
	private ProgressBar mProgressBar;
	private LinearLayout search_result_show_view;
	private int mCatId;
	/**
	 * One-shot flag: set by resetSearchList and cleared once onGetSearchList has sent the result
	 * statistic.
	 */
	private boolean shouldStat = false;
	private SearchHeaderView headerView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Api and its callback registration exist before onCreateView sends the first request.
		mApi = new Api(getActivity(),
			BrivoViaApplication.getInstance().getCustomUA());
		mApi.registerOnGetSearchListCallback(this);
		mLayoutId = R.layout.search_fragment;
		mStatisticsMap.put("primary", "search");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		// Setup runs only while the inherited isFirstLoad flag is set, so the header, adapter and
		// scroll listener are attached once per load.
		if (isFirstLoad) {
			mProgressBar = (ProgressBar) mRootView
					.findViewById(R.id.progress_bar);
			// Sent as the type argument of every search request.
			mType = "top";
			headerView = new SearchHeaderView(getActivity());
			headerView.setOrientation(LinearLayout.VERTICAL);
			// The header occupies list position 0, so onItemClick subtracts getHeaderViewsCount
			// before indexing the adapter.
			mListView.addHeaderView(headerView);
			mAdapter = new SimpleAppListAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			mListView.setPullRefreshEnable(false);
			if(getParentFragment() != null) {
				// With no parent fragment mKeyWord keeps its previous value, possibly null.
				mKeyWord = ((SearchFragment)getParentFragment()).getKeyWord();
			}
			mStatisticsMap.put("secondary", mKeyWord);
			mAdapter.setStatisticsMap(mStatisticsMap);
			getSearchList(mVer, mKeyWord, mCatId);
			mListView
					.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Only the start of a finger-driven scroll hides the keyboard; flings
							// and idle states leave it alone.
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
								Util.hideKeyboard(getActivity());
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
			search_result_show_view = (LinearLayout) mRootView.findViewById(R.id.search_result_show_view);
		}
		return mRootView;
	}
   
	@Override
	public void onListViewLastItemVisible() {
		// Asks for the page after mCurrentPage with the same ver, keyword and category.
		getSearchList(mVer, mKeyWord, mCatId);
	}

	/**
	 * Requests page mCurrentPage + 1 with a page size of 10. mCurrentPage advances only when a
	 * response arrives, so two calls before a reply ask for the same page. An empty keyword keeps
	 * the previous mKeyWord, but catId always replaces mCatId.
	 */
	private void getSearchList(String ver, String keyWord, int catId) {
		// Does nothing once onDestroy has nulled mApi or the fragment is detached.
		if (mApi != null && isAdded() && getActivity() != null) {
			int page = mCurrentPage + 1;
			mApi.getSearchList(getActivity(), page, mType, ver,
					10, keyWord, catId);
			if(!TextUtils.isEmpty(keyWord)) {
				mKeyWord = keyWord;
				mStatisticsMap.put("secondary", mKeyWord);
			}
			mCatId = catId;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bitmaps and animations of the item views still attached to the list.
		int count = mListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mListView.getChildAt(i);
			if (view instanceof SimpleAppListItemView) {
				SimpleAppListItemView simpleAppListItemView = (SimpleAppListItemView) view;
				simpleAppListItemView.cleanBitmap();
				simpleAppListItemView.clearAnimation();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mApi != null) {
			// Unregistering stops late responses from calling back into this destroyed fragment.
			mApi.unregisterOnGetSearchListCallbacks(SearchResultFragment.this);
			mApi.setNullable(null);
			mApi = null;
		}
	}

    @Override
    public void onGetSearchList(int code, boolean hasData,
                                List<App> list, int page, int totalCount, String ver) {
        if (getActivity() == null) {
            return;
        }
        // The base class gets the item count even when code is non-zero; a null list counts as 0.
        onLoadSuccess(list == null ? 0 : list.size());
        search_result_show_view.setVisibility(View.VISIBLE);
        if(BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
        	setNoNetworkVisible(View.VISIBLE);
        }
        // Only code 0 updates the header, adapter and paging state; the progress bar stays visible
        // otherwise.
        if (code == 0) {

            if (list == null) {
                return;
            }
            // After a reset, one statistic is recorded with isDefault 1 when the parent's input
            // type is 0, else 0.
            if(!TextUtils.isEmpty(mKeyWord) && shouldStat) {
            	int isDefault = 0;
            	if(((SearchFragment)getParentFragment()).getInputType() == 0) {
            		isDefault = 1;
            	}
            	BrivoViaApplication.getInstance().addStat("00_search_show_reuslt`"+ isDefault +"``"+mKeyWord);
            	shouldStat = false;
            }
            
            if (hasData) {
            	headerView.setResult(totalCount);
            } else {
            	headerView.setNoresult();
            }
            Map<String, Object> map = new HashMap<String,Object>();
            map.put("keyword", mKeyWord);
            mAdapter.setMap(map);
            mAdapter.setAppList(list, page);
            // A first page scrolls back to the top so a new search does not open at the old scroll
            // offset.
            if (page == 1) {
                mListView.setSelection(0);
            }
            mProgressBar.setVisibility(View.GONE);
            mCurrentPage = page;
            mTotalCount = totalCount;
            // An empty ver keeps the previous mVer for later page requests.
            if (TextUtils.isEmpty(ver) == false) {
            	mVer = ver;
            }
            // A short first page pulls page 2 at once, because mCurrentPage is now 1. For example,
            // 7 items on page 1 trigger a request for page 2. This only happens for page 1, so at
            // most one extra request follows automatically.
            if (page == 1 && list.size() < 10) {
            	getSearchList(mVer, mKeyWord, mCatId);
            }
        }
    }
    
    /**
     * Has no effect until onCreateView has found the progress bar. It resets mCurrentPage to 0 so
     * the request asks for page 1, hides the results until the reply arrives, and sends an empty
     * ver.
     */
    public void resetSearchList(String keyWord, int catId) {
    	if(mProgressBar != null) {
    		mProgressBar.setVisibility(View.VISIBLE);
    		mCurrentPage = 0;
    		search_result_show_view.setVisibility(View.GONE);
            getSearchList("", keyWord, catId);
            shouldStat = true;
    	}
    }
    
    @Override
	public void getListData() {
		super.getListData();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        
        // A tap on the header gives -1 and is ignored by the range check below.
        position = position - mListView.getHeaderViewsCount();
        
        if(position < 0 || position >= mAdapter.getCount()) {
			return;
		}
        
        App app = mAdapter.getItem(position);
        int gameId = app.getGameId();
        
        // The shared statistics map carries the clicked game id to the details page and to the
        // click statistic.
        mStatisticsMap.put("value", String.valueOf(gameId));
        Util.openAppDetails(getActivity(), gameId, mStatisticsMap, "");
        BrivoViaApplication.getInstance().addStat("btn_click", mStatisticsMap);
    }

	/**
	 * Left empty because pull-to-refresh is disabled in onCreateView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void refreshData() {
	      refreshPage(true);
	}
	
	/**
	 * Header above the results: a title line and a panel that is shown only when nothing matched.
	 */
	private class SearchHeaderView extends LinearLayout {
		private PanelHeaderView search_result_title;
		private LinearLayout search_noresult_view;
		private TextView search_result;

	    public SearchHeaderView(Context context) {
	        this(context, null);
	    }

	    public SearchHeaderView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.search_header_view, this, true);
	        search_result_title = (PanelHeaderView) findViewById(R.id.search_result_title);
	        search_noresult_view = (LinearLayout) findViewById(R.id.search_noresult_view);
	        search_result = (TextView) findViewById(R.id.search_result);
	    }
	    
	    /**
	     * Retitles the header with the hot-games string and builds "sorry," plus the keyword in
	     * dark red, then a space and the no-result text. The colour span covers the whole keyword.
	     */
	    public void setNoresult() {
	    	search_result_title.setTitle(getContext().getString(R.string.hot_game));
	    	search_noresult_view.setVisibility(View.VISIBLE);
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(getContext().getString(R.string.sorry))
			.append(",");
			SpannableString ss = new SpannableString(mKeyWord);
			ss.setSpan(new ForegroundColorSpan(getContext().getResources()
				.getColor(R.color.dark_red)), 0, mKeyWord.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(ss);
			sb.append(" ").append(getContext().getText(
				R.string.search_no_result));
			search_result.setText(sb);
	    }

	    /**
	     * The count is prepended to the results string, e.g. 25 gives "25" followed by that text.
	     */
	    public void setResult(int total) {
	    	search_result_title.setTitle(total + getContext().getString(R.string.results));
	    	search_noresult_view.setVisibility(View.GONE);
	    }
	}
}
