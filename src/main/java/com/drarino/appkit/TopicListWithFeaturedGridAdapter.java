/*
 * Featured-grid adapter: each featured topic is its own item in the featured section, so the
 * section size equals the featured topic count, and featured items use view type 11. Everything
 * else comes from TopicListAdapter.
 */
package com.drarino.appkit;

import java.util.List;

public final class TopicListWithFeaturedGridAdapter extends TopicListAdapter {

    public TopicListWithFeaturedGridAdapter(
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
        return featuredTopics.size();
    }

    @Override
    public int getFeaturedTopicItemViewType() {
        return 11;
    }
}
