package com.bralerix.inputmethod.keyboard.ui.view.fun.content.kika_custom_emoji;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Emoji bitmaps keyed by emoji text. The size limit is in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
