package com.brivovia.gamecenter.imageload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that lets go of its image when it leaves the window, unless told to keep it.
 */
public class RecyclingImageView extends ImageView {
    private boolean mShouldRecycle = true;

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void shouldRecyleImage(boolean recycle) {
        mShouldRecycle = recycle;
    }

    @Override
    protected void onDetachedFromWindow() {
        // the bitmap itself may still be in the image cache, so it is dropped, not recycled
        if (mShouldRecycle) {
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }
}
