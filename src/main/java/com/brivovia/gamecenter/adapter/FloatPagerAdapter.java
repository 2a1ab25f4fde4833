/*
 * Supplies the pages of a fragment pager. Each page's fragment is chosen from an array of tab ids
 * stored under "fragmentIds" in the bundle given to the constructor. Every fragment created
 * receives that same bundle as its arguments.
 */
package com.brivovia.gamecenter.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivovia.community.R;
import com.brivovia.gamecenter.fragment.sdk.FloatAccountFragment;
import com.brivovia.gamecenter.fragment.sdk.FloatDiscussFragment;
import com.brivovia.gamecenter.fragment.sdk.FloatGiftFragment;
import com.brivovia.gamecenter.fragment.sdk.FloatGuidesFragment;

public class FloatPagerAdapter extends FragmentStatePagerAdapter {

    private int mCount = 4;

    int[] fragmentIds;

    Bundle params;

    public FloatPagerAdapter(FragmentManager fm, int count, Bundle bundle) {
        super(fm);
        // The count is taken as given. It must not exceed the length of the fragmentIds array,
        // because getItem indexes that array by position.
        mCount = count;
        this.params = bundle;
        fragmentIds = bundle.getIntArray("fragmentIds");
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (fragmentIds[position]) {
            case R.id.float_view_btn_tab_0:
                fragment = FloatGiftFragment.newInstance();
                fragment.setArguments(params);
                break;

            case R.id.float_view_btn_tab_1:
                fragment = FloatDiscussFragment.newInstance();
                fragment.setArguments(params);
                break;

            case R.id.float_view_btn_tab_2:
                fragment = FloatGuidesFragment.newInstance();
                fragment.setArguments(params);
                break;

            case R.id.float_view_btn_tab_3:
                fragment = FloatAccountFragment.newInstance();
                fragment.setArguments(params);
                break;

            // An id that matches none of the four tabs yields no fragment.
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

}
