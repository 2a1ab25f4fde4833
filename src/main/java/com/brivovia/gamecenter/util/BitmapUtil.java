package com.brivovia.gamecenter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding scaled down to about the size it is shown at.
 */
public class BitmapUtil {

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * reqW x reqH; null when the file is missing or not an image.
     */
    public static Bitmap decodeSampledBitmapFromFileName(String path, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqW
                && options.outHeight / (sampleSize * 2) >= reqH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
