package com.drarino.appkit;

import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TopicsSorter {

    public final List<EmPlasetTopic> sortByTopicTypeAndScore(Collection<EmPlasetTopic> topics) {
        Intrinsics.checkParameterIsNotNull(topics, "topics");

        // editorial topics first, then smart ones, then the rest; ties broken by descending score
        TopicClassComparator<EmPlasetTopic> byTopicType = new TopicClassComparator<>();
        // The score comparator runs only for pairs whose topic-type comparison returns 0.
        return CollectionsKt.sortedWith(topics, new ThenByScoreComparator<>(byTopicType));
    }
}
