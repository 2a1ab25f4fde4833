/*
 * Base for fragments whose content is a paged XListView with pull-to-refresh and load-more. The
 * root view is built once, in onCreateView, and reused; the footer loading row is inflated there,
 * but onLoadSuccess adds or removes it according to how many items came back. A load-more gesture
 * reaches onLoadMore, which after a short delay calls the subclass's onListViewLastItemVisible to
 * fetch the next page. Subclasses are expected to call getListData when a request starts and
 * onLoadSuccess when it ends, because mListView.isLoading and isFirstLoad drive the loading view
 * and the footer.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.widget.XListView;

import java.util.HashMap;

/**
 * the BaseFragment which use XListview
 * 
 */
public abstract class PullToRefreshListviewFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    /**
     * Stays true until the first onLoadSuccess, so getListData shows the full loading view only
     * for the first request.
     */
    protected boolean isFirstLoad = true;
    /**
     * view layout resId
     */
    protected int mLayoutId;
    protected XListView mListView;
    protected static final int PAGE_SIZE = 10;
    /**
     * current page
     */
    protected int mCurrentPage;
    protected String mVer;
    protected String mType = "";
    protected int mTotalCount;
    protected Api mApi;

    protected View mFooterView;

    /**
     * statistic request detail map, subclasses add their statistic attributes
     * to it, ex: mStatisticsMap("cat_id",String.valueOf(mCatId));
     */
    protected HashMap<String, String> mStatisticsMap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Api per fragment instance, built with the application's custom user agent, available
        // to subclasses from onCreate onward.
        mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only on the first call and kept in mRootView afterwards; a
        // subclass can pick another layout by setting a nonzero mLayoutId before this runs.
        if (mRootView == null) {
            if (mLayoutId == 0) {
                mLayoutId = R.layout.pull_listview_layout;
            }
            mRootView = inflater.inflate(mLayoutId, container, false);
            initNoNetworkView(mRootView);
            mListView = (XListView) mRootView.findViewById(R.id.pull_listview);
            // Inflated with the list as parent only for layout params and not attached here;
            // onLoadSuccess decides whether it is shown.
            mFooterView = inflater.inflate(R.layout.app_list_loading_view_horizontal, mListView, false);
            mListView.setOnItemClickListener(this);
            mListView.setXListViewListener(this);

            // overScrollNever where supported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            // When offline at creation, the loading view is replaced by the no-network view rather
            // than shown alongside it.
            if (BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
                setLoadingViewVisible(View.GONE);
                setNoNetworkVisible(View.VISIBLE);
            } else {
                setLoadingViewVisible(View.VISIBLE);
            }
        }
        // If a load was still in progress when the view was torn down, isLoading is still true, so
        // the request is started again for the reused view.
        if (mListView.isLoading) {
            onLoadMore();
        }
        return mRootView;
    }

    @Override
    public void onHomeClick() {
        super.onHomeClick();
        mListView.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLoadMore() {
        // start load
        TaskExecutor.scheduleTaskOnUiThread(200, new Runnable() {
            @Override
            public void run() {
                onListViewLastItemVisible();
            }
        });
    }

    /**
     * 加载成功后的回调，后续操作
     * 
     * @param listSize 返回的结果数量
     */
    protected void onLoadSuccess(int listSize) {
        isFirstLoad = false;
        mListView.isLoading = false;
        mListView.stopRefresh();
        setLoadingViewVisible(View.GONE);
        // Zero results remove the footer; a positive count adds it only when no footer is present,
        // so it is never added twice; a negative count leaves the footer as it is.
        if (listSize == 0) {
            mListView.removeFooterView(mFooterView);
        } else if (listSize > 0) {
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooterView);
            }
        }
    }

    /**
     * called when the last list item is visible and more data should be loaded
     */
    abstract public void onListViewLastItemVisible();

    /**
     * marks the list as loading and shows the loading view on first load
     */
    public void getListData() {
        mListView.isLoading = true;
        if (isFirstLoad) {
            setLoadingViewVisible(View.VISIBLE);
        }
    }

    /**
     * refresh the page
     */
    public void refreshPage(boolean showLoadingView) {
        // Resets paging to the first page with an empty version before marking the list as
        // loading.
        mCurrentPage = 0;
        mVer = "";
        getListData();
        if (showLoadingView) {
            setLoadingViewVisible(View.VISIBLE);
        }
    }

}
