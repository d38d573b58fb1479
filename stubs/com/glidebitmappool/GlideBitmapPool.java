// Stand-in for the GlideBitmapPool library, which no registry serves: a small pool that keeps the
// bitmaps GlideBitmapFactory decoded, so that the same decode is not repeated.
package com.glidebitmappool;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class GlideBitmapPool {

    private static final Map<String, Bitmap> pool = new HashMap<>();

    static synchronized Bitmap get(String key) {
        return pool.get(key);
    }

    static synchronized void put(String key, Bitmap bitmap) {
        pool.put(key, bitmap);
    }

    /**
     * Drops the pooled bitmaps; they are not recycled, since a shown view may still hold one.
     */
    public static synchronized void clearMemory() {
        pool.clear();
    }

    public static void shutDown() {
        clearMemory();
    }
}
