/*
 * Hosts two child tabs, "Hot" and "All", each a ChildFeaturedFragment, and fills both from a
 * single merged network request. onCreateView first takes back any data an earlier onDestroyView
 * left in the MainActivity cache. It then either starts the request through loadFirstData or, if
 * data is already held, hands it straight to the visible child. The Api callback onGetFeaturedList
 * splits the one returned list into hotList and allList at hotLength and stores the versions, code
 * and page. loadCurrentChildData is the one place that pushes the matching list to the current
 * child, and it does nothing until isLoadData is true; tab switches call it too, so each child is
 * fed when it becomes current.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.brivovia.community.R;
import com.brivovia.gamecenter.MainActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.Featured;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选
 */
public class FeaturedFragment extends BaseTabFragment implements Api.OnGetFeaturedListCallback {

    /**
     * Type keys that go into each child's "type" argument and are compared with the child's mType
     * in loadCurrentChildData; the match is exact and case-sensitive.
     */
    public final String                 TYPE_HOT = "Hot";
    public final String                 TYPE_ALL = "All";

    /**
     * hotList holds the first hotLength entries of the merged response and allList holds the rest;
     * both become null after a response with no list, and the nulls are passed on to the child as
     * they are.
     */
    public List<Featured>                hotList  = new ArrayList<Featured>();
    public List<Featured>                allList  = new ArrayList<Featured>();

