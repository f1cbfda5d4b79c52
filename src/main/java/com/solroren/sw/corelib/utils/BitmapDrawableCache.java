package com.solroren.sw.corelib.utils;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * A memory cache of drawables holding at most the given number of kilobytes of bitmaps; the
 * least recently used go first.
 */
public class BitmapDrawableCache<K> extends LruCache<K, BitmapDrawable> {

    public BitmapDrawableCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(K key, BitmapDrawable value) {
        return value.getBitmap() == null ? 1 : Math.max(1, value.getBitmap().getByteCount() / 1024);
    }
}
