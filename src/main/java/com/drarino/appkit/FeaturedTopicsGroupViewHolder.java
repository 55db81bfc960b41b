/*
 * Row holder that hosts an inner RecyclerView of featured topics. The constructor configures the
 * inner list once: layout manager, nested scrolling off, and spacing from a dimension resource.
 * Each bind installs a fresh FeaturedTopicsAdapter with the given topics and settings. The static
 * create method delegates to the Companion, which inflates the group layout and wraps it in this
 * holder.
 */
package com.drarino.appkit;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class FeaturedTopicsGroupViewHolder extends RecyclerView.ViewHolder {

    public static final Companion Companion = new Companion();

    private final RecyclerView recyclerView;

    public FeaturedTopicsGroupViewHolder(View itemView) {
        super(itemView);

        // The inflated layout must contain a RecyclerView with id em_recycler_view; otherwise the
        // cast or the calls below throw.
        View recyclerView = itemView.findViewById(R.id.em_recycler_view);
        this.recyclerView = (RecyclerView) recyclerView;

        // Horizontal list of featured topics inside the vertical list
        this.recyclerView.setNestedScrollingEnabled(false);
        // Orientation 0 equals LinearLayoutManager.HORIZONTAL, and false means items are not laid
        // out in reverse.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), 0, false));
        this.recyclerView.addItemDecoration(
                new LinearSpacingDecoration(
                        itemView.getResources().getDimensionPixelSize(TopicListAdapterFactory.Companion.getFEATURED_TOPIC_INNER_SPACING_RES()),
                        0));
    }

    public static final FeaturedTopicsGroupViewHolder create(ViewGroup group) {
        return Companion.create(group);
    }

    public final void bind(List<EmPlasetTopic> featuredTopics,
                           int spacing,
                           TopicViewHolderFactory topicViewHolderFactory,
                           ImageSizeSpec imageSize,
                           OnTopicSelectedInternalListener listener) {
        // A new adapter is set on every bind, so a recycled row fully drops the previous topics
        // and listener.
        this.recyclerView.setAdapter(
                new FeaturedTopicsAdapter(
                        featuredTopics,
                        spacing,
                        topicViewHolderFactory,
                        imageSize,
                        listener));
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public static final class Companion {

        private Companion() {
        }

        public final FeaturedTopicsGroupViewHolder create(ViewGroup parent) {
            return new FeaturedTopicsGroupViewHolder(ViewExtensionsKt.inflate(parent, R.layout.em_item_featured_topics_group));
        }

    }

}
