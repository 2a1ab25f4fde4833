/*
 * Callback a photo crop flow uses to get its crop parameters and host Activity or Fragment, then
 * report a cropped Uri, a cancel, or a failure message.
 */
package com.brivovia.gamecenter.util.photocrop;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * 裁剪回调
 */
public interface CropHandler {
    CropParams getCropParams();

    Activity getContext();

    Fragment getFragmentContext();

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);
}
