/*
 * Keeps bitmaps in a static LRU cache sized to one eighth of the maximum heap, counted in KiB; a
 * 256 MiB heap gives a cacheSize of 32768. The static methods need a MemoryCache to have been
 * constructed, and each construction replaces the cache and drops its entries.
 */
package com.zalveria.mytonic.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache {
    public static LruCache<String, Bitmap> mMemoryCache;
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;

    public MemoryCache() {
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // In KiB, as cacheSize.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A null key is skipped here; LruCache itself throws on a null key or a null bitmap.
        if (key != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        Bitmap bitmap = null;
        try {
            bitmap = mMemoryCache.get(key);
        }
        catch (Exception e1) {
          e1.printStackTrace();
        }
        return bitmap;
    }

    public static void clearMemoryCache() {
        mMemoryCache.evictAll();
    }
}
