/*
 * Hosts a two-tab screen that swaps a download list and a second fragment into one container
 * through FragmentHelper, driven by taps on two tab views. onCreate builds the views and tabs,
 * then applies the launching intent, which picks the starting tab, a group to expand, and optional
 * link data that starts CheckPendingDownloadTaskService. One-shot flags keep statistics from being
 * recorded for tab clicks made by code rather than by the user. A battery receiver that runs once
 * feeds the animation controller, whose start and end callbacks hide and show the action bar, and
 * back navigation broadcasts and then finishes the activity.
 */
package com.brivovia.gamecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.DownloadFragment;
import com.brivovia.gamecenter.fragment.GameBoosterFragment;
import com.brivovia.gamecenter.fragment.MyGameFragment;
import com.brivovia.gamecenter.service.CheckPendingDownloadTaskService;
import com.brivovia.gamecenter.util.FragmentHelper;
import com.brivovia.gamecenter.util.GameBoosterUIController2;
import com.brivovia.gamecenter.util.Util;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppManagerActivity extends NGBaseFragmentActivity implements ViewPager.OnPageChangeListener,GameBoosterUIController2.OnAnimationListener{
	
    
    /**
     * Filled in setupViews with a DownloadFragment at index 0 and a GameBoosterFragment at index
     * 1; onNewIntent refreshes the DownloadFragment held by the fragment manager instead.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    
    /**
     * Group position from the "expand" extra, -1 when absent; handed to the download fragment on
     * new intents and returned by getExpandGroupPosition.
     */
    private int mExpandGroup = -1;
    
	/**
	 * When false, the next booster-tab click skips its statistics and then resets the flag to
	 * true, so only user taps are counted.
	 */
	private boolean isClickGameBooster = true;
	
	/**
	 * Same one-shot rule as isClickGameBooster, for the file-manager tab.
	 */
	private boolean isClickGameFileManager = true;
    
    private GameBoosterUIController2 mAnimationController;
    
    /**
     * Battery level from the battery broadcast, zero until the receiver has fired.
     */
    private int powerLevel = 0;
    
    /**
     * Index 0 is the file-manager tab and index 1 the second tab; the index matches the "tabx"
     * extra and the argument of updatePageState.
     */
    private RelativeLayout[] mTabs;
    
    private View mBadgeView;
    
    /**
     * Used as a suffix of the guide preference key, so the booster guide shows again after the
     * version code changes.
     */
    private int appVersionCode;
    private RelativeLayout mRootWindow;
    
    private ActionBarController mActionBarController;
    
    private FragmentHelper mFragmentHelper;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		currentPage = "gameceter";
		// lastTab starts as "fm", so the first tab statistic reports the file manager as the
		// previous tab.
		lastTab="fm";
		// Must run before handleIntent, which clicks mTabs, and before showBoosterGuide, which
		// adds to mRootWindow and reads appVersionCode.
		setupViews();
		
	
		handleIntent(getIntent());
		
		showBoosterGuide();
	}
	
    /**
     * When launched with "from_fastdownload", records the entrance instead of showing anything;
     * otherwise, except on JELLY_BEAN_MR1, overlays the guide view until its per-version
     * preference is set.
     */
    private void showBoosterGuide() {
    	boolean isFromWebFastdownload = false;
    	Intent intent = getIntent();
    	if(intent != null) {
    		isFromWebFastdownload = intent.getBooleanExtra("from_fastdownload",false);
    	}
    	
    	if(isFromWebFastdownload) {
    		// The visit statistic is sent only while the entrance is still "none", and
    		// setAppEntranceIfNone then marks it, so repeat launches do not count again.
    		if(BrivoViaApplication.getInstance().getAppEntrance().equals("none")){
	    		BrivoViaApplication.getInstance().addStat("btn_visit", "fastd", "",""); 
	    	}
    		BrivoViaApplication.getInstance().setAppEntranceIfNone("fastd");
    	}else {
    	
    	  if(GlobalVars.currentVersion != android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
    		final boolean firstShow = Prefs.getSharedPreferences().getBoolean("pref_key_booster_guide" + appVersionCode, false);
              if(!firstShow){
      			View guideView = LayoutInflater.from(this).inflate(R.layout.booster_guide_view, null);
      			// Taps on the overlay reach onClick, which dispatches on the view id.
      			guideView.setOnClickListener(this);
      			// Width and height of -1 are MATCH_PARENT, so the overlay covers the whole root
      			// window.
      			mRootWindow.addView(guideView, -1, -1);
              }   
    	  }
    	}

    }

	private void setupViews(){
		setContentView(R.layout.app_manager_activity);
		mActionBarController = new ActionBarController(this, R.id.action_bar,this);
		
		
		mRootWindow = (RelativeLayout) findViewById(R.id.root_window);
		
		
        mTabs = new RelativeLayout[2];
        
        mTabs[0] = (RelativeLayout) findViewById(R.id.file_manager);
        mTabs[0].setOnClickListener(this);
        
        
        mTabs[1] = (RelativeLayout) findViewById(R.id.game_booster);
        mTabs[1].setOnClickListener(this);
        
        mBadgeView = findViewById(R.id.badge_view);
        updateTab(false);
     
        // Read here because showBoosterGuide, called later from onCreate, builds its preference
        // key from it.
        appVersionCode = Util.getVersionCode(getApplicationContext());
        mFragments.add(new DownloadFragment());
        mFragments.add(new GameBoosterFragment());

        
        // Fragments are keyed by tab view ids, so switchFragment can pass the clicked view's id
        // straight through.
        mFragmentHelper = new FragmentHelper(getSupportFragmentManager(),R.id.fragment_container);
        mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(this, R.id.file_manager, DownloadFragment.class));
        
        
        // On JELLY_BEAN_MR1 the second tab shows MyGameFragment with a fixed title and no search
        // bar; elsewhere it is labelled as the booster and shows GameBoosterFragment.
        if(GlobalVars.currentVersion == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
        	mActionBarController.setBaseTitle(R.string.my_game_fragment_title);
        	mActionBarController.setSearchBarVisible(View.GONE);
        	mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(this, R.id.game_booster, MyGameFragment.class));
            
        }else{
        	((TextView)findViewById(R.id.game_booster_txt)).setText(R.string.game_booster);
        	mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(this, R.id.game_booster, GameBoosterFragment.class));
            
        }
        
        BrivoViaApplication.getInstance().getGameBoosterHelper().resetCheckedApp();
        
        mAnimationController = new GameBoosterUIController2(this);
        // On first setup powerLevel still holds its initial 0, so the receiver is registered here.
        if(powerLevel == 0){
        	startToGetBattery();
        }

        mAnimationController.setOnAnimationListener(this);       
        BrivoViaApplication.getInstance().getGameBoosterHelper().reloadContent();
        
	}
	
	
	
	/**
	 * Registration failures are logged rather than thrown, leaving powerLevel at 0.
	 */
	private void startToGetBattery(){
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(mBatteryReceiver, mFilter);
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    }
	}
	
	private void stopGettingBattery(){
		try {
			unregisterReceiver(mBatteryReceiver);
	    } catch(Exception ex) {
	    	ex.printStackTrace();
	    }
	}
	
	 /**
	  * Reads "level" (0 if missing) into powerLevel, passes it to the animation controller, then
	  * unregisters itself so only the first broadcast is used.
	  */
	 BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	         
	            if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
	                powerLevel = intent.getIntExtra("level", 0);
	                if(mAnimationController != null){
	                	mAnimationController.setPowerLevel( powerLevel);
	                }              
	            }	        
	            stopGettingBattery();
	        }
	    };
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleIntent(intent);
		
		// After reapplying the intent, the download fragment added to the fragment manager is
		// reloaded and told the new expand group.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments != null){
			for(Fragment fragment : fragments){
				if(fragment instanceof DownloadFragment && fragment.isAdded()){
					DownloadFragment downloadFragment = (DownloadFragment) fragment;
					downloadFragment.reloadContent();
					downloadFragment.setExpandPosition(mExpandGroup);
				}
			}
		}
		
	}

	/**
	 * With a null intent, selects the file-manager tab without a statistic; otherwise reads the
	 * tab, expand group and booster-start flag, then parses the data string for a game id.
	 */
	private void handleIntent(Intent intent){
		if(intent == null) {
			isClickGameFileManager = false;
			if(mTabs != null && mTabs.length > 0){
				mTabs[0].performClick();
			}
		}else {
			boolean comeFromGmeBooster = intent.getBooleanExtra("game_booster", false);
			if(comeFromGmeBooster) {
				BrivoViaApplication.getInstance().addStatOnlyAction("btn_boost_startup");
			}
			int tab = intent.getIntExtra("tabx", 0);
			mExpandGroup = intent.getIntExtra("expand", -1);
			
			// Only tabs 0 and 1 suppress statistics; for tabx=1, isClickGameBooster becomes false,
			// mTabs[1].performClick switches the fragment without a statistic, and onClick sets
			// the flag back to true.
			if(tab == 1) {
				isClickGameBooster = false;
			}else if(tab == 0) {
				isClickGameFileManager = false;
			}
			if(mTabs != null && mTabs.length>0){
				mTabs[tab].performClick();
			}
			String dataString = intent.getDataString();
			if (!TextUtils.isEmpty(dataString)) {
				String id = "";
				JSONObject gameInfo = null;
				try {
					// With "gf", the decoded text between the first "gf=" and the last "&id=" is
					// parsed as JSON; for "gf={"id":"12"}&id=34" the id is "12", falling back to
					// "34" only if the JSON has no id.
					if (dataString.contains("gf")) {
						dataString = URLDecoder.decode(dataString, "utf-8");
						String gameInfoStr = dataString.substring(
								dataString.indexOf("gf=") + 3, dataString
										.lastIndexOf("&id="));
						gameInfo = new JSONObject(gameInfoStr);
						if (gameInfo != null) {
							id = gameInfo.optString("id");
						}
						if (TextUtils.isEmpty(id)) {
							id = dataString.substring(dataString
									.lastIndexOf("id=") + 3, dataString
									.length());
						}
					} else {
						id = dataString.substring(dataString
								.lastIndexOf("id=") + 3, dataString.length());
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The service gets the parsed JSON when there is one, else a flag for whether the
				// data contains "9pk".
				if (!TextUtils.isEmpty(id)) {
					if (gameInfo != null) {
						CheckPendingDownloadTaskService.start(this, id, gameInfo);
					} else {
						CheckPendingDownloadTaskService.start(this, id, dataString
								.contains("9pk"));
					}
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
         // Only the fragment count is saved; the selected tab is not stored here.
         outState.putInt("tabsCount", mFragments.size());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
        try {

			if (id == R.id.game_booster) {

				switchFragment(id);
				updatePageState(1);

				if (isClickGameBooster) {
					BrivoViaApplication.getInstance().addStat("btn_boost","tab","","");
					currentTab="boost";
					// The "btn_tab" statistic sends the new tab and the previous one, so going
					// from fm to boost sends "boost" with "fm", then lastTab becomes "boost".
					BrivoViaApplication.getInstance().addStat("btn_tab",currentTab,"",lastTab);
					lastTab=currentTab;
				}
				isClickGameBooster = true;
			}
			else if(id == R.id.file_manager){
				if (isClickGameFileManager) {
					currentTab="fm";
					BrivoViaApplication.getInstance().addStat("btn_fm```");
					BrivoViaApplication.getInstance().addStat("btn_tab",currentTab,"",lastTab);
					lastTab=currentTab;

				}
				switchFragment(id);
				updatePageState(0);
				isClickGameFileManager = true;
			}
			else if(id == R.id.booster_guide){
				// Storing the flag under the versioned key stops the guide for this version;
				// clearing isClickGameBooster makes the following click open the booster tab
				// without a statistic.
				Prefs.putObj("pref_key_booster_guide" + appVersionCode, true);
				mRootWindow.removeView(v);
				isClickGameBooster = false;
				mTabs[1].performClick();
			}else if(id == R.id.action_bar_left){
				onBackPressed();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	public void updateTab(boolean isShow){
		if(isShow){
			mBadgeView.setVisibility(View.VISIBLE);
		}else{
			mBadgeView.setVisibility(View.GONE);
		}
	}
	
	

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Pager position is used directly as the tab index.
		updatePageState(position);
	}
	
	/**
	 * Selects only the tab at onSelected; the loop bound 2 matches mTabs, and a value outside 0 to
	 * 1 leaves both tabs unselected.
	 */
	public void updatePageState(int onSelected){
		for(int i = 0;i < 2;i++){
			if(i == onSelected){
				mTabs[i].setSelected(true);
			}else{
				mTabs[i].setSelected(false);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// onBackClick ends in finish() through sendBackBroadcast, so the later super call runs on
		// a finishing activity and its exceptions are only logged.
		onBackClick();
		try {
		  super.onBackPressed();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void onBackClick(){
		// Marks the animation controller as going back, then broadcasts with home set to false.
		mAnimationController.setBack(true);
		sendBackBroadcast(false);
	}
	
	public int getExpandGroupPosition(){
		return mExpandGroup;
	}

    public GameBoosterUIController2 getAnimationController() {
        return mAnimationController;
    }

    
    

	private void switchFragment(int key){
		mFragmentHelper.show(key, false);
	}
	
	/**
	 * Broadcasts "gamecenter_back" with the home flag, opens the main activity with source "gamec"
	 * if it has not started, and always finishes.
	 */
	public void sendBackBroadcast(boolean home){
		Intent i = new Intent();
		i.setAction("gamecenter_back");
		i.putExtra("home", home);
		sendBroadcast(i);
		if(!BrivoViaApplication.getInstance().isMainActivityStart){
			Util.openMainActivity(this, "gamec");
		}
		finish();
	}

	@Override
	public void onAnimationStart() {
		// The action bar stays hidden from animation start until onAnimationEnd shows it again.
		mActionBarController.getActionBar().setVisibility(View.GONE);
	}

	@Override
	public void onAnimationEnd() {
		mActionBarController.getActionBar().setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing and detaching the listener stops the controller from calling back into the
		// destroyed activity.
		mAnimationController.release();
		mAnimationController.setOnAnimationListener(null);
		
	}

}
