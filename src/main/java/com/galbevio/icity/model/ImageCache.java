/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by URL. Each entry's size is its
 * bitmap's byte count, so eviction follows memory use rather than entry count.
 */
package com.galbevio.icity.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded campaign images kept in memory by URL, up to an eighth of the heap.
 */
public class ImageCache {

    private static ImageCache instance;

    /**
     * The limit is in bytes and is clamped to int range. For example, a 256 MB maximum heap gives
     * a 32 MB budget, and the least recently used bitmaps are dropped once the total goes over it.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * Creates the single instance lazily; the method is synchronized so two threads cannot each
     * create one.
     */
    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * A null URL or bitmap is ignored.
     */
    public void cacheImageFile(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            // A second put with the same URL replaces the earlier bitmap.
            cache.put(url, bitmap);
        }
    }
}
