/*
 * Custom title bar that inflates one layout into this LinearLayout and hands its buttons, title
 * and search view to callers. Construction always ends in the back-arrow state. A flag records
 * whether the left image is still that arrow or a drawable the caller supplied. Switching to
 * search mode hides the logo and the right-side buttons and shows the embedded search view
 * instead.
 */
package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.util.Util;

public class ActionBar2 extends LinearLayout {

	private ImageButton mLogoBar;
	private ImageButton mSearchBar;
	private ImageButton mSureBar;
	private ImageView mLeftBtn;
	private ImageButton mMenuBar;
	private TextView mTitle;
	private SimpleSearchView mSimpleSearchView;
	private LinearLayout mRightLayout;
	/**
	 * True while the left image is the back arrow: showBack sets it and setLeftBtnRes clears it.
	 */
	private boolean isShowBackBtn;

	public ActionBar2(Context context) {
		this(context, null);
	}

	public ActionBar2(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setupViews(context);
	}

	/**
	 * Inflating with this view as the root attaches the children to it, so the findViewById calls
	 * below search them; showBack then sets the starting left image.
	 */
	private void setupViews(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.action_bar_view, this);

		mRightLayout = (LinearLayout) findViewById(R.id.action_bar_right_layout);
		mLeftBtn = (ImageView) findViewById(R.id.actionbar_left_btn);
		mSearchBar = (ImageButton) findViewById(R.id.action_bar_search);
		mLogoBar = (ImageButton) findViewById(R.id.action_bar_logo);
		mMenuBar = (ImageButton) findViewById(R.id.action_bar_menu);
		mSureBar = (ImageButton) findViewById(R.id.action_bar_sure);
		mSimpleSearchView = (SimpleSearchView) findViewById(R.id.search_actionbar_layout);
		mTitle = (TextView) findViewById(R.id.action_bar_title);
		
		showBack();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void showBack(){
	    // A separate arrow drawable is used when Util.isRTL reports a right-to-left layout.
	    if (Util.isRTL()) {
            mLeftBtn.setImageResource(R.drawable.action_bar_back_ar_bg);
        }else{
            mLeftBtn.setImageResource(R.drawable.action_bar_back_bg);
        }
	    isShowBackBtn = true;
	}

	public ImageButton getMenuBar() {
		return mMenuBar;
	}
	public ImageButton getSearchBar(){
        return mSearchBar;
    }
	
	/**
	 * Any drawable can be set here; isShowBackBtn then returns false until showBack runs again.
	 */
	public void setLeftBtnRes(int resid){
	    mLeftBtn.setImageResource(resid);
	    isShowBackBtn=false;
	}
	public ImageButton getSureBar() {
		return mSureBar;
	}

	public ImageView getLeftBtn() {
		return mLeftBtn;
	}
	
	public ImageButton getLogoBar(){
		return mLogoBar;
	}
	
	/**
	 * Also calls showBack, so a custom left image is replaced by the back arrow in search mode.
	 */
	public void showSearchActionBar(){
		mLogoBar.setVisibility(View.GONE);
		showBack();
		mRightLayout.setVisibility(View.GONE);
		mSimpleSearchView.setVisibility(View.VISIBLE);
	}
	
	public boolean isShowBackBtn(){
	    return isShowBackBtn;
	}

    public LinearLayout getRightLayout() {
        return mRightLayout;
	}
}
