/*
 * Topic list adapter with a featured section size and featured item view type of zero. It passes
 * empty strings and an empty list as the leading superclass arguments, and hands the topics, view
 * holder factory and image size to TopicListAdapter.
 */
package com.drarino.appkit;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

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
        // Java runs super first, so TopicListAdapter receives the arguments before the
        // Intrinsics.checkParameterIsNotNull calls below see them.
        super("", CollectionsKt.emptyList(), "", topics, topicViewHolderFactory, imageSize);
        Intrinsics.checkParameterIsNotNull(topics, "topics");
        Intrinsics.checkParameterIsNotNull(topicViewHolderFactory, "topicViewHolderFactory");
        Intrinsics.checkParameterIsNotNull(imageSize, "imageSize");
    }
}
