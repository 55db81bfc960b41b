package com.drarino.appkit;

final class PeriodicSyncHelperFactory extends b.f.b.i implements b.f.a.a_2 {
    public static final PeriodicSyncHelperFactory INSTANCE = new PeriodicSyncHelperFactory();

    PeriodicSyncHelperFactory() {
        super(0);
    }

    public final PeriodicSyncHelper create() {
        // Takes the topic agent through SyncModule, so the helper gets whatever that holder
        // returns instead of building its own agent.
        StreamSyncAgent topicSyncAgent = SyncModule.INSTANCE.getTopicSyncAgent();
        TimeProvider systemTimeProvider = SystemTimeProvider.INSTANCE;
        // The helper is given the computation scheduler.
        io.b.l scheduler = io.b.h.a_2.a();
        b.f.b.h.a(scheduler, "Schedulers.computation()");
        return new PeriodicSyncHelper(topicSyncAgent, systemTimeProvider, scheduler);
    }

    @Override
    public Object invoke() {
        return create();
    }
}
