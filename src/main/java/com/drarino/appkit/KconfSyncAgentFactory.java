/*
 * Builds the sync agent for the Kconf stream; SyncModule hands INSTANCE to a Lazy, which calls
 * invoke once on first access. The cache gets three shared-preference keys and the I/O scheduler,
 * and the agent also subscribes on the I/O scheduler.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import io.reactivex.schedulers.Schedulers;

final class KconfSyncAgentFactory extends Lambda implements Function0 {
    public static final KconfSyncAgentFactory INSTANCE = new KconfSyncAgentFactory();

    KconfSyncAgentFactory() {
        super(0);
    }

    public final StreamSyncAgent<KconfStream> create() {
        return new StreamSyncAgent(SystemTimeProvider.INSTANCE, new KconfStreamCache(DatabaseHolder.Companion.getInstance(), PreferencesModule.getSharedPreferences(), "stream_kconf_id", "stream_kconf_next_pull_date_ms", "stream_kconf_cached_tests", Schedulers.io()), ApiModule.INSTANCE.kconfStreamApi(), Schedulers.io());
    }

    @Override
    public Object invoke() {
        return create();
    }
}
