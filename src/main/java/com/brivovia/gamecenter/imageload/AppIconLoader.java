package com.brivovia.gamecenter.imageload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.brivovia.gamecenter.util.TaskExecutor;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the icons of installed apps by package name off the UI thread and keeps the recent ones.
 */
public class AppIconLoader {
    private static final int MAX_ICONS = 100;
    private static AppIconLoader sInstance;

    private final PackageManager mPackageManager;
    private final LruCache<String, Drawable> mIcons = new LruCache<String, Drawable>(MAX_ICONS);
    /** The package each view waits for; used on the UI thread only. */
    private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

    private AppIconLoader(Context context) {
        mPackageManager = context.getApplicationContext().getPackageManager();
    }

    public static synchronized AppIconLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppIconLoader(context);
        }
        return sInstance;
    }

    public void displayImage(String packageName, ImageView view) {
        displayImage(packageName, view, null);
    }

    /** Shows the app's icon in view, and defaultDrawable (if given) until it is loaded. */
    public void displayImage(final String packageName, final ImageView view, Drawable defaultDrawable) {
        Drawable icon = mIcons.get(packageName);
        if (icon != null) {
            mPending.remove(view);
            view.setImageDrawable(icon);
            return;
        }
        mPending.put(view, packageName);
        if (defaultDrawable != null) {
            view.setImageDrawable(defaultDrawable);
        }
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                final Drawable loaded;
                try {
                    loaded = mPackageManager.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                mIcons.put(packageName, loaded);
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (packageName.equals(mPending.get(view))) {
                            mPending.remove(view);
                            view.setImageDrawable(loaded);
                        }
                    }
                });
            }
        });
    }

    /** Forgets the icon of a package (after it was uninstalled or replaced). */
    public void remove(String packageName) {
        mIcons.remove(packageName);
    }
}
