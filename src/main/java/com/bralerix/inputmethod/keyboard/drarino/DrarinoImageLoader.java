/*
 * Implements the EmImageLoader hooks. One path loads a bundled resource id; the other loads a URL
 * with an optional placeholder and a completion callback. Both share one option chain: only source
 * data is cached on disk, the memory cache is skipped so each display decodes again, ARGB_8888 is
 * preferred, images are downsampled to fit-center and the default crossfade is used.
 * clearMemoryCache only empties Glide's in-memory cache for the given context.
 */
package com.bralerix.inputmethod.keyboard.drarino;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.drarino.appkit.EmImageLoader;

/**
 * Drarino image loader backed by Glide. Both load paths look up the application context from the
 * view before building the request.
 */
public class DrarinoImageLoader extends EmImageLoader {
    @Override
    public void clearMemoryCache(final Context context) {
        Glide.get(context).clearMemory();
    }

    @Override
    public void load(final int resId, final ImageView imageView) {
        // Binding to the application context means no Activity lifecycle cancels the request. It
        // ends when the ImageView gets a new request or is cleared.
        final Context appContext = imageView.getContext().getApplicationContext();
        Glide.with(appContext)
                .load(resId)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).useUnlimitedSourceGeneratorsPool(true).format(DecodeFormat.PREFER_ARGB_8888).skipMemoryCache(true).downsample(DownsampleStrategy.FIT_CENTER))
                .transition(new DrawableTransitionOptions())
                .into(imageView);
    }

    @Override
    public void load(final String url, final ImageView imageView,  final Integer placeholderId,
                     final Runnable completion) {
        // An explicit null placeholder when no id is given, so the view shows no drawable while
        // the URL loads.
        RequestOptions placeholder = placeholderId != null ? RequestOptions.placeholderOf(placeholderId) : RequestOptions.placeholderOf((Drawable) null);
        final Context appContext = imageView.getContext().getApplicationContext();
        Glide.with(appContext)
                .load(new GlideUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).useUnlimitedSourceGeneratorsPool(true).format(DecodeFormat.PREFER_ARGB_8888).skipMemoryCache(true).downsample(DownsampleStrategy.FIT_CENTER))
                .transition(new DrawableTransitionOptions())
                .apply(placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(final GlideException e, final Object model,
                                                final Target<Drawable> target, final boolean isFirstResource) {
                        // Returning false lets Glide go on with its own failure handling for the
                        // target. The completion never runs on failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, final Object model,
                                                   final Target<Drawable> target, final DataSource dataSource,
                                                   final boolean isFirstResource) {
                        // With a placeholder id, completion is skipped for the first resource
                        // delivered to the target. Without one, it runs on every ready resource.
                        // For example, placeholderId 5 with isFirstResource true skips it, and
                        // placeholderId null always runs it.
                        final boolean fromCacheIfAny = (placeholderId != null && isFirstResource);
                        if (!fromCacheIfAny && completion != null) {
                            completion.run();
                        }
                        // Returning false lets Glide still set the drawable on the ImageView.
                        return false;
                    }
                })
                .into(imageView);
    }
}
