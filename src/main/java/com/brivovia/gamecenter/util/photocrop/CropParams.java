package com.brivovia.gamecenter.util.photocrop;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Crop settings: a square picture of 300 x 300 pixels, written to the cache file at uri.
 */
public class CropParams {
    private static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

    /** The capture and crop target file. */
    public Uri uri;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        uri = Uri.fromFile(new File(dir, CROP_CACHE_FILE_NAME));
    }
}
