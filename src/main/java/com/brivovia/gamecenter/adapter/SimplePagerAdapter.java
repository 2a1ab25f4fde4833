/*
 * Pager adapter over a fixed list of fragments; setFragments swaps in a new list and rebuilds
 * the pages.
 */
package com.brivovia.gamecenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SimplePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> mFragments;

    public SimplePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /** Every page is rebuilt after setFragments. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
