/*
 * Builds the topic stream sync agent once, on first access through SyncModule's Lazy. Its cache
 * holds a TopicsSorter alongside the database and two shared-preference keys, and cache work and
 * agent subscriptions both use the I/O scheduler.
 */
package com.drarino.appkit;

import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TopicSyncAgentFactory extends Lambda implements Function0 {
    public static final TopicSyncAgentFactory INSTANCE = new TopicSyncAgentFactory();

    TopicSyncAgentFactory() {
        super(0);
    }

    public final StreamSyncAgent<TopicStream> create() {
        StreamCache topicStreamCache = new TopicStreamCache(DatabaseHolder.Companion.getInstance(), new TopicsSorter(), PreferencesModule.getSharedPreferences(), "stream_topics_id", "stream_topics_next_pull_date_ms", Schedulers.io());
        StreamApi topicStreamApi = ApiModule.INSTANCE.topicStreamApi();
        return new StreamSyncAgent(SystemTimeProvider.INSTANCE, topicStreamCache, topicStreamApi, Schedulers.io());
    }

    @Override
    public Object invoke() {
        return create();
    }
}
