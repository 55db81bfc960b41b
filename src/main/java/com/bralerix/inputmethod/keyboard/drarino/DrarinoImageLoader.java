package com.bralerix.inputmethod.keyboard.drarino;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.c.a.l;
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
        Glide.a(context).f();
    }

    @Override
    public void load(final int resId, final ImageView imageView) {
        final Context appContext = imageView.getContext().getApplicationContext();
        Glide.b(appContext)
                .a(resId)
                .a(RequestOptions.b(DiskCacheStrategy.c).a(true).a(DecodeFormat.PREFER_ARGB_8888).c(true).a(l.c))
                .a(new DrawableTransitionOptions())
                .a(imageView);
    }

    @Override
    public void load(final String url, final ImageView imageView,  final Integer placeholderId,
                     final Runnable completion) {
        // Without a placeholder id, the request gets an explicit null drawable placeholder.
        RequestOptions placeholder = placeholderId != null ? RequestOptions.c(placeholderId) : RequestOptions.a((Drawable) null);
        final Context appContext = imageView.getContext().getApplicationContext();
        Glide.b(appContext)
                .a(new GlideUrl(url))
                .a(RequestOptions.b(DiskCacheStrategy.c).a(true).a(DecodeFormat.PREFER_ARGB_8888).c(true).a(l.c))
                .a(new DrawableTransitionOptions())
                .a(placeholder)
                .a(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(final GlideException e, final Object model,
                                                final Target<Drawable> target, final boolean isFirstResource) {
                        // Returning false leaves Glide to show the error state on the target
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, final Object model,
                                                   final Target<Drawable> target, final DataSource dataSource,
                                                   final boolean isFirstResource) {
                        // When a placeholderId was given, the first resource to arrive does not
                        // run completion. Without a placeholder, every ready resource runs it. A
                        // null completion is never run.
                        final boolean fromCacheIfAny = (placeholderId != null && isFirstResource);
                        if (!fromCacheIfAny && completion != null) {
                            completion.run();
                        }
                        // Returning false lets Glide set the drawable on the ImageView as usual.
                        return false;
                    }
                })
                .a(imageView);
    }
}
