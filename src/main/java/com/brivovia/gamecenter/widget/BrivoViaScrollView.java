package com.brivovia.gamecenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The app's vertical scroll container (guide detail page).
 */
public class BrivoViaScrollView extends ScrollView {

    public BrivoViaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
