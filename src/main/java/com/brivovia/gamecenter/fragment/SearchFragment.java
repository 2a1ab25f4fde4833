/*
 * Drives the search screen. It holds a search box in the action bar, a panel of hot keywords and
 * history, a smart-tips window and a child SearchResultFragment inside a container. Typing sends
 * throttled tip requests through Api, and the callback fills the tips window. Submitting a query,
 * typed or taken from a tapped keyword, saves it to history, may log a stat and asks the result
 * fragment to reload with the keyword and category id. Each path sets the visibility of all four
 * areas itself. The paths share mInitKeyword, the getTipTime throttle and inputType.
 */
package com.brivovia.gamecenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.SearchHotkeys;
import com.brivovia.gamecenter.model.SearchSmarttips;
import com.brivovia.gamecenter.util.CheckUpgradeUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.SearchKeywordView;
import com.brivovia.gamecenter.widget.SearchTipWindow;
import com.brivovia.gamecenter.widget.SimpleSearchView;

import java.net.URLEncoder;

/**
 * 搜索fragment，ActionBar和内容区域
 * 搜索模块的主页
 */
public class SearchFragment extends BaseFragment implements
        View.OnClickListener, MessageCallback, SimpleSearchView.OnQueryTextListener,
        SearchKeywordView.KeywordViewClickListener {
    public static final String TAG = "SearchActivity";

    private String mInitKeyword;

    private SearchTipWindow smarttips_view;
    private SearchKeywordView keyword_view;
    private ProgressBar mProgressBar;
    private SearchResultFragment mSearchFragment;
    private Api mApi;
    private SearchHotkeys keywordObj;
    private SimpleSearchView mSearchView;
    private FrameLayout fragment_container;

    private String mVer;
    private int mCatId;

    /**
     * Cleared only during keywordClick, so setting the query text from code does not start a tip
     * request.
     */
    private boolean shouldGetTips = true;

    /**
     * Time of the last accepted tip or submit request, in milliseconds; 0 means none yet. Both
     * paths share it, so a submit within 500 ms of a tip request is dropped too.
     */
    private long getTipTime = 0;

    /**
     * Copied from the type passed to onQueryTextSubmit; only type 0 logs the search-keyword stat.
     */
    private int inputType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view, the Api and the result child are created once per instance; initData runs on
        // every view creation, so hot keywords and history are reloaded each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.search_layout, container, false);
            initView();
        }
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.action_bar_left:
                getActivity().finish();
                break;
        }
    }

    private void initView() {
        //actionbar
        ActionBarController actionBarController = new ActionBarController(mRootView, R.id.actionbar, this);
        actionBarController.showSearchActionBar();
        actionBarController.setActivity(getActivity());
        mSearchView = (SimpleSearchView) mRootView.findViewById(R.id.search_actionbar_layout);
        mSearchView.setQueryHint("Search");
        mSearchView.setOnQueryTextListener(this);

        keyword_view = (SearchKeywordView) mRootView.findViewById(R.id.keyword_view);
        keyword_view.setViewClickListener(this);
        smarttips_view = (SearchTipWindow) mRootView.findViewById(R.id.smarttips_view);
        smarttips_view.setListener(this);
        smarttips_view.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.search_progressbar);
        mProgressBar.setVisibility(View.GONE);

        fragment_container = (FrameLayout) mRootView.findViewById(R.id.fragment_container);
        fragment_container.setVisibility(View.GONE);

        mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
        // Tip responses arrive on mOnSearchTipsCallback, declared at the bottom.
        mApi.registerOnGetSearchTipsCallback(mOnSearchTipsCallback);

        //fragment

        mSearchFragment = new SearchResultFragment();
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, where commit would throw.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mSearchFragment).commitAllowingStateLoss();
    }

    @Override
    public void onReceiveMessage(Message message) {

        switch (message.type) {

            case CHECK_UPGRADE_RESULT:
                CheckUpgradeUtil.handlCheckUpgradeMessage((NGBaseFragmentActivity) getActivity(), message, this);
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        //获取搜索词
        keywordObj = (SearchHotkeys) Prefs.getObject(getActivity(), "pre_key_search_hotkeys" + GlobalVars.currentLanguage + GlobalVars.currentVersion);
        if (keywordObj != null) {
            keyword_view.initKeyword(keywordObj.getShowKeys());
            mSearchView.setQueryHint(keywordObj.getRandomHint());
        } else
            keyword_view.setVisibility(View.GONE);
        keyword_view.setHistoryList();
    }

    private void submitSearchTips(String query) {
        try {
            // The trimmed query is URL-encoded as UTF-8 before the request, so "a b" is sent as
            // "a+b". That encoded form is also what mInitKeyword holds afterwards.
            query = URLEncoder.encode(query.trim(), "utf-8");
            mInitKeyword = query;
            mApi.getSearchTips(query, mVer);
            keyword_view.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            fragment_container.setVisibility(View.GONE);
            smarttips_view.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void submitSearch(String query) {
        try {
            Prefs.putSearchHistory(getActivity(), query);
            keyword_view.setHistoryList();
            if (inputType == 0) {
                // Logged only when the submit came with input type 0.
                BrivoViaApplication.getInstance().addStat("btn_search_key``" + query + "`");
            }
            Util.hideKeyboard(getActivity());
            mInitKeyword = query;
            fragment_container.setVisibility(View.VISIBLE);
            smarttips_view.setVisibility(View.GONE);
            keyword_view.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            // The result list is reset only while the fragment is attached and the child is added;
            // otherwise only history and visibility change.
            if (getActivity() != null && mSearchFragment.isAdded())
                mSearchFragment.resetSearchList(getKeyWord(), getCatId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Util.hideKeyboard(getActivity());
        // The stat names the page as currentPage, with currentTab appended after a dot when it is
        // non-empty.
        String page = currentPage;
        if (!TextUtils.isEmpty(currentTab)) {
            page += "." + currentTab;
        }
        BrivoViaApplication.getInstance().addStat("btn_backforword", page, "", "");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onQueryTextSubmit(String query, int type) {
        keyword_view.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        inputType = type;
        if (TextUtils.getTrimmedLength(query) > 0) {
            long timeNow = System.currentTimeMillis();
            // Example: a submit at t=1000 ms goes through, one at t=1400 is dropped (400 ≤ 500),
            // and one at t=1600 goes through. Empty or whitespace-only queries never reach
            // submitSearch.
            if (getTipTime == 0 || timeNow - getTipTime > 500) {
                getTipTime = timeNow;
                submitSearch(query);
            }
        }
    }

    @Override
    public void onTextAfterTextChanged() {
        if (shouldGetTips) {
            String query = mSearchView.getQuery().toString();
            if (TextUtils.getTrimmedLength(query) > 0) {
                long timeNow = System.currentTimeMillis();
                if (getTipTime == 0 || timeNow - getTipTime > 500) {
                    getTipTime = timeNow;
                    submitSearchTips(query);
                }
            } else {
                smarttips_view.setVisibility(View.GONE);
                keyword_view.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                fragment_container.setVisibility(View.GONE);
            }
        }
    }

    public void showTipWindow(SearchSmarttips searchTips) {
        smarttips_view.setData(searchTips);
    }


    /**
     * Never returns null; a missing keyword becomes "" and is stored so.
     */
    public String getKeyWord() {
        if (mInitKeyword == null)
            mInitKeyword = "";

        return mInitKeyword;
    }

    public int getInputType() {
        return inputType;
    }

    public int getCatId() {
        return mCatId;
    }

    @Override
    public void refreshData() {
        // With no keyword the child reloads its own data. Otherwise the last keyword is searched
        // again.
        if (TextUtils.isEmpty(mInitKeyword) && mSearchFragment.isAdded()) {
            mSearchFragment.refreshData();
        } else {
            submitSearch(mInitKeyword);
        }
    }

    /**
     * 获取智能搜索结果回调
     */
    private Api.OnGetSearchTipsCallback mOnSearchTipsCallback = new Api.OnGetSearchTipsCallback() {
        @Override
        public void onGetSearchResult(int status, SearchSmarttips searchTips) {
            // Only a zero status with non-null tips updates the window and hides the progress bar;
            // other replies leave the screen as it is.
            if (status == 0 && searchTips != null) {
                showTipWindow(searchTips);
                mProgressBar.setVisibility(View.GONE);
                mSearchView.getSearchSrcText().requestFocus();
            }
        }
    };

    @Override
    public void keywordClick(String text) {
        // Tips are blocked while the tapped keyword is written into the box and restored right
        // after, so any text-change callback fired by setQuery sends no tip request.
        shouldGetTips = false;
        mSearchView.setQuery(text, true);
        shouldGetTips = true;
    }

}
