package com.drarino.appkit;

import b.g_2;
import b.h_2;

/**
 * Sync workers that poll network for updated resource.
 */
public final class SyncModule {
    /**
     * The order here (0 periodicSyncHelper, 1 topicSyncAgent, 2 plasetSyncAgent, 3 kconfSyncAgent)
     * must match the index each getter reads.
     */
    static final b.i.i[] delegatedProperties = new b.i.i[]{b.f.b.s.a(new b.f.b.q(b.f.b.s.a(SyncModule.class), "periodicSyncHelper",
        "getPeriodicSyncHelper()Lcom/drarino/appkit/PeriodicSyncHelper;")), b.f.b.s.a(new b.f.b.q(b.f.b.s.a(SyncModule.class), "topicSyncAgent",
        "getTopicSyncAgent()Lcom/drarino/appkit/StreamSyncAgent;")), b.f.b.s.a(new b.f.b.q(b.f.b.s.a(SyncModule.class), "plasetSyncAgent",
        "getPlasetSyncAgent()Lcom/drarino/appkit/StreamSyncAgent;")), b.f.b.s.a(new b.f.b.q(b.f.b.s.a(SyncModule.class), "kconfSyncAgent",
        "getKconfSyncAgent()Lcom/drarino/appkit/StreamSyncAgent;"))};
    public static final SyncModule INSTANCE = new SyncModule();
    /**
     * Each holder is built from its factory's INSTANCE. PeriodicSyncHelperFactory itself calls
     * getTopicSyncAgent, so the helper depends on the topic holder.
     */
    private static final g_2 periodicSyncHelperLazy = h_2.a(PeriodicSyncHelperFactory.INSTANCE);
    private static final g_2 topicSyncAgentLazy = h_2.a(TopicSyncAgentFactory.INSTANCE);
    private static final g_2 plasetSyncAgentLazy = h_2.a(PlasetSyncAgentFactory.INSTANCE);
    private static final g_2 kconfSyncAgentLazy = h_2.a(KconfSyncAgentFactory.INSTANCE);

    private SyncModule() {
    }

    public static final PeriodicSyncHelper getPeriodicSyncHelper() {
        g_2 periodicSyncHelperLazy = SyncModule.periodicSyncHelperLazy;
        SyncModule syncModule = INSTANCE;
        b.i.i property = delegatedProperties[0];
        return (PeriodicSyncHelper) periodicSyncHelperLazy.a();
    }

    public static void periodicSyncHelper$annotations() {
    }

    /**
     * Unlike the other getters this one is not static, so callers reach it through
     * SyncModule.INSTANCE.
     */
    public final StreamSyncAgent<TopicStream> getTopicSyncAgent() {
        g_2 topicSyncAgentLazy = SyncModule.topicSyncAgentLazy;
        b.i.i property = delegatedProperties[1];
        return (StreamSyncAgent) topicSyncAgentLazy.a();
    }

    public static final StreamSyncAgent<PlasetStream> getPlasetSyncAgent() {
        g_2 plasetSyncAgentLazy = SyncModule.plasetSyncAgentLazy;
        SyncModule syncModule = INSTANCE;
        b.i.i property = delegatedProperties[2];
        return (StreamSyncAgent) plasetSyncAgentLazy.a();
    }

    public static void plasetSyncAgent$annotations() {
    }

    public static final StreamSyncAgent<KconfStream> getKconfSyncAgent() {
        g_2 kconfSyncAgentLazy = SyncModule.kconfSyncAgentLazy;
        SyncModule syncModule = INSTANCE;
        b.i.i property = delegatedProperties[3];
        return (StreamSyncAgent) kconfSyncAgentLazy.a();
    }

    public static void kconfSyncAgent$annotations() {
    }
}
