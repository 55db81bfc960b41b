/*
 * RecyclerView adapter that shows a fixed list of topics, one item each, all built by the
 * factory's featured variant with one shared image size. On bind, each holder gets its topic, the
 * spacing, and a wrapper listener that forwards selections to the adapter's listener.
 */
package com.drarino.appkit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class FeaturedTopicsAdapter extends RecyclerView.Adapter<TopicViewHolder> {

    private final List<EmPlasetTopic> topics;

    private final int spacing;

    private final TopicViewHolderFactory topicViewHolderFactory;

    private final ImageSizeSpec imageSize;

    private OnTopicSelectedInternalListener listener;

    /**
     * The caller's list is kept by reference, so its size and order define the items.
     */
    public FeaturedTopicsAdapter(List<EmPlasetTopic> featuredTopics,
                                 int spacing,
                                 TopicViewHolderFactory topicViewHolderFactory,
                                 ImageSizeSpec imageSize,
                                 OnTopicSelectedInternalListener listener) {
        this.topics = featuredTopics;
        this.spacing = spacing;
        this.topicViewHolderFactory = topicViewHolderFactory;
        this.imageSize = imageSize;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        holder.bind(topics.get(position), spacing, new OnTopicSelectedInternalListener() {
            @Override
            public void onTopicSelected(EmPlasetTopic selectedTopic,
                                        TopicViewHolder selectedViewHolder) {
                // The field is read when the tap happens, not at bind time. A null listener makes
                // selections do nothing.
                OnTopicSelectedInternalListener listener = FeaturedTopicsAdapter.this.listener;
                if (listener != null) {
                    listener.onTopicSelected(selectedTopic, selectedViewHolder);
                }
            }
        });
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every item uses the same featured holder.
        return topicViewHolderFactory.createFeatured(parent, imageSize);
    }

}
