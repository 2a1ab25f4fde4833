/*
 * Base fragment activity that keeps one DialogFactory, created on demand, and shows dialog
 * fragments and the exit prompt through it. The lifecycle overrides only call super, while onClick
 * and init are empty for subclasses to fill in.
 */
package com.brivovia.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivovia.gamecenter.fragment.DialogFactory;
import com.brivovia.gamecenter.util.Util;

public class NGBaseFragmentActivity extends BaseFragmentActivity implements OnClickListener {

    public static final String INTENT_EXTRA_FRAGMENT_ARGS = "args";
    public static final String INTENT_EXTRA_FRAGMENT_TYPE = "type";
    public static final String INTENT_EXTRA_FRAGMENT_USE_CACHE = "useCache";

    public String currentPage = "";
    public String currentTab = "";
    public String lastTab = "";
    
    private DialogFactory mDialogFactory;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void init() {

    }
    
    /**
     * Created on the first call and reused after that, so every dialog from this activity shares
     * one factory.
     */
    public DialogFactory getDialogFactory() {
        if( mDialogFactory == null ) {
            mDialogFactory = new DialogFactory();
        }
        return mDialogFactory;
    }
    
    /**
     * A null fragment is ignored; otherwise it is shown in a new support transaction under the tag
     * "dialog".
     */
    public void showDialogFragment(DialogFragment diagFragment) {
        if( diagFragment == null ) {
            return;
        }
        FragmentTransaction fragAction = getSupportFragmentManager().beginTransaction();
        diagFragment.show(fragAction, "dialog");
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	/**
	 * When the package named in PkgName is installed, offers to uninstall it instead of asking to
	 * exit.
	 */
	public void askExit() {
	    String PkgName = "com.brivovia.booster";
	    if (Util.isAppInstalled(getApplicationContext(), PkgName)) {
	        getDialogFactory().showUninstallOldCientDlg(this, PkgName);
	    } else {
	        getDialogFactory().showExitMessageBox(this);
	    }
	}

    @Override
    public void onClick(View v) {
    }


}
