/*
 * Builds topic view holders in two shapes from an image size spec: a featured cell whose card
 * rounds a square image into a circle, and a regular rectangular cell. Both inflate their layout
 * without attaching it. Both insert an image view from the image loader as the first child of the
 * image container, and hand that view to the TopicViewHolder for later binds.
 */
package com.drarino.appkit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public final class TopicViewHolderFactory {

    private final EmImageLoader imageLoader;

    public TopicViewHolderFactory(EmImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public final TopicViewHolder createFeatured(ViewGroup parent, ImageSizeSpec imageSize) {

        // Featured cells size to their circular image. Regular cells match the parent's width.
        View itemView = inflateItemView(parent, R.layout.em_item_topic_circle, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imageView = imageLoader.provideImageView(itemView.getContext());

        CardView imageViewContainer = itemView.findViewById(R.id.topic_image_container);
        imageViewContainer.setContentPadding(
                imageSize.getPadding(),
                imageSize.getPadding(),
                imageSize.getPadding(),
                imageSize.getPadding());
        // Half the image plus the padding equals half the padded card, which makes the card round.
        // For example, image 100 and padding 8 give a 116-pixel card and a radius of 58.
        imageViewContainer.setRadius(
                (float) imageSize.getImageSize() / 2 + imageSize.getPadding());
        imageViewContainer.addView(
                imageView,
                0,
                new ViewGroup.LayoutParams(
                        imageSize.getImageSize(),
                        imageSize.getImageSize()));

        return new TopicViewHolder(itemView, imageLoader, imageView);
    }

    public final TopicViewHolder createRegular(ViewGroup parent, ImageSizeSpec imageSize) {

        View itemView = inflateItemView(parent, R.layout.em_item_topic_rectangle, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView imageView = imageLoader.provideImageView(itemView.getContext());

        ViewGroup imageViewContainer = itemView.findViewById(R.id.topic_image_container);
        imageViewContainer.addView(imageView, 0, new ViewGroup.LayoutParams(imageSize.getImageSize(), imageSize.getImageSize()));

        TopicViewHolder topicViewHolder = new TopicViewHolder(itemView, imageLoader, imageView);
        return topicViewHolder;
    }

    private View inflateItemView(ViewGroup parent, int layoutResId, int width) {

        // Inflating with a null root discards the layout's own root parameters, so RecyclerView
        // parameters are set explicitly. The parent only supplies the context.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, null, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return itemView;
    }
}
