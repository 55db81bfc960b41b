package com.drarino.appkit;

final class TopicSyncAgentFactory extends b.f.b.i implements b.f.a.a_2 {
    public static final TopicSyncAgentFactory INSTANCE = new TopicSyncAgentFactory();

    TopicSyncAgentFactory() {
        super(0);
    }

    public final StreamSyncAgent<TopicStream> create() {
        // The key strings carry the topics prefix. A new TopicsSorter is created for this cache
        // each time the factory runs.
        StreamCache topicStreamCache = new TopicStreamCache(DatabaseHolder.Companion.getInstance(), new TopicsSorter(), PreferencesModule.getSharedPreferences(), "stream_topics_id", "stream_topics_next_pull_date_ms", io.b.h.a_2.b());
        StreamApi topicStreamApi = ApiModule.INSTANCE.topicStreamApi();
        return new StreamSyncAgent(SystemTimeProvider.INSTANCE, topicStreamCache, topicStreamApi, io.b.h.a_2.b());
    }

    @Override
    public Object invoke() {
        return create();
    }
}
