/*
 * Holds one topic cell. The caller supplies the image view, the name view is looked up in the item
 * layout, and bind fills both and wires taps to the listener.
 */
package com.drarino.appkit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class TopicViewHolder extends RecyclerView.ViewHolder {

    private final ImageView topicImage;
    private final TextView topicName;
    private final EmImageLoader imageLoader;

    public TopicViewHolder(View itemView, EmImageLoader imageLoader, ImageView topicImage) {
        super(itemView);

        this.imageLoader = imageLoader;
        this.topicImage = topicImage;

        View findViewById = itemView.findViewById(R.id.topic_name);
        topicName = (TextView) findViewById;
    }

    public void bind(final EmPlasetTopic topic, int textColor, final
                      OnTopicSelectedInternalListener listener) {

        String imageUrl = topic.getCoverImage();
        // An empty cover URL skips the loader call entirely.
        if (!imageUrl.isEmpty()) {
            imageLoader.load(imageUrl, topicImage, Integer.valueOf(R.drawable.em_content_loading_placeholder), null);
        }

        // The click listener is replaced on every bind, so a recycled holder reports the topic it
        // currently shows, along with itself.
        itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                listener.onTopicSelected(topic, TopicViewHolder.this);
            }
        });
        topicName.setText(topic.getName());
        topicName.setTextColor(textColor);
    }
}
