package com.brivovia.gamecenter.imageload;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * Memory cache of decoded images for Volley's ImageLoader, sized to an eighth of the heap.
 */
public class ImageCache implements ImageLoader.ImageCache {
    private static ImageCache sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCache();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mMemoryCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /**
     * Removes an image by its loader key ("#W<w>#H<h>" + url). Volley adds "#S<scale type>" after
     * the size, so entries are matched with that part left out.
     */
    public void removeBitmap(String key) {
        for (String cached : new ArrayList<String>(mMemoryCache.snapshot().keySet())) {
            if (cached.equals(key) || cached.replaceFirst("#S\\d+", "").equals(key)) {
                mMemoryCache.remove(cached);
            }
        }
    }
}
