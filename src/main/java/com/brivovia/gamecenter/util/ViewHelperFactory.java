package com.brivovia.gamecenter.util;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import com.brivovia.gamecenter.util.v14.ViewHelper14;
import com.brivovia.gamecenter.util.v16.ViewHelper16;

/**
 * Picks the view helper for the running API level (used by the horizontal list); the default
 * helper works on every level, ViewHelper14/16 replace parts with newer View calls.
 */
public class ViewHelperFactory {

    /** Helper that works on all API levels through older View calls. */
    public static class ViewHelperDefault {
        protected View view;

        public ViewHelperDefault(View view) {
            this.view = view;
        }

        public void postOnAnimation(Runnable action) {
            view.postDelayed(action, ValueAnimator.getFrameDelay());
        }

        public void setScrollX(int value) {
            view.scrollTo(value, view.getScrollY());
        }

        public boolean isHardwareAccelerated() {
            return false;
        }
    }

    public static ViewHelperDefault create(View view) {
        if (Build.VERSION.SDK_INT >= 16) {
            return new ViewHelper16(view);
        } else if (Build.VERSION.SDK_INT >= 14) {
            return new ViewHelper14(view);
        }
        return new ViewHelperDefault(view);
    }
}
