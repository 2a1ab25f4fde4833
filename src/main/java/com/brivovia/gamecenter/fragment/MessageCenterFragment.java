/*
 * Shows stored notifications in a two-page pager, one page for system messages and one for gift
 * messages, switched by two radio buttons. onCreateView inflates the view once and calls
 * loadPagedate. That method reads every notification through NotificationDAO and sorts the active
 * ones into two lists. It then builds MessageSystemFragment and MessageGiftFragment with those
 * lists and installs them in the pager. The page order flips under right-to-left layout, so
 * loadPagedate, onPageSelected and onClick must all use the same mapping: left-to-right puts
 * system at index 0 and gift at 1, and right-to-left reverses them.
 */
package com.brivovia.gamecenter.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.adapter.SimplePagerAdapter;
import com.brivovia.gamecenter.db.DBRecordFetcher;
import com.brivovia.gamecenter.db.NotificationDAO;
import com.brivovia.gamecenter.pojo.NotificationUrlInfo;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;

import java.util.ArrayList;

public class MessageCenterFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private BrivoViaViewPager mViewPager;
    private RadioButton sysMessageBtn,giftMessageBtn;
    private LinearLayout mContentLayout;
    private ProgressBar mProgressBar;

    /**
     * Pager pages in display order; filled once by loadPagedate's UI runnable and emptied in
     * onDestroy.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Filled by the fetch callback in loadPagedate, then handed to the child fragments under the
     * bundle key "list" as their data.
     */
    private ArrayList<NotificationsInfo> mSysNotifications = new ArrayList<NotificationsInfo>();
    private ArrayList<NotificationsInfo> mGiftNotifications = new ArrayList<NotificationsInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls, so setup and loading run only the first time; a
        // later call returns the same view without reloading data.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.message_center_page, container, false);
            ActionBarController controller = new ActionBarController(mRootView, R.id.action_bar, this);
            controller.setActivity(getActivity());
            controller.setBaseTitle(R.string.messages);
            // Views must be looked up before listeners are attached and before loadPagedate's
            // callback touches mProgressBar, mContentLayout and the pager.
            initView();
            initListener();
            loadPagedate();
        }
        return mRootView;
    }

    @Override
    public void refreshData() {

    }

    private void initListener() {
        mViewPager.setOnPageChangeListener(this);
        sysMessageBtn.setOnClickListener(this);
        giftMessageBtn.setOnClickListener(this);
    }
    private void initView(){
        mViewPager = (BrivoViaViewPager) mRootView.findViewById(R.id.message_center_view_pager);
        sysMessageBtn = (RadioButton)mRootView.findViewById(R.id.sysMessageBtn);
        giftMessageBtn = (RadioButton)mRootView.findViewById(R.id.giftMessageBtn);

        mContentLayout = (LinearLayout) mRootView.findViewById(R.id.llContent);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Keeps the radio buttons in step with the current page, using the same index mapping as
     * onClick, so swiping checks the matching tab.
     */
    @Override
    public void onPageSelected(int position) {
        // In right-to-left layouts the gift page comes first
        if (Util.isRTL()) {
            if (position == 0) {
                sysMessageBtn.setChecked(false);
                giftMessageBtn.setChecked(true);
            } else {
                sysMessageBtn.setChecked(true);
                giftMessageBtn.setChecked(false);
            }
        } else {
            if (position == 0) {
                sysMessageBtn.setChecked(true);
                giftMessageBtn.setChecked(false);
            } else {
                sysMessageBtn.setChecked(false);
                giftMessageBtn.setChecked(true);
            }
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Data is gathered inside a Runnable given to TaskExecutor.executeTask. The view changes are
     * made in a second Runnable given to TaskExecutor.runTaskOnUiThread, only after
     * loadNotificationsList has returned, so both lists are complete before any page is built.
     */
    private void loadPagedate(){
        final NotificationDAO notificationDAO = BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO();
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                notificationDAO.loadNotificationsList(new DBRecordFetcher() {
                    @Override
                    public void fetch(Cursor cursor) {
                        NotificationsInfo info=notificationDAO.getNotificationsInfoByCursor(cursor);
                        // Records with status 0 are dropped. A URL that has a '?' is kept only if
                        // parsing neither throws nor returns null and the host lacks "down". Then
                        // a host such as "ka.detail" goes to gifts and any other host to system. A
                        // URL with no '?' always goes to system.
                        if(info.status!=0) {
                            // URLs with parameters are sorted by host: "ka." goes to gifts, download links are skipped
                            if(info.url.contains("?")){

                                NotificationUrlInfo urlInfo = null;
                                try {
                                    urlInfo= NotificationUtil.parseNotificationUrl(info.url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (urlInfo != null) {
                                    if(!urlInfo.host.contains("down")) {
                                        if (urlInfo.host.contains("ka.")) {
                                            mGiftNotifications.add(info);
                                        } else {
                                            mSysNotifications.add(info);
                                        }
                                    }
                                }
                            } else {
                                mSysNotifications.add(info);
                            }
                        }
                    }
                });

                // When the fragment is no longer attached to an activity, nothing is posted and no
                // pages are built; the posted runnable checks once more when it runs.
                if(getActivity()!=null) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left while this waited on the UI thread.
                            if (getActivity() == null) {
                                return;
                            }
                            // Swaps the loading indicator for the content area once the data is
                            // ready.
                            mProgressBar.setVisibility(View.GONE);
                            mContentLayout.setVisibility(View.VISIBLE);
                            MessageGiftFragment giftFragment = new MessageGiftFragment();
                            Bundle giftBundle = new Bundle();
                            giftBundle.putParcelableArrayList("list", mGiftNotifications);
                            giftFragment.setBundleArguments(giftBundle);
                            MessageSystemFragment systemFragment = new MessageSystemFragment();
                            Bundle systemBundle = new Bundle();
                            systemBundle.putParcelableArrayList("list", mSysNotifications);
                            systemFragment.setBundleArguments(systemBundle);
                            // Insertion order decides page indices, which must match the mapping
                            // in onPageSelected and onClick.
                            if (Util.isRTL()) {
                                mFragments.add(giftFragment);
                                mFragments.add(systemFragment);
                            } else {
                                mFragments.add(systemFragment);
                                mFragments.add(giftFragment);
                            }
                            SimplePagerAdapter adapter = new SimplePagerAdapter(getChildFragmentManager(), mFragments);
                            mViewPager.setAdapter(adapter);
                            // Goes through onClick to move the pager to the system page for the
                            // current direction, giving a default selection.
                            sysMessageBtn.performClick();
                            // An "openTabId" extra on the launching intent overrides that default:
                            // the gift page when it equals the giftMessageBtn id, the system page
                            // for any other value, each by the current direction's mapping.
                            if(getActivity().getIntent()!=null && getActivity().getIntent().hasExtra("openTabId")){
                                if(R.id.giftMessageBtn == getActivity().getIntent().getIntExtra("openTabId",-1)){
                                    mViewPager.setCurrentItem(Util.isRTL() ? 0 : 1);
                                }else{
                                    mViewPager.setCurrentItem(Util.isRTL() ? 1 : 0);
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Drops the references to the child pages when this fragment is destroyed.
        mFragments.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tab buttons map to pages in opposite order under right-to-left; for example, in
        // right-to-left the gift button selects page 0 and the system button page 1.
        int id =v.getId();
        switch (id){
            case R.id.action_bar_left:
                onBackPressed();
                break;
            case R.id.sysMessageBtn:
                if (Util.isRTL()) {
                    mViewPager.setCurrentItem(1);
                } else {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.giftMessageBtn:
                if (Util.isRTL()) {
                    mViewPager.setCurrentItem(0);
                } else {
                    mViewPager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

}
