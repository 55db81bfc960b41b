/*
 * Shows a list of content items as a grid of image thumbnails in a RecyclerView. Each holder's
 * ImageView comes from the injected image loader, and bind sizes it from the thumbnail's aspect
 * ratio before loading the asset URL. Clicks and attach events look up the item by the holder's
 * current adapter position and pass it to whichever of the two listeners are set. When the adapter
 * is detached from its RecyclerView, the loader's memory cache is cleared.
 */
package com.drarino.appkit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter for holding and presenting a list of content with drawables.
 */
class ContentGridAdapter extends RecyclerView.Adapter<ContentGridAdapter.ImageViewHolder> {

  /**
   * The list is held by reference, not copied, and positions index straight into it, so changes to
   * it need the matching notify calls.
   */
  private final List<EmContent> contents;
  private final EmImageLoader imageLoader;
  private EmOnContentSelectedListener selectedListener;
  private ContentListener contentListener;

  ContentGridAdapter(List<EmContent> contents, EmImageLoader imageLoader) {
    this.contents = contents;
    this.imageLoader = imageLoader;
  }

  @Override public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return ImageViewHolder.create(parent.getContext(), imageLoader);
  }

  void setOnContentSelectedListener(EmOnContentSelectedListener selectedListener) {
    this.selectedListener = selectedListener;
  }

  void setContentListener(ContentListener contentListener) {
    this.contentListener = contentListener;
  }

  /**
   * Runs each time a holder's view is attached, so an item scrolled back on screen is reported as
   * viewed again; holders without a position and null entries are skipped.
   */
  public void notifyAttached(ImageViewHolder viewHolder) {
    super.onViewAttachedToWindow(viewHolder);
    int position = viewHolder.getAdapterPosition();
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    EmContent content = contents.get(position);
    if (content != null && contentListener != null) {
      contentListener.onContentViewed(content);
    }
  }

  @Override
  public void onBindViewHolder(ImageViewHolder holder, int position) {
    bindHolder(holder, position);
  }

  public void bindHolder(ImageViewHolder holder, int position) {
    EmContent em = contents.get(position);
    // A null entry returns before bind, so a recycled holder keeps the image and click handler it
    // already had.
    if (em == null) {
      return;
    }
    holder.bind(em, imageLoader, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read when the click happens rather than captured at bind time, because
        // items may have moved since binding.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
          return;
        }
        EmContent content = contents.get(position);
        if (selectedListener != null) {
          selectedListener.onContentSelected(content);
        }
        if (contentListener != null) {
          contentListener.onContentClicked(content);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return contents.size();
  }

  static class ImageViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    ImageViewHolder(ImageView imageView) {
      super(imageView);
      this.imageView = imageView;
    }

    static ImageViewHolder create(Context context, EmImageLoader imageLoader) {
      ImageView drawableImage = imageLoader.provideImageView(context);
      drawableImage.setLayoutParams(new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      int paddingPx = ViewExtensionsKt.dpToPx(context, 16);
      drawableImage.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
      drawableImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
      return new ImageViewHolder(drawableImage);
    }

    void bind(EmContent content, EmImageLoader imageLoader, View.OnClickListener listener) {
      EmAsset asset = content.getThumbnailAsset();
      if (asset != null) {
        // Each cell is a third of the screen width and its height keeps the asset's aspect ratio;
        // a 1080 px screen and a 200x100 asset give width 360 and height 360*100/200 = 180. A zero
        // asset width is replaced by 1 so the division cannot fail.
        float width = imageView.getResources().getDisplayMetrics().widthPixels / 3.0F;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int gifWidth = asset.getWidth() != 0 ? asset.getWidth() : 1;
        layoutParams.height = (int) ((width * asset.getHeight()) / gifWidth);
        imageView.setLayoutParams(layoutParams);
        imageView.requestLayout();
        imageLoader.load(asset.getAssetUrl(), imageView,
            R.drawable.em_content_loading_placeholder, null);
        imageView.setOnClickListener(listener);
      } else {
        // Without a thumbnail the image and click handler are cleared, so a recycled view shows
        // nothing and ignores taps.
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);
      }
    }
  }


  @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    // The application context is used for clearing the cache, not the RecyclerView's own context.
    imageLoader.clearMemoryCache(recyclerView.getContext().getApplicationContext());
  }

  @Override public void onViewAttachedToWindow(ImageViewHolder holder) {
    notifyAttached(holder);
  }
}
