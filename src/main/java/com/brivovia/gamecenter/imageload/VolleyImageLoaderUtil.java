package com.brivovia.gamecenter.imageload;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivovia.gamecenter.BrivoViaApplication;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's image loader: one Volley ImageLoader on the application's request queue and the
 * memory ImageCache. An image view shows only the last URL asked for it (rows are reused).
 */
public class VolleyImageLoaderUtil {
    private static VolleyImageLoaderUtil sInstance;

    private final ImageLoader mImageLoader;
    /** The URL each view waits for; answers for older URLs are dropped. Used on the UI thread. */
    private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

    private VolleyImageLoaderUtil() {
        mImageLoader = new ImageLoader(BrivoViaApplication.getInstance().getRequestQueue(),
                ImageCache.getInstance());
    }

    public static synchronized VolleyImageLoaderUtil getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyImageLoaderUtil();
        }
        return sInstance;
    }

    public void load(ImageView view, String url) {
        load(view, url, 0);
    }

    /** Shows the image in view; with a null view the image is only fetched into the cache. */
    public void load(ImageView view, String url, int defaultResId) {
        if (view == null) {
            if (!TextUtils.isEmpty(url)) {
                loadImageForCallback(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // prefetch only: the loader has put the image into the cache
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // prefetch only: a later load tries again
                    }
                });
            }
            return;
        }
        loadForBitmapForListView(view, url, defaultResId);
    }

    /** Shows the placeholder (if any), then the image, unless the view was given another URL meanwhile. */
    public void loadForBitmapForListView(final ImageView view, final String url, int defaultResId) {
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        if (TextUtils.isEmpty(url)) {
            mViewUrls.remove(view);
            return;
        }
        mViewUrls.put(view, url);
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null && url.equals(mViewUrls.get(view))) {
                    view.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // the placeholder stays
            }
        });
    }

    public void loadImageForCallback(String url, ImageLoader.ImageListener listener) {
        mImageLoader.get(url, listener);
    }

    public void loadImageForCallback(String url, ImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
        mImageLoader.get(url, listener, maxWidth, maxHeight);
    }
}
