/*
 * Base of every page fragment: keeps the root view across view re-creation, the host's arguments,
 * the fragment type code, the loading / no-network views and the back and home hooks.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;

public class BaseFragment extends Fragment {

    protected View mRootView;
    protected BrivoViaApplication mApp;
    protected LayoutInflater mLayoutInflater;
    protected ViewGroup mContainer;

    /** Stats names of the page and its tabs, and where the page was opened from. */
    public String currentPage = "";
    public String currentTab = "";
    public String lastTab = "";
    public String from;

    private Bundle mBundleArguments;
    private int mFragmentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = BrivoViaApplication.getInstance();
        registerMessagePump();
    }

    /**
     * Builds the root view once through createView (and wires its no-network view), then hands the
     * same view back on every later call, taken off the parent it had before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContainer = container;
        if (mRootView == null) {
            createView(inflater, savedInstanceState);
            initNoNetworkView(mRootView);
        }
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    /** Subclasses that do not override onCreateView build mRootView here. */
    public void createView(LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        unRegisterMessagePump();
        super.onDestroy();
    }

    protected void registerMessagePump() {
    }

    protected void unRegisterMessagePump() {
    }

    /** Arguments given by the host; falls back to getArguments(), then to an empty Bundle. */
    public Bundle getBundleArguments() {
        if (mBundleArguments != null) {
            return mBundleArguments;
        }
        Bundle args = getArguments();
        return args != null ? args : new Bundle();
    }

    /** Works on cached fragments too, where setArguments would throw. */
    public void setBundleArguments(Bundle args) {
        mBundleArguments = args;
    }

    public void setFragmentType(int fragmentType) {
        mFragmentType = fragmentType;
    }

    public int getFragmentType() {
        return mFragmentType;
    }

    protected void setLoadingViewVisible(int visibility) {
        setViewVisible(R.id.loading_view, visibility);
    }

    protected void setNoNetworkVisible(int visibility) {
        setViewVisible(R.id.no_network_layout, visibility);
    }

    private void setViewVisible(int id, int visibility) {
        if (mRootView == null) {
            return;
        }
        View v = mRootView.findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /** Refresh reloads the page; setup opens the system's network settings. */
    protected void initNoNetworkView(View root) {
        if (root == null) {
            return;
        }
        View refresh = root.findViewById(R.id.no_network_refresh);
        if (refresh != null) {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNoNetworkVisible(View.GONE);
                    setLoadingViewVisible(View.VISIBLE);
                    refreshData();
                }
            });
        }
        View setup = root.findViewById(R.id.no_network_setup);
        if (setup != null) {
            setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
    }

    /** Leaves the page as the back key would, so the host asks goBack first. */
    public void onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Called by the host on back; true means the fragment consumed it. */
    public boolean goBack() {
        return false;
    }

    /** The current tab was tapped again. */
    public void onHomeClick() {
    }

    /** Reloads the page's data. */
    public void refreshData() {
    }
}
