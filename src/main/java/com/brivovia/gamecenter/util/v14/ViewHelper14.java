/*
 * View helper for API 14 and up that replaces the default helper's horizontal scroll and
 * hardware-acceleration query with direct calls to the View's own methods, which need API 14 and
 * 11.
 */
package com.brivovia.gamecenter.util.v14;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.brivovia.gamecenter.util.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {
    public ViewHelper14(View view) {
        super(view);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setScrollX(int value) {
        view.setScrollX(value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }
}
