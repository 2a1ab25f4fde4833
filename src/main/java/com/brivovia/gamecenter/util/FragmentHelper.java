/*
 * Keyed tab switcher for child fragments: each registered OperationInfo is created on first show,
 * added to the container, and the others are hidden while it is shown.
 */
package com.brivovia.gamecenter.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

public class FragmentHelper {

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final SparseArray<OperationInfo> mItems = new SparseArray<OperationInfo>();

    public FragmentHelper(FragmentManager fm, int containerId) {
        mFragmentManager = fm;
        mContainerId = containerId;
    }

    public void addFragmentItem(OperationInfo info) {
        mItems.put(info.key, info);
    }

    /** The registered item with the same key, or null. */
    public OperationInfo getFragmentItem(OperationInfo info) {
        return mItems.get(info.key);
    }

    /**
     * Shows the fragment registered under key and hides the others; returns it, or null if no
     * item has that key. allowStateLoss commits even after the host saved its state.
     */
    public Fragment show(int key, boolean allowStateLoss) {
        OperationInfo target = mItems.get(key);
        if (target == null) {
            return null;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mItems.size(); i++) {
            OperationInfo info = mItems.valueAt(i);
            if (info != target && info.fragment != null) {
                ft.hide(info.fragment);
            }
        }
        if (target.fragment == null) {
            target.fragment = Fragment.instantiate(target.context, target.fragmentClass.getName(), target.args);
            ft.add(mContainerId, target.fragment);
        } else {
            ft.show(target.fragment);
        }
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        return target.fragment;
    }

    /** One tab: its key, its fragment class and the arguments the fragment is created with. */
    public static class OperationInfo {
        private final Context context;
        private final int key;
        private final Class<?> fragmentClass;
        private final Bundle args;
        private Fragment fragment;

        public OperationInfo(Context context, int key, Class<?> fragmentClass) {
            this(context, key, fragmentClass, null);
        }

        public OperationInfo(Context context, int key, Class<?> fragmentClass, Bundle args) {
            this.context = context;
            this.key = key;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }
}
