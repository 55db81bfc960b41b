package com.drarino.appkit;

import java.util.List;

public final class UniformTopicListAdapter extends TopicListAdapter {
    @Override
    protected int getFeaturedTopicItemViewType() {
        return 0;
    }

    @Override
    protected int getFeaturedTopicSectionSize() {
        return 0;
    }

    public UniformTopicListAdapter(List<EmPlasetTopic> topics, TopicViewHolderFactory topicViewHolderFactory, ImageSizeSpec imageSize) {
        // Java runs super first, so TopicListAdapter receives the arguments before the b.f.b.h.b
        // calls below see them.
        super("", b.a.k.a(), "", topics, topicViewHolderFactory, imageSize);
        b.f.b.h.b(topics, "topics");
        b.f.b.h.b(topicViewHolderFactory, "topicViewHolderFactory");
        b.f.b.h.b(imageSize, "imageSize");
    }
}
