/*
 * Shows a tabbed floating window as a touch-through activity. onCreate applies the app language,
 * reads the tab ids from the "args" bundle and precomputes one TabBtnStyle per tab. It then
 * inflates the layout and wires a ViewPager fed by FloatPagerAdapter. Tab clicks and page swipes
 * both go through resetTabBg, which rebuilds the style list for the new selection and reapplies
 * it, keeping tabs and pages in sync. A static handler lets other code close the live instance,
 * and start, stop and pause report the dialog's visibility.
 */
package com.brivovia.gamecenter.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.FloatPagerAdapter;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.message.Message.Type;
import com.brivovia.gamecenter.service.FloatViewManagerService;
import com.brivovia.gamecenter.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class FloatDialog extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Set in onCreate and cleared in onDestroy so the static dialogHandler can finish whichever
	 * instance is live; messages sent while none exists are ignored.
	 */
	private static FragmentActivity mActivity;
	private int mCount;
	private ViewPager mViewPager;
	private Bundle args;
	/**
	 * Tab ids from the launching intent, in display order; their count decides how many of the
	 * four layout tab slots are shown.
	 */
	int[] fragmentIds;
	public static final int TAB_SELECTED_STYLE = 0;
	public static final int TAB_NORMAL_TOP_STYLE = 1;
	public static final int TAB_NORMAL_MIDDLE_STYLE = 2;
	public static final int TAB_NORMAL_BOTTOM_STYLE = 3;
	public static final int CLOSE_DIALOG = 1;
	/**
	 * Sending CLOSE_DIALOG to this handler finishes the live instance; other message codes do
	 * nothing.
	 */
	public static Handler dialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(mActivity != null){
				switch(msg.what){
				case CLOSE_DIALOG:
					mActivity.finish();
					break;
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default locale and base resources are switched to GlobalVars.currentLanguage before
		// setContentView, so strings inflated afterwards use that language.
		Locale locale = new Locale(GlobalVars.currentLanguage);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		mActivity = this;
		// Not-touch-modal passes touches outside the window to windows behind it, and
		// watch-outside-touch still reports them to this window as outside events.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// The intent must carry an "args" bundle with a "fragmentIds" int array, since both are
		// used without null checks; the same bundle is later passed to the pager adapter.
		args = getIntent().getBundleExtra("args");
		fragmentIds = args.getIntArray("fragmentIds");
		mCount  = fragmentIds.length;
		// The shared params are configured before the styles are built because every TabBtnStyle
		// holds a reference to one of these two objects rather than a copy.
		selectedParams.setMargins(0, 0, 0, 0);
		selectedParams.weight  = 1.0f;
		normalParams.weight = 1.0f;
		// In right-to-left layouts the gap between tabs moves to the right margin and mirrored
		// backgrounds are used.
		if(Util.isRTL()){
			initTabBtnStyleAR(0);
			normalParams.setMargins(0, 0, 15, 0);
		}else{
			initTabBtnStyle(0);
			normalParams.setMargins(15, 0, 0, 0);
		}
		setContentView(R.layout.float_dialog_layout);
		initView();
		setLocation();
	}
	
	/**
	 * Display settings for one tab button, computed per tab and applied to its view and label.
	 */
	class TabBtnStyle{
		int btnStyle;
		int backGroundId;
		LinearLayout.LayoutParams params;
		int textColor;
		int textImgResId;
		int textResId;
	}
	
	/**
	 * Holds exactly mCount entries indexed by tab position; resetTabBg clears it before
	 * rebuilding.
	 */
	private ArrayList<TabBtnStyle> styles = new ArrayList<FloatDialog.TabBtnStyle>();
	private LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * The first tab gets the top background, the last the bottom one and the rest the middle one.
	 * The selected tab then overrides background, params, icon and colour. E.g. three tabs with
	 * position 1 give top, selected, bottom. With one tab the first branch wins, so it is styled
	 * top before any selection override.
	 */
	private void initTabBtnStyle(int selectPosition){
		for(int i = 0 ; i < mCount ; i++){
			TabBtnStyle style = new TabBtnStyle();
			
			if(i==0){
				style.btnStyle = TAB_NORMAL_TOP_STYLE;
				style.backGroundId = R.drawable.trans_top_round_bg;
				style.params = normalParams;
			}else if(i==mCount-1){
				style.btnStyle = TAB_NORMAL_BOTTOM_STYLE;
				style.backGroundId = R.drawable.trans_bottom_round_bg;
				style.params = normalParams;
			}else {
				style.btnStyle = TAB_NORMAL_MIDDLE_STYLE;
				style.backGroundId = R.drawable.trans_normal_round_bg;
				style.params = normalParams;
			}
			style.textImgResId = getImgResNormalId(fragmentIds[i]);
			style.textColor = getResources().getColor(R.color.gray);
			style.textResId = getTextResId(fragmentIds[i]);
			
			if(i==selectPosition){
				style.btnStyle = TAB_SELECTED_STYLE;
				style.backGroundId = R.drawable.white_left_round_conner_bg;
				style.params = selectedParams;
				style.textImgResId = getImgResSelectedId(fragmentIds[i]);
				style.textColor = getResources().getColor(R.color.text_color_1);
			}
			
			styles.add(style);
		}
	}
	/**
	 * Same as initTabBtnStyle but with the mirrored _ar backgrounds.
	 */
	private void initTabBtnStyleAR(int selectPosition){
		for(int i = 0 ; i < mCount ; i++){
			TabBtnStyle style = new TabBtnStyle();
			
			if(i==0){
				style.btnStyle = TAB_NORMAL_TOP_STYLE;
				style.backGroundId = R.drawable.trans_top_round_bg_ar;
				style.params = normalParams;
			}else if(i==mCount-1){
				style.btnStyle = TAB_NORMAL_BOTTOM_STYLE;
				style.backGroundId = R.drawable.trans_bottom_round_bg_ar;
				style.params = normalParams;
			}else {
				style.btnStyle = TAB_NORMAL_MIDDLE_STYLE;
				style.backGroundId = R.drawable.trans_normal_round_bg_ar;
				style.params = normalParams;
			}
			style.textImgResId = getImgResNormalId(fragmentIds[i]);
			style.textColor = getResources().getColor(R.color.gray);
			style.textResId = getTextResId(fragmentIds[i]);
			
			if(i==selectPosition){
				style.btnStyle = TAB_SELECTED_STYLE;
				style.backGroundId = R.drawable.white_left_round_conner_bg_ar;
				style.params = selectedParams;
				style.textImgResId = getImgResSelectedId(fragmentIds[i]);
				style.textColor = getResources().getColor(R.color.text_color_1);
			}
			
			styles.add(style);
		}
	}
	
	/**
	 * Maps a tab id to its label string; any other id yields 0.
	 */
	private int getTextResId(int tabId) {
		int textResId = 0;
		switch (tabId) {
		case R.id.float_view_btn_tab_0:
			textResId = R.string.gift;
			break;
		case R.id.float_view_btn_tab_1:
			textResId = R.string.forum;
			break;
		case R.id.float_view_btn_tab_2:
			textResId = R.string.guides;
			break;
		case R.id.float_view_btn_tab_3:
			textResId = R.string.account;
			break;
		}
		return textResId;
	}
	
	/**
	 * Resolves the icon by resource name at run time; getIdentifier returns 0 when no such
	 * drawable exists, which leaves the label without a top icon.
	 */
	private int getImgResNormalId(int tabId){
		int imgId = 0;
		switch (tabId) {
		case R.id.float_view_btn_tab_0:
			imgId = getResources().getIdentifier("float_view_tab_normal_0", "drawable", getPackageName());
			break;
		case R.id.float_view_btn_tab_1:
			imgId = getResources().getIdentifier("float_view_tab_normal_1", "drawable", getPackageName());
			break;
		case R.id.float_view_btn_tab_2:
			imgId = getResources().getIdentifier("float_view_tab_normal_2", "drawable", getPackageName());
			break;
		case R.id.float_view_btn_tab_3:
			imgId = getResources().getIdentifier("float_view_tab_normal_3", "drawable", getPackageName());
			break;
		}
		return imgId;
	}
	
	private int getImgResSelectedId(int tabId){
		int imgId = 0;
		switch (tabId) {
		case R.id.float_view_btn_tab_0:
			imgId = getResources().getIdentifier("float_view_tab_select_0", "drawable", getPackageName());
			break;
		case R.id.float_view_btn_tab_1:
			imgId = getResources().getIdentifier("float_view_tab_select_1", "drawable", getPackageName());
			break;
		case R.id.float_view_btn_tab_2:
			imgId = getResources().getIdentifier("float_view_tab_select_2", "drawable", getPackageName());
			break;
		case R.id.float_view_btn_tab_3:
			imgId = getResources().getIdentifier("float_view_tab_select_3", "drawable", getPackageName());
			break;
		}
		return imgId;
	}
	
	
	private void showFloatView(String action){
		Intent intentFloat = new Intent();
		intentFloat.setAction(action);
		sendBroadcast(intentFloat);
	}
	private void initView(){
		View container = findViewById(R.id.floatView_tab_container);
		// The container takes five sixths of the screen width and six sevenths of its height, with
		// integer division; e.g. 1080 by 1920 gives 900 by 1645.
		int containerWidth = Util.getScreenWidth(this)*5/6;
		int containerHeight = Util.getScreenHeight(this)*6/7;
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(containerWidth, containerHeight);
		container.setLayoutParams(params);
		mViewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new FloatPagerAdapter(getSupportFragmentManager(), mCount, args));
		mViewPager.setCurrentItem(0);
		findViewById(R.id.dialog_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Tab slot views are looked up by the name float_view_btn_tab_<i>, and that name is also
		// stored as the tag that onClick parses back into the position.
		for(int i = 0 ; i < mCount ; i++){
			String tabIdName = "float_view_btn_tab_"+i;
			View v = findViewById(getResources().getIdentifier(tabIdName, "id", getPackageName()));
			v.setVisibility(View.VISIBLE);
			v.setTag(tabIdName);
			v.setOnClickListener(this);
			v.setBackgroundResource(styles.get(i).backGroundId);
			v.setLayoutParams(styles.get(i).params);
			TextView txt = (TextView) findViewById(getResources().getIdentifier("float_view_btn_tab_txt_"+i, "id", getPackageName()));
			txt.setCompoundDrawablesWithIntrinsicBounds(0, styles.get(i).textImgResId, 0, 0);
			txt.setTextColor(styles.get(i).textColor);
			txt.setText(styles.get(i).textResId);
		}
		
		// The free badge appears only when the first page is the tab_0 page, matching page 0 being
		// selected at start.
		if(fragmentIds[0] == R.id.float_view_btn_tab_0){
			findViewById(R.id.float_view_free_img).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.float_view_free_img).setVisibility(View.GONE);
		}
		// Slots from mCount up to the fourth are hidden; e.g. with three tabs only slot 3 is
		// hidden.
		for(int i = 0 ; i < 4-mCount ; i++){
			String tabIdName = "float_view_btn_tab_"+(mCount+i);
			View v = findViewById(getResources().getIdentifier(tabIdName, "id", getPackageName()));
			v.setVisibility(View.GONE);
		}
	}
	/**
	 * Rebuilds all styles for the new position and reapplies them to every tab; the free badge
	 * shows only when page 0 is selected and is the tab_0 page.
	 */
	private void resetTabBg(int position){
		styles.clear();
		if(Util.isRTL()){
			initTabBtnStyleAR(position);
		}else{
			initTabBtnStyle(position);
		}
		for(int i = 0 ; i < mCount ; i++){
			String tabIdName = "float_view_btn_tab_"+i;
			View v = findViewById(getResources().getIdentifier(tabIdName, "id", getPackageName()));
			v.setBackgroundResource(styles.get(i).backGroundId);
			v.setLayoutParams(styles.get(i).params);
			TextView txt = (TextView) findViewById(getResources().getIdentifier("float_view_btn_tab_txt_"+i, "id", getPackageName()));
			txt.setCompoundDrawablesWithIntrinsicBounds(0, styles.get(i).textImgResId, 0, 0);
			txt.setTextColor(styles.get(i).textColor);
			txt.setText(styles.get(i).textResId);
		}
		if(position == 0){
			if(fragmentIds[0] == R.id.float_view_btn_tab_0){
				findViewById(R.id.float_view_free_img).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.float_view_free_img).setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.float_view_free_img).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		mActivity = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the service's shown flag whenever the dialog loses the foreground.
		FloatViewManagerService.isDialogShow = false;
	}
	private void setLocation(){
		Window dialogWindow = this.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
	}
	@Override
	public void onClick(View v) {
	    // Only tab views carry tags, so other clicks return here; e.g. the tag
	    // float_view_btn_tab_2 selects position 2.
	    if (null == v.getTag())
	        return;
	    
		String tagname = (String)v.getTag();
		if(TextUtils.isEmpty(tagname)){
			return;
		}
		if(tagname.startsWith("float_view_btn_tab_")){
			int position = Integer.valueOf(tagname.substring("float_view_btn_tab_".length()));
			resetTabBg(position);
			// When the page actually changes, the pager also calls onPageSelected, which restyles
			// the tabs again for the same position.
			mViewPager.setCurrentItem(position);
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Keeps the tab styling in step with swipes that don't go through a tab click.
		resetTabBg(arg0);
	}
	
	public void onStart(){
	    super.onStart();
		// Announces through the app message pump that the dialog is visible, with an empty
		// payload; onStop sends the matching dismiss message.
		BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Type.FLOAT_DIALOT_SHOW, "");
	}
	
  public void onStop(){
	  super.onStop();
	  BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Type.FLOAT_DIALOT_DISMISS, "");
	}
}
