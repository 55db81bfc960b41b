/*
 * Builds one content cell and fills it: a FrameLayout that fills its parent, holding an ImageView
 * supplied by the EmImageLoader with 4 dp padding and fit-center scaling. bind passes each item to
 * a SafeContentThumbnailLoader that is created once per holder around that image view, together
 * with a loading placeholder drawable.
 */
package com.drarino.appkit;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class ContentViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    private final SafeContentThumbnailLoader thumbnailLoader;

    private ContentViewHolder(FrameLayout container, ImageView imageView, SafeContentThumbnailLoader loader) {
        super(container);
        this.thumbnail = imageView;
        this.thumbnailLoader = loader;
    }

    static ContentViewHolder create(Context context, EmImageLoader loader) {
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView iv = loader.provideImageView(context);
        // Converts 4 dp to pixels for the current screen density, so a density of 2.0 gives 8 px
        // of padding on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics());
        iv.setPadding(padding, padding, padding, padding);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setPadding(padding, padding, padding, padding);
        parent.addView(iv);
        return new ContentViewHolder(parent, iv, new SafeContentThumbnailLoader(loader, iv));
    }

    public void bind(EmContent content) {
        // The placeholder drawable resource id is handed to the loader with the content. This
        // keeps a reused cell from going on showing the previous item's image while the new one
        // loads.
        this.thumbnailLoader.setContent(content, null, Integer.valueOf(R.drawable.em_content_loading_placeholder));
    }
}
