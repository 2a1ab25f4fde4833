package com.brivovia.gamecenter.widget.common;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Version-safe View calls, delegating to the support library's ViewCompat.
 */
public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setBackground(View view, Drawable background) {
        android.support.v4.view.ViewCompat.setBackground(view, background);
    }
}
