/*
 * Host of a sub page: builds the fragment named by the "type" extra through FragmentFactory, gives
 * it the "args" extra and shows it in base_activity's container; back goes to the fragment first.
 */
package com.brivovia.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brivovia.community.R;
import com.brivovia.gamecenter.fragment.BaseFragment;
import com.brivovia.gamecenter.fragment.FragmentFactory;

public class BaseSubActivity extends NGBaseFragmentActivity {

    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra(INTENT_EXTRA_FRAGMENT_ARGS);
        int type = intent.getIntExtra(INTENT_EXTRA_FRAGMENT_TYPE, 0);
        // A featured detail intent's "type" extra is replaced by the tab name; its args keep the type.
        if (type == 0 && args != null) {
            type = args.getInt(INTENT_EXTRA_FRAGMENT_TYPE);
        }
        boolean useCache = intent.getBooleanExtra(INTENT_EXTRA_FRAGMENT_USE_CACHE, false);
        mFragment = new FragmentFactory(this).getFragment(type, useCache);
        mFragment.setBundleArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (mFragment == null || !mFragment.goBack()) {
            super.onBackPressed();
        }
    }
}
