/*
 * Disk cache for the topic stream. Reads load topics from the database holder, sort them by topic
 * type and score, and wrap them with the stream id and next pull date supplied by the base class.
 * Writes store only the topic list. An empty database counts as a cache miss and is reported by
 * throwing.
 */
package com.drarino.appkit;

import io.reactivex.Scheduler;

import java.util.List;

public final class TopicStreamCache extends AbstractStreamCache<TopicStream> {

    private final DatabaseHolder databaseHolder;
    private final TopicsSorter topicsSorter;

    public TopicStreamCache(DatabaseHolder databaseHolder,
                            TopicsSorter topicsSorter,
                            PreferencesModule.PreferencesSource prefsSource,
                            String streamIdPrefKey,
                            String streamNextPullDateMsKey,
                            Scheduler subscribeOnScheduler) {
        super(prefsSource, streamIdPrefKey, streamNextPullDateMsKey, subscribeOnScheduler);

        this.databaseHolder = databaseHolder;
        this.topicsSorter = topicsSorter;
    }

    @Override
    public TopicStream readStreamData(String streamId, long nextPullDateMs) {
        List<EmPlasetTopic> topics =
                topicsSorter.sortByTopicTypeAndScore(databaseHolder.readTopics());
        if (topics.isEmpty()) {
            // sneakyThrow itself throws, so the outer throw never runs. It only lets the compiler
            // accept that this path returns no value.
            throw sneakyThrow(new Throwable("No topics in cache"));
        }
        return new TopicStream(streamId, nextPullDateMs, topics);
    }

    @Override
    public void writeStreamData(TopicStream stream) {
        databaseHolder.writeTopics(stream.getTopics());
    }

    // Throws a checked Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
