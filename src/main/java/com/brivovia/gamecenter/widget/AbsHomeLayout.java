/*
 * Tab host of the home page: takes the tab fragments (types 1-5) from a caching FragmentFactory and
 * swaps them into main_page's content container.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brivovia.community.R;
import com.brivovia.gamecenter.fragment.BaseFragment;
import com.brivovia.gamecenter.fragment.FragmentFactory;

public abstract class AbsHomeLayout extends FrameLayout {

    private FragmentFactory mFragmentFactory;
    private BaseFragment mCurrentFragment;

    public AbsHomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFragmentFactory = new FragmentFactory(context);
    }

    /** Shows the cached fragment of the given type with the given arguments and returns it. */
    public Fragment replaceFragment(int fragmentType, Bundle args) {
        BaseFragment fragment = mFragmentFactory.getFragment(fragmentType, true);
        fragment.setBundleArguments(args);
        if (fragment != mCurrentFragment) {
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContentContainer, fragment).commitAllowingStateLoss();
            mCurrentFragment = fragment;
        }
        return fragment;
    }

    public int getCurrentFragmentType() {
        return mCurrentFragment == null ? 0 : mCurrentFragment.getFragmentType();
    }
}
