/*
 * Hosts three ChildRankFragment tabs (New, Top, Weekly) and fills them from one merged request
 * that returns all three app lists with their versions, plus a shared code and page. The callback
 * stores everything in fields and hands the set that matches the current child to it; switching
 * tabs hands over the data for the newly selected child. The fields outlive view destruction
 * because onDestroyView writes them into MainActivity's data cache under "rank"-prefixed keys, and
 * restoreData reads and removes them at the next onCreateView. isLoadData decides whether
 * onCreateView sends a new request or only feeds the current child from data already held.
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
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseTabFragment implements Api.OnGetRankMergeAppListCallback, View.OnClickListener {

    /**
     * Set true only by the merged-list callback or by a cached true flag; until then
     * loadCurrentChildData does nothing.
     */
    public boolean isLoadData;
    public final String TYPE_NEW = "New";
    public final String TYPE_TOP = "Top";
    public final String TYPE_WEEKLY = "Weekly";
    public List<App> newApplist = new ArrayList<App>();
    public List<App> topApplist = new ArrayList<App>();
    public List<App> weeklyApplist = new ArrayList<App>();
    public String newVer;
    public String topVer;
    public String weeklyVer;
    /**
     * code and page come from the single merged response and are passed unchanged to whichever tab
     * is filled.
     */
    public int code;
    public int page;
    private ActionBarController mActionBarController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_fragment_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // Runs only when no root view exists yet, before super.onCreateView builds the tab
            // views.
            check(1);
        }
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // Only when currentVersion is 17 is the top navigation bar shown and given an action bar;
        // otherwise it is hidden.
        if (GlobalVars.currentVersion == 17) {
            mRootView.findViewById(R.id.llTopNav).setVisibility(View.VISIBLE);
            initActionBar(mRootView);
        } else {
            mRootView.findViewById(R.id.llTopNav).setVisibility(View.GONE);
        }
        // Must run before the isLoadData test: a cached true flag counts as loaded, so no new
        // request is sent and the cached lists go straight to the current child.
        restoreData();
        if (!isLoadData) {
            loadData();
        } else {
            loadCurrentChildData();
        }
        return mRootView;
    }

    private void initActionBar(View mRootView) {
        mActionBarController = new ActionBarController(mRootView, R.id.llTopNav, this);
        mActionBarController.setHomeLogoVisible(View.GONE);
        mActionBarController.setBaseTitle(R.string.rank);
        mActionBarController.setActivity(getActivity());
    }

    @Override
    public void addChildFragment(int[] viewIds) {
        // The order of types matches viewIds, so viewIds[0] gets New, [1] Top and [2] Weekly;
        // viewIds needs at least three entries or indexing fails.
        String[] type = {TYPE_NEW, TYPE_TOP, TYPE_WEEKLY};
        for (int i = 0; i < type.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type[i]);
            BaseFragment fragment = new ChildRankFragment();
            fragment.setArguments(bundle);
            mFragmentArray.put(viewIds[i], fragment);
        }
    }

    private void loadData() {
        // A new Api is built for each request; the result comes back through onGetRankMergeAppList
        // on this fragment.
        Api mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
        mApi.setOnGetRankMergeAppListCallback(this);
        mApi.getRankMergeApplist(getActivity());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        if (getActivity() != null) {
            MainActivity activity;
            // When currentVersion is 17 the activity comes from the static
            // MainActivity.getMainActivity() rather than a cast of the host activity.
            if (GlobalVars.currentVersion == 17) {
                activity = MainActivity.getMainActivity();
            } else {
                activity = (MainActivity) getActivity();
            }
            // Example: checking radio_top gives tab "top", so currentTab becomes "rank.top" and is
            // logged with the previous lastTab before lastTab is updated; any other id leaves tab
            // empty and gives "rank.".
            String tab = "";
            if (checkedId == R.id.radio_new) {
                tab = "new";
            } else if (checkedId == R.id.radio_top) {
                tab = "top";
            } else if (checkedId == R.id.radio_weekly) {
                tab = "weekly";
            }
            activity.currentTab = "rank." + tab;
            BrivoViaApplication.getInstance().addStat("btn_tab", activity.currentTab, "", activity.lastTab);
            BrivoViaApplication.getInstance().addStat("btn_collection", "rank", "", tab);
            activity.lastTab = activity.currentTab;
            loadCurrentChildData();
        }
    }

    private void loadCurrentChildData() {
        // Feeds the current child only once data is loaded and that child is an added
        // ChildRankFragment. Its mType, compared with the TYPE_ constants, picks the list and
        // version; an unmatched type does nothing. It is called from the callback, tab changes and
        // onCreateView, so data reaches a child whichever of these happens last.
        if (isLoadData && mCurrentFragment != null && mCurrentFragment instanceof ChildRankFragment) {
            ChildRankFragment fragment = (ChildRankFragment) mCurrentFragment;
            if (fragment.isAdded()) {
                String type = fragment.mType;
                if (type.equals(TYPE_NEW)) {
                    fragment.loadFirstData(code, newApplist, page, newVer);
                } else if (type.equals(TYPE_TOP)) {
                    fragment.loadFirstData(code, topApplist, page, topVer);
                } else if (type.equals(TYPE_WEEKLY)) {
                    fragment.loadFirstData(code, weeklyApplist, page, weeklyVer);
                }
            }
        }
    }

    @Override
    public void refreshData() {
        LogUtils.i("refreshData");
        if (mCurrentFragment != null) {
            mCurrentFragment.refreshData();
        }
    }

    @Override
    public void onGetRankMergeAppList(int code, int page, List<App> newApplist, List<App> topApplist, List<App> weeklyApplist, String newVer, String topVer, String weeklyVer) {
        // The callback's list references are assigned directly and replace the earlier lists; the
        // flag is set first so the loadCurrentChildData call below goes through.
        isLoadData = true;
        this.newApplist = newApplist;
        this.topApplist = topApplist;
        this.weeklyApplist = weeklyApplist;
        this.newVer = newVer;
        this.topVer = topVer;
        this.weeklyVer = weeklyVer;
        this.code = code;
        this.page = page;

        loadCurrentChildData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //保存到内存 
        LogUtils.d("data: save to MainActivity cache");
        // The loaded flag is always cached; the lists are cached only after a load, and each list
        // is stored together with its version only when that list is non-null.
        MainActivity.getMainActivity().putDataCache("rankisLoadData", isLoadData);
        if (isLoadData) {
            if (newApplist != null) {
                MainActivity.getMainActivity().putDataCache("ranknewApplist", newApplist);
                MainActivity.getMainActivity().putDataCache("ranknewVer", newVer);
            }
            if (topApplist != null) {
                MainActivity.getMainActivity().putDataCache("ranktopApplist", topApplist);
                MainActivity.getMainActivity().putDataCache("ranktopVer", topVer);
            }
            if (weeklyApplist != null) {
                MainActivity.getMainActivity().putDataCache("rankweeklyApplist", weeklyApplist);
                MainActivity.getMainActivity().putDataCache("rankweeklyVer", weeklyVer);
            }
            MainActivity.getMainActivity().putDataCache("rankcode", code);
            MainActivity.getMainActivity().putDataCache("rankpage", page);
        }
    }


    public void restoreData() {
        try {
            //如果已经加载了数据，那么直接释放内存中的数据
            if (isLoadData) {
                MainActivity.getMainActivity().removeDataFromCache("rankisLoadData");
                MainActivity.getMainActivity().removeDataFromCache("ranknewApplist");
                MainActivity.getMainActivity().removeDataFromCache("ranktopApplist");
                MainActivity.getMainActivity().removeDataFromCache("rankweeklyApplist");
                MainActivity.getMainActivity().removeDataFromCache("ranknewVer");
                MainActivity.getMainActivity().removeDataFromCache("ranktopVer");
                MainActivity.getMainActivity().removeDataFromCache("rankweeklyVer");
                MainActivity.getMainActivity().removeDataFromCache("rankcode");
                MainActivity.getMainActivity().removeDataFromCache("rankpage");

                //从内存中取得数据
            } else {
                LogUtils.d("data: retore from MainActivity cache");
                // No cached flag means nothing was saved, and the fields stay as they are.
                // Otherwise each entry is read and then removed. A missing code or page entry
                // makes the Integer unboxing throw; the catch below logs it, and the fields
                // already assigned keep their values.
                Object isLoadDataObj = MainActivity.getMainActivity().getDataCache("rankisLoadData");
                if (isLoadDataObj != null) {
                    isLoadData = (Boolean) isLoadDataObj;
                    MainActivity.getMainActivity().removeDataFromCache("rankisLoadData");
                    if (isLoadData) {
                        Object newListObj = MainActivity.getMainActivity().getDataCache("ranknewApplist");
                        newApplist = (List<App>) newListObj;
                        MainActivity.getMainActivity().removeDataFromCache("ranknewApplist");
                        Object topListObj = MainActivity.getMainActivity().getDataCache("ranktopApplist");
                        topApplist = (List<App>) topListObj;
                        MainActivity.getMainActivity().removeDataFromCache("ranktopApplist");
                        Object weeklyListObj = MainActivity.getMainActivity().getDataCache("rankweeklyApplist");
                        weeklyApplist = (List<App>) weeklyListObj;
                        MainActivity.getMainActivity().removeDataFromCache("rankweeklyApplist");
                        Object newVerObj = MainActivity.getMainActivity().getDataCache("ranknewVer");
                        newVer = (String) newVerObj;
                        MainActivity.getMainActivity().removeDataFromCache("ranknewVer");
                        Object topVerObj = MainActivity.getMainActivity().getDataCache("ranktopVer");
                        topVer = (String) topVerObj;
                        MainActivity.getMainActivity().removeDataFromCache("ranktopVer");
                        Object weeklyVerObj = MainActivity.getMainActivity().getDataCache("rankweeklyVer");
                        weeklyVer = (String) weeklyVerObj;
                        MainActivity.getMainActivity().removeDataFromCache("rankweeklyVer");
                        Object codeObj = MainActivity.getMainActivity().getDataCache("rankcode");
                        code = (Integer) codeObj;
                        MainActivity.getMainActivity().removeDataFromCache("rankcode");
                        Object pageObj = MainActivity.getMainActivity().getDataCache("rankpage");
                        page = (Integer) pageObj;
                        MainActivity.getMainActivity().removeDataFromCache("rankpage");
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The action bar's left button behaves like the back key.
            case R.id.action_bar_left:
                onBackPressed();
                break;
        }
    }
}
