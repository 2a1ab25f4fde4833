/*
 * Shows game categories in a grid and opens either a featured list or a category detail when one
 * is tapped. The data comes from the list that MainActivity caches under "category" when this view
 * was last destroyed. When that cache is empty, it comes instead from an Api request whose answer
 * arrives in onGetCategory. onDestroyView puts the adapter's list back into that cache,
 * restoreData takes it out again and always removes the entry, and onSaveInstanceState also writes
 * the list into the bundle. Each cell shows a title, three text lines, an image and a title
 * background chosen in turn from mColors.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.community.R;
import com.brivovia.gamecenter.MainActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.list.ViewHolderCreator;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.Category;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class CategoryFragment2 extends BaseFragment implements Api.OnGetCategoryCallback {
    /**
     * A click URL whose path starts with this opens a featured detail; any other path opens a
     * category detail.
     */
    private static final String PREFIX_FEATURED_GAME = "featured-games";

    /**
     * Key for both the MainActivity cache and the saved-state bundle, and the page name in click
     * statistics.
     */
    private static final String FRAGMENT_NAME = "category";

    private GridView mGridView;

    private Api mApi;

    /**
     * Title backgrounds, used one per grid position in turn.
     */
    private int[] mColors = new int[] { R.drawable.category_shape1, R.drawable.category_shape2, R.drawable.category_shape3,
            R.drawable.category_shape4, R.drawable.category_shape5, R.drawable.category_shape6, R.drawable.category_shape7,
            R.drawable.category_shape8, R.drawable.category_shape9, R.drawable.category_shape10, R.drawable.category_shape11 };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
        mApi.registerOnGetCategoryCallback(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once per instance; later calls reuse mRootView, so the loading view
        // is forced visible only the first time.
        if (mRootView == null) {

            mRootView = inflater.inflate(R.layout.category_item, container, false);

            mGridView = (GridView) mRootView.findViewById(R.id.gvCategory);
            initNoNetworkView(mRootView);
            setLoadingViewVisible(View.VISIBLE);
        }

        // 初始化监听器和适配器
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Ignores positions outside the adapter's current data.
                if (position >= 0 && position < mAdapter.getCount()) {
                    Category category = mAdapter.getItem(position);
                    if (category != null) {
                        String clickUrl = category.getClickUrl();
                        if (!TextUtils.isEmpty(clickUrl)) {
                            try {
                                String replaceUrl = clickUrl.replace("http://", "");
                                String type = replaceUrl.substring(replaceUrl.indexOf("/") + 1, replaceUrl.indexOf(".html?"));
                                BrivoViaApplication.getInstance().addStat("btn_collection", FRAGMENT_NAME, "", category.getTitle());
                                if (type.startsWith(PREFIX_FEATURED_GAME)) {
                                    HashMap<String, String> statisticsMap = new HashMap<String, String>();
                                    statisticsMap.put("primary", FRAGMENT_NAME);
                                    statisticsMap.put("secondary", category.getTitle());
                                    Util.openFeaturedDetail(getActivity(), category.getCateKey(), statisticsMap);
                                } else {
                                    Util.openCategoryDetail(getActivity(), category.getCateKey(), null);
                                }

                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.category_occur_error), Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Tries the MainActivity cache first; a network request is made only if nothing was
        // restored.
        restoreData();
        if (mAdapter.getCount() == 0) {
            getCategoryList();
        } else {
            setLoadingViewVisible(View.GONE);
        }

        return mRootView;
    }

    private void getCategoryList() {
        // No request is sent once the fragment has no activity.
        if (getActivity() != null) {
            mApi.getCategory(getActivity());
            // The grid stays hidden until onGetCategory receives data.
            mGridView.setVisibility(View.GONE);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();

        // Hands the current list to MainActivity, so a recreated view can show it without a new
        // request.
        if (mAdapter.getDataList() != null) {
            LogUtils.d("data: save to MainActivity cache");
            MainActivity mainActivity = MainActivity.getMainActivity();
            mainActivity.putDataCache(FRAGMENT_NAME, mAdapter.getDataList());
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback, so results that arrive after destruction no longer reach this
        // fragment.
        if (mApi != null) {
            mApi.unregisterOnGetCategoryCallback(this);
            mApi.setNullable(null);
            mApi = null;
        }
    }

    @Override
    public void refreshData() {
        getCategoryList();
    }

    private final ListViewDataAdapter<Category> mAdapter = new ListViewDataAdapter<Category>(new ViewHolderCreator<Category>() {
        @Override
        public ViewHolderBase<Category> createViewHolder() {
            return new ViewHolder();
        }
    });

    @Override
    public void onGetCategory(int resultCode, List<Category> cates) {
        // Result code 1 is ignored entirely. Code 0, or any other code with a non-null list,
        // replaces the adapter data; any other code with a null list shows the no-network view.
        if (resultCode != 1) {
            if (resultCode == 0 || cates != null) {
                mAdapter.getDataList().clear();
                mAdapter.getDataList().addAll(cates);
                mAdapter.notifyDataSetChanged();
                mGridView.setVisibility(View.VISIBLE);
                setLoadingViewVisible(View.GONE);
                setNoNetworkVisible(View.GONE);
            } else {
                setLoadingViewVisible(View.GONE);
                setNoNetworkVisible(View.VISIBLE);
            }
        }
    }

    private class ViewHolder extends ViewHolderBase<Category> {
        private TextView title;
        private TextView first;
        private TextView second;
        private TextView third;
        private RoundedImageView image;
        private RelativeLayout titleLayout;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.category_item_view, null);
            titleLayout = (RelativeLayout) view.findViewById(R.id.rlTitleLayout);
            image = (RoundedImageView) view.findViewById(R.id.ivCategoryContent);
            title = (TextView) view.findViewById(R.id.tvCategoryTitle);
            first = (TextView) view.findViewById(R.id.tvCategoryContentFirst);
            second = (TextView) view.findViewById(R.id.tvCategoryContentSecond);
            third = (TextView) view.findViewById(R.id.tvCategoryContentThird);
            return view;
        }

        @Override
        public void showData(int position, Category itemData) {
            title.setText(itemData.getTitle());
            first.setText(itemData.getFirst());
            second.setText(itemData.getSecond());
            third.setText(itemData.getThird());
            VolleyImageLoaderUtil.getInstance().loadForBitmapForListView(image, itemData.getImageUrl(), R.drawable.app_icon_default);
            // The modulo wraps positions onto the eleven backgrounds; for example, position 11
            // uses category_shape1 and position 13 uses category_shape3.
            titleLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(mColors[position % mColors.length]));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            // Categories are written as Parcelables; the class loader is set so the bundle can
            // rebuild them.
            outState.setClassLoader(Category.class.getClassLoader());
            outState.putParcelableArrayList(FRAGMENT_NAME, mAdapter.getDataList());
        }
    }

    public void restoreData() {
        // Pulls from the cache only when the adapter is empty; in both branches the cache entry is
        // removed, so a cached list is used at most once.
        if ((mAdapter.getDataList() == null || mAdapter.getDataList().size() <= 0)) {
            LogUtils.d("data: get from MainActivity cache");
            MainActivity mainActivity = MainActivity.getMainActivity();
            Object object = mainActivity.getDataCache(FRAGMENT_NAME);
            if (object != null) {
                // The cache holds a plain Object, which is taken to be the List<Category> that
                // onDestroyView stored.
                @SuppressWarnings("unchecked")
                List<Category> categoryList = (List<Category>) object;
                if (categoryList != null) {
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(categoryList);
                    mAdapter.notifyDataSetChanged();
                    mainActivity.removeDataFromCache(FRAGMENT_NAME);
                }
            }
        } else {
            MainActivity mainActivity = MainActivity.getMainActivity();
            mainActivity.removeDataFromCache(FRAGMENT_NAME);
        }
    }
}
