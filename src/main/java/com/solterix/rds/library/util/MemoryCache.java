package com.solterix.rds.library.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap cache keyed by source (URL, path or resource name), holding at most an eighth of the
 * app's memory; the least recently used bitmaps go first.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
