/*
 * Orders topics by a derived class rank, highest first: EDITORIAL ranks 2, SMART ranks 1 and any
 * other class ranks 0. The descending order comes from comparing t2's rank against t's.
 */
package com.drarino.appkit;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class TopicClassComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(Integer.valueOf(((EmPlasetTopic) t2).getTopicClass() != EmPlasetTopic.TopicClass.EDITORIAL ? ((EmPlasetTopic) t2).getTopicClass() == EmPlasetTopic.TopicClass.SMART ? 1 : 0 : 2), Integer.valueOf(((EmPlasetTopic) t).getTopicClass() != EmPlasetTopic.TopicClass.EDITORIAL ? ((EmPlasetTopic) t).getTopicClass() == EmPlasetTopic.TopicClass.SMART ? 1 : 0 : 2));
    }
}
