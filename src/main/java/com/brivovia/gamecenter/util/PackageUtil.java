package com.brivovia.gamecenter.util;

import android.content.Context;

/**
 * Facts about this app's own package.
 */
public class PackageUtil {

    public static int getVersionCode(Context context) {
        return Util.getVersionCode(context);
    }
}
