/*
 * Creates the periodic sync helper when SyncModule's lazy value is first read. The helper is given
 * the topic sync agent, so building it also forces that agent's own lazy creation, and it uses the
 * system clock and the computation scheduler.
 */
package com.drarino.appkit;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PeriodicSyncHelperFactory extends Lambda implements Function0 {
    public static final PeriodicSyncHelperFactory INSTANCE = new PeriodicSyncHelperFactory();

    PeriodicSyncHelperFactory() {
        super(0);
    }

    public final PeriodicSyncHelper create() {
        StreamSyncAgent topicSyncAgent = SyncModule.INSTANCE.getTopicSyncAgent();
        TimeProvider systemTimeProvider = SystemTimeProvider.INSTANCE;
        Scheduler scheduler = Schedulers.computation();
        Intrinsics.checkExpressionValueIsNotNull(scheduler, "Schedulers.computation()");
        return new PeriodicSyncHelper(topicSyncAgent, systemTimeProvider, scheduler);
    }

    @Override
    public Object invoke() {
        return create();
    }
}
