/*
 * Featured-ribbon adapter: the whole featured section counts as a single item, whatever the number
 * of featured topics, with view type 40 instead of the grid variant's 11. Everything else comes
 * from TopicListAdapter.
 */
package com.drarino.appkit;

import java.util.List;

public final class TopicListWithFeaturedRibbonAdapter extends TopicListAdapter {

    public TopicListWithFeaturedRibbonAdapter(
            String featuredSectionTitle,
            List<EmPlasetTopic> featuredTopics,
            String regularSectionTitle,
            List<EmPlasetTopic> regularTopics,
            TopicViewHolderFactory topicViewHolderFactory,
            ImageSizeSpec imageSize) {
        super(
                featuredSectionTitle,
                featuredTopics,
                regularSectionTitle,
                regularTopics,
                topicViewHolderFactory,
                imageSize);
    }

    @Override
    public int getFeaturedTopicSectionSize() {
        return 1;
    }

    @Override
    public int getFeaturedTopicItemViewType() {
        return 40;
    }
}
