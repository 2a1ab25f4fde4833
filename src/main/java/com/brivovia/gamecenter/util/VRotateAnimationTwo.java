package com.brivovia.gamecenter.util;

import android.view.animation.DecelerateInterpolator;

/**
 * Second half of the vertical card flip: turns the view from -90 degrees (edge-on) back to flat.
 */
public class VRotateAnimationTwo extends VRotateAnimationOne {

    public VRotateAnimationTwo(float centerX, float centerY) {
        super(centerX, centerY, -90f, 0f);
        setInterpolator(new DecelerateInterpolator());
    }
}
