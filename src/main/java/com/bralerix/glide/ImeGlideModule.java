package com.bralerix.glide;

import android.content.Context;
import android.util.Log;

import com.bralerix.util.resource.ResourceStreamLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.InputStream;

/**
 * The app's Glide module: lets Glide load resources of other packages (theme and sticker APKs)
 * through ResourceStreamLoader.
 */
@GlideModule
public class ImeGlideModule extends AppGlideModule {

    private static final String TAG = "ImeGlide";

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(ResourceStreamLoader.ResourceModel.class, InputStream.class,
                new ResourceStreamLoader.Factory());
    }

    /**
     * Logs failed loads and leaves the target to Glide in both cases (both callbacks return
     * false). Subclasses that override a callback call super to keep the log.
     */
    public static class LoadListener<T> implements RequestListener<T> {

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
            Log.w(TAG, "Load failed: " + model, e);
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource,
                boolean isFirstResource) {
            return false;
        }
    }
}
