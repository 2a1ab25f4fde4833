/*
 * Hosts several child fragments in one container and shows one at a time, according to which
 * button of a RadioGroup is checked. A subclass calls setContentView in onCreate and may call
 * check to choose the starting tab. onCreateView then inflates the layout once, gives each radio
 * child a key, and asks addChildFragment to fill mFragmentArray under those keys. It then adds
 * every child to the container and shows only the current one. Later checks arrive through
 * onCheckedChanged, which swaps the visible child with hide/show transactions; mRootView and
 * isFragmentLoaded outlive view recreation, so the children are built only once per instance.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.brivovia.community.R;
import com.brivovia.gamecenter.util.LogUtils;

import java.lang.reflect.Field;

public abstract class BaseTabFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    protected RadioGroup mRadioGroup;
    /**
     * Layout resource recorded by setContentView; onCreateView requires it to be positive.
     */
    protected int mLayoutViewId;
    /**
     * Index among the radio children of the tab shown first; stays 0 unless check is called.
     */
    private int mDefaultPosition;
    public BaseFragment mCurrentFragment;
    /**
     * Key of the tab currently shown; onCheckedChanged compares incoming ids against it to skip
     * repeats.
     */
    private int mCurrentId;
    /**
     * Keys of the radio children in child order; entry i is the key under which the fragment for
     * tab i is stored in mFragmentArray.
     */
    private int[] viewIds;
    /**
     * Guards addChildFragment so the child fragments are created only once, even when onCreateView
     * runs again for the same instance.
     */
    private boolean isFragmentLoaded = false;
    public SparseArray<BaseFragment> mFragmentArray = new SparseArray<BaseFragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setContentView(int layoutViewId) {
        mLayoutViewId = layoutViewId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fails fast when setContentView was not called before the view is created.
        if (mLayoutViewId <= 0) {
            throw new IllegalStateException("content layout is empty");
        }
        // 如果为同一个tabfragment，不需要再重复加载View
        if (mRootView == null) {
            mRootView = inflater.inflate(mLayoutViewId, container, false);

            mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.tab_controller);
            mRadioGroup.setOnCheckedChangeListener(this);

            // Each radio child gets a key: its view id, or its child index when it has no id. The
            // index is also stored as the view's tag.
            viewIds = new int[mRadioGroup.getChildCount()];
            int id = 0;
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                if (mRadioGroup.getChildAt(i).getId() == 0) {
                    id = i;
                } else {
                    id = mRadioGroup.getChildAt(i).getId();
                }
                mRadioGroup.findViewById(id).setTag(i);
                viewIds[i] = id;
            }
            // Starting key; mDefaultPosition must be smaller than the number of radio children.
            mCurrentId = viewIds[mDefaultPosition];
        }

        if (!isFragmentLoaded) {
            addChildFragment(viewIds);
            isFragmentLoaded = true;
        }
        // Runs on every view creation, so children not yet added get added and only the current
        // one is visible.
        loadFragment();
        // check may fire onCheckedChanged, but mCurrentId already equals this id, so no switch
        // happens there; the explicit switchFragment call does it instead.
        mRadioGroup.check(mCurrentId);
        switchFragment(mCurrentId);
        return mRootView;
    }

    /**
     * 加载所有子fragment，只显示当前选中的fragment
     */
    protected void loadFragment() {
        // One transaction both adds missing children to fragment_container and sets their
        // visibility; tab changes stay off the back stack, and commitAllowingStateLoss lets it
        // commit even after state has been saved.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction().disallowAddToBackStack();
        BaseFragment fragment;
        // Relies on the subclass having stored a fragment under each of the first size() keys in
        // viewIds.
        for (int i = 0; i < mFragmentArray.size(); i++) {
            fragment = mFragmentArray.get(viewIds[i]);

            if (!fragment.isAdded()) {
                trans.add(R.id.fragment_container, fragment);
            }

            if (viewIds[i] == mCurrentId) {
                trans.show(fragment);
                mCurrentFragment = fragment;
            } else {
                trans.hide(fragment);
            }
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Subclasses create one child per key in ids and put it into mFragmentArray under that key.
     */
    public abstract void addChildFragment(int[] ids);

    /**
     * Has effect only before the first onCreateView, because mCurrentId is derived from it only
     * when the root view is inflated.
     */
    public void check(int position) {
        mDefaultPosition = position;
    }

    /**
     * 根据选中的tab改变显示的fragment
     * 
     * @param tabId
     */
    private void switchFragment(int tabId) {
        // A key with no fragment leaves the visible child and mCurrentFragment unchanged, and the
        // transaction is committed empty.
        Fragment newfragment = mFragmentArray.get(tabId);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().disallowAddToBackStack();
        if (newfragment != null) {
            LogUtils.d("fragment type:" + tabId + "  tabid:" + mDefaultPosition);
            if (mCurrentFragment != null) {
                // Hiding the previous child before showing the new one keeps a single child
                // visible.
                ft.hide(mCurrentFragment);
            }
            ft.show(newfragment);
        }
        ft.commitAllowingStateLoss();
        if (newfragment != null) {
            mCurrentFragment = (BaseFragment) newfragment;
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 通过反射将mChildFragmentManager置空
        try {
            // Clears the support Fragment's private child fragment manager field by reflection; if
            // that field is not found, the exception is rethrown unchecked.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onHomeClick() {
        // Forwards the home click to whichever tab is currently shown.
        if (mCurrentFragment != null) {
            mCurrentFragment.onHomeClick();
        }
    }

    // --------------fragment tab change
    // listener-------------------------------------------------------------
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores a check of the tab already shown, including the one triggered by the check call
        // in onCreateView.
        if (mCurrentId != checkedId) {
            mCurrentId = checkedId;
            switchFragment(checkedId);
        }
    }
}