    /**
     * True once any response has arrived, even a failed one, or once it is restored from the
     * cache; it gates loadCurrentChildData and decides between a new request and reuse in
     * onCreateView.
     */
    boolean                            isLoadData;
    protected Api                      mApi;
    public String                             hotVer;
    public String                             allVer;
    /**
     * code and page are copied from the last response and passed unchanged to the child along with
     * its list.
     */
    public int                         code;
    public int                         page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.featured_fragment_view);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // check(1) runs only on the first pass, while no root view exists yet.
        if (mRootView == null) {
            check(1);
        }
        mRootView =super.onCreateView(inflater, container, savedInstanceState);
        // 从本地获取数据
        restoreData();
        // 显示从网络加载数据
        if(!isLoadData){
            loadFirstData();
        }else{
            loadCurrentChildData();
        }
        return mRootView;
    }

    private void loadFirstData() {
        // A new Api is built and this fragment is registered as its listener before the request is
        // sent, so the reply reaches onGetFeaturedList.
        mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
        mApi.registerOnGetFeaturedListCallback(this);
        // One call fetches both parts together; the callback separates them using hotLength.
        mApi.getMergeFeaturedList(getActivity(), 0, "merge", "", 10);
    }
   
    @Override
    public void addChildFragment(int[] viewIds) {
        // Children are created in the order Hot then All and keyed by viewIds[0] and viewIds[1],
        // so viewIds needs at least two entries in the same order as the radio buttons.
        String[] types = {TYPE_HOT, TYPE_ALL};
        for (int i = 0; i < types.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("type", types[i]);
            BaseFragment fragment = new ChildFeaturedFragment();
            fragment.setArguments(bundle);
            mFragmentArray.put(viewIds[i], fragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        // This cast requires a MainActivity host. A checkedId other than radio_hot or radio_all
        // leaves currentTab unchanged, so the stat repeats the previous tab.
        MainActivity main = (MainActivity) getActivity();
        //设置tab的值，用于统计
        if (checkedId == R.id.radio_hot) {
            main.currentTab = "featured.hot";
        }else if(checkedId == R.id.radio_all){
            main.currentTab = "featured.all";
        }
        // The stat is logged before lastTab is overwritten, so it records both the new tab and the
        // tab just left.
        BrivoViaApplication.getInstance().addStat("btn_tab", main.currentTab, "", main.lastTab);
        main.lastTab = main.currentTab;
        
        // Feeds the stored list to whichever child is now current, so a newly shown tab gets data
        // without a new request.
        loadCurrentChildData();
    }

    @Override
    public void refreshData() {
        LogUtils.i("refreshData");
        if (mCurrentFragment != null) {
            // A refresh reaches only the current child; no new merged request is made here.
            mCurrentFragment.refreshData();
        }
    }

    @Override
    public void onGetFeaturedList(int code, List<Featured> list, int page, int totalCount, String ver, int hotLength, String hotVer, String allVer) {
        // The flag is set first so that the loadCurrentChildData call at the end is not skipped.
        isLoadData = true;
        this.page = page;
        this.code = code;
        if (list == null) {
            LogUtils.v("unable to get the feature data");
            // With no list there is no hot/all split, so both versions take the general ver.
            this.hotList = null;
            this.allList = null;
            this.hotVer = ver;
            this.allVer = ver;
        } else {
            LogUtils.v("get the feature data");
            // Lists are cleared before they are refilled, so a repeated response replaces the
            // entries instead of appending to them.
            hotList.clear();
            allList.clear();
            // i carries over between the two loops. Example: 25 entries with hotLength 5 put
            // indices 0–4 in hotList and 5–24 in allList. hotLength must not exceed list.size(),
            // or list.get throws.
            int i = 0;
            for (; i < hotLength; i++) {
                hotList.add(list.get(i));
            }
            for (; i < list.size(); i++) {
                allList.add(list.get(i));
            }
            this.hotVer = hotVer;
            this.allVer = allVer;
        }
        loadCurrentChildData();
    }

    private void loadCurrentChildData() {
         if(isLoadData && mCurrentFragment != null
            && (mCurrentFragment instanceof ChildFeaturedFragment)){

            ChildFeaturedFragment child = (ChildFeaturedFragment) mCurrentFragment;
            // Only an attached child is fed. A type other than Hot or All is ignored, and mType
            // must be non-null or equals throws.
            if (child.isAdded()) {
                    String type = child.mType;
                    if (type.equals(TYPE_HOT)) {
                    child.loadFirstData(code, hotList, page, hotVer);
                    }else if (type.equals(TYPE_ALL)) {
                    child.loadFirstData(code, allList, page, allVer);
                    }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mApi != null) {
            // Unregistering and dropping mApi stops later responses from calling back into this
            // destroyed fragment.
            mApi.unregisterOnGetFeaturedListCallbacks(this);
            mApi.setNullable(null);
            mApi = null;
        }
    }
    /**
     * 将已加载的数据保存到MainActivity缓存
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("data: save to MainActivity cache");
        // isLoadData is always stored. The other values are stored only when data was loaded, and
        // each list/version pair only when that list is non-null; restoreData reads these exact
        // keys, so the two must stay in sync.
        MainActivity.getMainActivity().putDataCache("feature" + "isLoadData", isLoadData);
        if (isLoadData) {
            if(hotList != null){
                MainActivity.getMainActivity().putDataCache("feature" + "hotList", hotList);
                MainActivity.getMainActivity().putDataCache("feature" + "hotVer", hotVer);
            }
           if(allList != null){
                MainActivity.getMainActivity().putDataCache("feature" + "allList", allList);
                MainActivity.getMainActivity().putDataCache("feature" + "allVer", allVer);
            }
            MainActivity.getMainActivity().putDataCache("feature" + "code", code);
            MainActivity.getMainActivity().putDataCache("feature" + "page", page);
        }
    }
    
    public void restoreData() {
        try {
            // This instance already holds data (its view was rebuilt while it lived), so the
            // cached copies are not needed and are only removed.
            if (isLoadData) {
                MainActivity.getMainActivity().removeDataFromCache("feature" + "isLoadData");
                MainActivity.getMainActivity().removeDataFromCache("feature" + "hotList");
                MainActivity.getMainActivity().removeDataFromCache("feature" + "allList");
                MainActivity.getMainActivity().removeDataFromCache("feature" + "hotVer");
                MainActivity.getMainActivity().removeDataFromCache("feature" + "allVer");
                MainActivity.getMainActivity().removeDataFromCache("feature" + "code");
                MainActivity.getMainActivity().removeDataFromCache("feature" + "page");
            } else {
                LogUtils.d("data: retore from MainActivity cache");
                // Each value is read and then removed, so a cached set is used only once.
                Object obj = MainActivity.getMainActivity().getDataCache("feature" + "isLoadData");
                if (obj != null) {
                    isLoadData = (Boolean) obj;
                    MainActivity.getMainActivity().removeDataFromCache("feature" + "isLoadData");
                    if (isLoadData) {
                        obj = MainActivity.getMainActivity().getDataCache("feature" + "hotList");
                        hotList = (List<Featured>) obj;
                        MainActivity.getMainActivity().removeDataFromCache("feature" + "hotList");
                        obj = MainActivity.getMainActivity().getDataCache("feature" + "allList");
                        allList = (List<Featured>) obj;
                        MainActivity.getMainActivity().removeDataFromCache("feature" + "allList");
                        obj = MainActivity.getMainActivity().getDataCache("feature" + "hotVer");
                        hotVer = (String) obj;
                        MainActivity.getMainActivity().removeDataFromCache("feature" + "hotVer");
                        obj = MainActivity.getMainActivity().getDataCache("feature" + "allVer");
                        allVer = (String) obj;
                        MainActivity.getMainActivity().removeDataFromCache("feature" + "allVer");
                        obj = MainActivity.getMainActivity().getDataCache("feature" + "code");
                        // A missing code or page entry is null and throws on unboxing; the catch
                        // then leaves the fields partly restored and the later keys still in the
                        // cache.
                        code = (Integer) obj;
                        MainActivity.getMainActivity().removeDataFromCache("feature" + "code");
                        obj = MainActivity.getMainActivity().getDataCache("feature" + "page");
                        page = (Integer) obj;
                        MainActivity.getMainActivity().removeDataFromCache("feature" + "page");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
