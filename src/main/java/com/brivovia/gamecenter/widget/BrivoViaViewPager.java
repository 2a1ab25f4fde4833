package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's view pager (banners, picture galleries, guide pages).
 */
public class BrivoViaViewPager extends ViewPager {

    public BrivoViaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
