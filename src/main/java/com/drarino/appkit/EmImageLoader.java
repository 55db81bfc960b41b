package com.drarino.appkit;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the SDK's images. The app provides one (EmKit.setCustomImageLoader) backed by its own
 * image library.
 */
public abstract class EmImageLoader {

    /** The view images are loaded into; a plain ImageView unless overridden. */
    public ImageView provideImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void load(int resId, ImageView imageView);

    /**
     * Loads url into imageView, showing placeholderId (may be null) meanwhile; completion (may be
     * null) runs once the image is shown.
     */
    public abstract void load(String url, ImageView imageView, Integer placeholderId, Runnable completion);

    public abstract void clearMemoryCache(Context context);
}
