/*
 * Tab host for a page inside a pager: the tabbed content is built lazily, the first time the
 * fragment becomes visible to the user, not when its view is created. onCreateView inflates a
 * shell with a loading layout and a ViewStub pointed at the subclass layout. The first
 * setUserVisibleHint(true) runs setupViews, which inflates the stub, keys the radio children, lets
 * the subclass register children through addChildFragment, shows the default tab through
 * mFragmentHelper and hides the loading layout. Later tab changes go through onCheckedChanged to
 * the same helper.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.brivovia.community.R;
import com.brivovia.gamecenter.util.FragmentHelper;

import java.lang.reflect.Field;

public abstract class BaseTabFragmentInViewPager extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Layout inflated into the ViewStub; setContentView must set it before onCreateView.
     */
    protected int mContentViewId;
    private int mDefaultPosition;
    private ViewStub mViewStub;
    private LinearLayout mLoadingLayout;

    /**
     * Created in onCreate from the child fragment manager; it places children into
     * fragment_container and switches between them by key.
     */
    protected FragmentHelper mFragmentHelper;

    public BaseFragment mCurrentFragment;

    /**
     * Set once setupViews has inflated the stub; a ViewStub can be inflated only once, so later
     * visibility hints do nothing.
     */
    private boolean init;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentHelper = new FragmentHelper(getChildFragmentManager(), R.id.fragment_container);
    }

    public void setContentView(int contentViewId) {
        mContentViewId = contentViewId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentViewId <= 0) {
            throw new IllegalStateException("content layout is empty");
        }

        View root = inflater.inflate(R.layout.base_tab_viewpager_view, container, false);
        mViewStub = (ViewStub) root.findViewById(R.id.rlContent);

        if (mViewStub == null) {
            throw new IllegalStateException("ViewStub inflate error");
        }
        // Only records the layout here; inflation waits until the page is first shown.
        mViewStub.setLayoutResource(mContentViewId);
        mLoadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout);
        return root;
    }

    private void setupViews() {
        if (!init) {
            // The inflated content root must be a LinearLayout that contains tab_controller.
            LinearLayout content = (LinearLayout) mViewStub.inflate();
            RadioGroup mRadioGroup = (RadioGroup) content.findViewById(R.id.tab_controller);
            mRadioGroup.setOnCheckedChangeListener(this);
            // Keys follow the same rule as in BaseTabFragment: the radio child's id, or its index
            // when it has none.
            int[] ids = new int[mRadioGroup.getChildCount()];
            int id = 0;
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                if (mRadioGroup.getChildAt(i).getId() == 0) {
                    id = i;
                } else {
                    id = mRadioGroup.getChildAt(i).getId();
                }
                mRadioGroup.findViewById(id).setTag(i);
                ids[i] = id;
            }
            addChildFragment(ids);
            // Shows the tab at mDefaultPosition, so check must be called before the page is first
            // shown.
            switchFragment(ids[mDefaultPosition]);
            // The loading layout stays visible until the content is built.
            mLoadingLayout.setVisibility(View.GONE);
            init = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println(isVisibleToUser);
        if (isVisibleToUser) {
            // Setup is attempted on every visible hint; init makes all but the first a no-op.
            setupViews();
        }
    }

    public abstract void addChildFragment(int[] ids);

    public void check(int position) {
        mDefaultPosition = position;
    }

    private void switchFragment(int tabId) {
        // A null result from the helper leaves mCurrentFragment as it was.
        Fragment newfragment = mFragmentHelper.show(tabId, true);
        if (newfragment != null) {
            mCurrentFragment = (BaseFragment) newfragment;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射将mChildFragmentManager置空
        try {
            // The same reflective reset of the child fragment manager as in BaseTabFragment, done
            // here on detach instead of on destroy.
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
        // Unlike BaseTabFragment, there is no same-tab check; every check event reaches the
        // helper.
        switchFragment(checkedId);
    }
}
