package com.brivovia.gamecenter.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivovia.gamecenter.util.BitmapUtil;
import com.brivovia.gamecenter.util.Util;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk LRU cache of home-page images, one file per URL ("<md5 of url>.0" in the cache folder).
 */
public class DiskCacheHelper {
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;
    private static final int APP_VERSION = 1;

    /** Where the cache lives; change diskCacheDir, then call resetCacheDir. */
    public static class ImageCacheParams {
        public String diskCacheDir;

        public ImageCacheParams(String diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }
    }

    private final ImageCacheParams mCacheParams;
    private DiskLruCache mDiskLruCache;

    public DiskCacheHelper(ImageCacheParams cacheParams, Context context) {
        mCacheParams = cacheParams;
        openCache();
    }

    private synchronized void openCache() {
        try {
            mDiskLruCache = DiskLruCache.open(new File(mCacheParams.diskCacheDir), APP_VERSION, 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            mDiskLruCache = null;
        }
    }

    public ImageCacheParams getCacheParams() {
        return mCacheParams;
    }

    /** Closes the cache and opens it again in the folder the parameters now name. */
    public synchronized void resetCacheDir() {
        close();
        openCache();
    }

    public synchronized Bitmap getBitmapFromDiskCache(String key) {
        DiskLruCache.Snapshot snapshot = getSnapshot(key);
        if (snapshot == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(snapshot.getInputStream(0));
        } finally {
            snapshot.close();
        }
    }

    /** The image scaled down on decoding to about reqWidth x reqHeight. */
    public synchronized Bitmap getBitmapFromDiskCache(String key, int reqWidth, int reqHeight) {
        DiskLruCache.Snapshot snapshot = getSnapshot(key);
        if (snapshot == null) {
            return null;
        }
        snapshot.close();
        File file = new File(mDiskLruCache.getDirectory(), Util.hashKeyForDisk(key) + ".0");
        return BitmapUtil.decodeSampledBitmapFromFileName(file.getPath(), reqWidth, reqHeight);
    }

    private DiskLruCache.Snapshot getSnapshot(String key) {
        if (mDiskLruCache == null) {
            return null;
        }
        try {
            return mDiskLruCache.get(Util.hashKeyForDisk(key));
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores the image as PNG unless the key is already cached. */
    public synchronized void addBitmapToCache(String key, Bitmap bitmap) {
        if (mDiskLruCache == null || key == null || bitmap == null) {
            return;
        }
        String hash = Util.hashKeyForDisk(key);
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(hash);
            if (snapshot != null) {
                snapshot.close();
                return;
            }
            DiskLruCache.Editor editor = mDiskLruCache.edit(hash);
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (written) {
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            // not cached; the image is loaded from the network next time
        }
    }

    public synchronized boolean remove(String key) {
        if (mDiskLruCache == null) {
            return false;
        }
        try {
            return mDiskLruCache.remove(Util.hashKeyForDisk(key));
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void flush() {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.flush();
            } catch (IOException e) {
                // the journal is written again on the next change
            }
        }
    }

    /** Deletes every cached file and starts an empty cache. */
    public synchronized void clearCache() {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.delete();
            } catch (IOException e) {
                // files that could not be deleted are left behind
            }
            mDiskLruCache = null;
        }
        openCache();
    }

    private void close() {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.close();
            } catch (IOException e) {
                // closing only releases the journal
            }
            mDiskLruCache = null;
        }
    }
}
