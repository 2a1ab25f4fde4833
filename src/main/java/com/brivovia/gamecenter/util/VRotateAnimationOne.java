/*
 * Rotates a view about the X axis through a given centre point, moving the angle linearly in
 * interpolated time from a start to an end value over 300 ms. The public constructor fixes 0 to 90
 * degrees with an accelerating curve, and the protected one lets a subclass choose other angles.
 * initialize must run before applyTransformation, because it creates the Camera that every frame
 * uses.
 */
package com.brivovia.gamecenter.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * First half of a vertical card flip: turns the view about its horizontal centre line from 0 to
 * 90 degrees, where it is edge-on and its content can be swapped.
 */
public class VRotateAnimationOne extends Animation {
    private static final long DURATION = 300;

    private final float mCenterX;
    private final float mCenterY;
    private final float mFromDegrees;
    private final float mToDegrees;
    private Camera mCamera;

    public VRotateAnimationOne(float centerX, float centerY) {
        this(centerX, centerY, 0f, 90f);
        setInterpolator(new AccelerateInterpolator());
    }

    protected VRotateAnimationOne(float centerX, float centerY, float fromDegrees, float toDegrees) {
        mCenterX = centerX;
        mCenterY = centerY;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        setDuration(DURATION);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For the range 0 to 90, an interpolatedTime of 0.5 gives 45 degrees.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // The save and restore calls keep each frame's rotation from adding onto the last one.
        mCamera.save();
        mCamera.rotateX(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the centre to the origin before the rotation and back after it turns the view
        // about (mCenterX, mCenterY) instead of its top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
