/*
 * Central holder for the sync objects: one periodic helper and three stream sync agents, each
 * created by its factory on first access through a Lazy and then reused. Creating the periodic
 * helper also creates the topic agent, because its factory asks getTopicSyncAgent for it.
 */
package com.drarino.appkit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Sync workers that poll network for updated resource.
 */
public final class SyncModule {
    /**
     * Reflection handles for the four lazy properties; indices 0 to 3 match the helper, topic,
     * Plaset and Kconf getters in that order.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SyncModule.class), "periodicSyncHelper",
        "getPeriodicSyncHelper()Lcom/drarino/appkit/PeriodicSyncHelper;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SyncModule.class), "topicSyncAgent",
        "getTopicSyncAgent()Lcom/drarino/appkit/StreamSyncAgent;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SyncModule.class), "plasetSyncAgent",
        "getPlasetSyncAgent()Lcom/drarino/appkit/StreamSyncAgent;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SyncModule.class), "kconfSyncAgent",
        "getKconfSyncAgent()Lcom/drarino/appkit/StreamSyncAgent;"))};
    public static final SyncModule INSTANCE = new SyncModule();
    /**
     * Each Lazy runs its factory once, on the first getValue call, so each agent keeps a single
     * shared pipeline for the whole process.
     */
    private static final Lazy periodicSyncHelperLazy = LazyKt.lazy(PeriodicSyncHelperFactory.INSTANCE);
    private static final Lazy topicSyncAgentLazy = LazyKt.lazy(TopicSyncAgentFactory.INSTANCE);
    private static final Lazy plasetSyncAgentLazy = LazyKt.lazy(PlasetSyncAgentFactory.INSTANCE);
    private static final Lazy kconfSyncAgentLazy = LazyKt.lazy(KconfSyncAgentFactory.INSTANCE);

    private SyncModule() {
    }

    public static final PeriodicSyncHelper getPeriodicSyncHelper() {
        Lazy periodicSyncHelperLazy = SyncModule.periodicSyncHelperLazy;
        SyncModule syncModule = INSTANCE;
        KProperty property = delegatedProperties[0];
        return (PeriodicSyncHelper) periodicSyncHelperLazy.getValue();
    }

    /**
     * Unlike the other getters this is an instance method, so callers reach it through INSTANCE.
     */
    public final StreamSyncAgent<TopicStream> getTopicSyncAgent() {
        Lazy topicSyncAgentLazy = SyncModule.topicSyncAgentLazy;
        KProperty property = delegatedProperties[1];
        return (StreamSyncAgent) topicSyncAgentLazy.getValue();
    }

    public static final StreamSyncAgent<PlasetStream> getPlasetSyncAgent() {
        Lazy plasetSyncAgentLazy = SyncModule.plasetSyncAgentLazy;
        SyncModule syncModule = INSTANCE;
        KProperty property = delegatedProperties[2];
        return (StreamSyncAgent) plasetSyncAgentLazy.getValue();
    }

    /**
     * The first call pays for building the cache, the API client and the agent; later calls only
     * return the stored agent.
     */
    public static final StreamSyncAgent<KconfStream> getKconfSyncAgent() {
        Lazy kconfSyncAgentLazy = SyncModule.kconfSyncAgentLazy;
        SyncModule syncModule = INSTANCE;
        KProperty property = delegatedProperties[3];
        return (StreamSyncAgent) kconfSyncAgentLazy.getValue();
    }
}
