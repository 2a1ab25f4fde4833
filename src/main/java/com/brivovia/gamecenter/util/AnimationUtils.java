/*
 * Builds an endless, constant-speed counterclockwise spin around a view's centre.
 */
package com.brivovia.gamecenter.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

	/**
	 * 获取旋转动画
	 */
	public static Animation getCycleRotate() {
		// The pivot is at 0.5 of the view's own width and height, and each pass rotates to -359
		// degrees in 500 ms.
		Animation anim = new RotateAnimation(0f, -359f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		// Linear interpolation keeps the speed even, so the repeats join without easing.
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		return anim;
	}

}
