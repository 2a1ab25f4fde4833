/*
 * Inflates a fixed header layout into this LinearLayout and wires its title, description, "more"
 * link and top divider to simple setters. Every constructor funnels into init, which inflates and
 * looks up the child views before applying any XML attributes, so the setters it calls find their
 * targets. The visibility and description setters return this so calls can be chained, and the
 * "more" link forwards clicks to a swappable OnMoreClickListener.
 */
package com.brivovia.gamecenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;

@SuppressLint("NewApi")
public class PanelHeaderView extends LinearLayout {
	private TextView titleText;
	private TextView descriptionText;
	private TextView more;
	private View topDivider;

	public PanelHeaderView(Context context) {
		super(context);
		init(context, null);
	}

	public PanelHeaderView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context, attrs);
	}

	public PanelHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		init(context, attrs);
	}

	/**
	 * With no AttributeSet nothing is touched and the inflated layout's defaults stay; with one,
	 * "more" defaults to hidden and the divider to shown. The finally block recycles the
	 * TypedArray even if a setter throws.
	 */
	private void initAttributes(Context context, AttributeSet attributeSet) {
		if (attributeSet != null) {
			TypedArray attr = getTypedArray(context, attributeSet,
					R.styleable.PanelHeaderView);
			if (attr != null) {
				try {
					// styleable indices: 0 = title, 1 = top divider, 2 = more
					String mTitle = attr.getString(0);
					setTitle(mTitle);
					boolean isShowMore = attr.getBoolean(2, false);
					showMore(isShowMore);
					
					boolean isTop =attr.getBoolean(1, true);
					showTopDivider(isTop);
					
					
				} finally {
					attr.recycle();
				}
			}
		}
	}

	/**
	 * Passing 0 for both default style attribute and default style resource means only values set
	 * in XML or the theme are read; being protected, a subclass can change how they are obtained.
	 */
	protected TypedArray getTypedArray(Context context,
			AttributeSet attributeSet, int[] attr) {
		return context.obtainStyledAttributes(attributeSet,
				attr, 0, 0);
	}

	/**
	 * Inflating with this as root attaches the layout's children directly, so the findViewById
	 * lookups below resolve against this view.
	 */
	private void init(Context context, AttributeSet attributeSet) {
		LayoutInflater.from(getContext()).inflate(R.layout.panel_header_view,this);
	     

		titleText = (TextView) findViewById(R.id.tvTitle);
		descriptionText = (TextView) findViewById(R.id.tvDscription);
		more = (TextView) findViewById(R.id.tvMore);
		topDivider=findViewById(R.id.viTopDivider);
		
		initAttributes(context, attributeSet);
	}

	/**
	 * A null or empty title is ignored, so the previous text stays; this cannot clear the title.
	 */
	public void setTitle(CharSequence title) {
		if ((titleText != null) && (!TextUtils.isEmpty(title))) {
			titleText.setText(title);
		}
	}

	public PanelHeaderView showMore(boolean show) {
		if (more != null) {
			// 8 and 0 are the framework values of View.GONE and View.VISIBLE.
			int i = !show ? 8 : 0;
			more.setVisibility(i);
		}
		return this;
	}
	/**
	 * Unlike showMore there is no null check, so the inflated layout must contain viTopDivider.
	 */
	public PanelHeaderView showTopDivider(boolean show){
		int i=!show?View.GONE:View.VISIBLE;
		topDivider.setVisibility(i);
		return this;
	}

	/**
	 * This only ever makes the description visible; an empty string leaves both text and
	 * visibility as they were.
	 */
	public PanelHeaderView setDescription(String description) {
		if ((descriptionText != null) && (!TextUtils.isEmpty(description))) {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(description);
		}
		return this;
	}
	
	private OnMoreClickListener mOnMoreClickListener;
	public  interface OnMoreClickListener{
	   void  onMoreClick(View v);
	}
	/**
	 * The click relay reads the field at click time, so a later call simply replaces the target,
	 * and passing null stops dispatch while the relay stays installed.
	 */
	public void setOnMoreClickListener(final OnMoreClickListener onMoreClickListener) {
		if (more != null) {
			mOnMoreClickListener = onMoreClickListener;
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMoreClickListener != null) {
						mOnMoreClickListener.onMoreClick(v);
					}
				}
			});
		}
	}
	/**
	 * Sets the title height in pixels and forces wrap_content width for either RelativeLayout or
	 * LinearLayout params; any other params type is left unchanged, though a layout pass is still
	 * requested.
	 */
	public void setTitleHight(int hight) {
		if (titleText != null) {
			if (titleText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText
						.getLayoutParams();
				params.height = hight;
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				titleText.setLayoutParams(params);
			}else if(titleText.getLayoutParams() instanceof LinearLayout.LayoutParams){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText
						.getLayoutParams();
				params.height = hight;
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				titleText.setLayoutParams(params);
			}
			requestLayout();
		}
	}
}
