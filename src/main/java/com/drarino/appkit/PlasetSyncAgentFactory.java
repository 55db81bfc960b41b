/*
 * Builds the sync agent for the Plaset stream, called once through SyncModule's Lazy on first
 * access. Its cache combines the database, the Kapi metadata repository, the Plaset repository and
 * two shared-preference keys, and cache work and agent subscriptions both use the I/O scheduler.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import io.reactivex.schedulers.Schedulers;

final class PlasetSyncAgentFactory extends Lambda implements Function0 {
    public static final PlasetSyncAgentFactory INSTANCE = new PlasetSyncAgentFactory();

    PlasetSyncAgentFactory() {
        super(0);
    }

    public final StreamSyncAgent<PlasetStream> create() {
        return new StreamSyncAgent(SystemTimeProvider.INSTANCE, new PlasetStreamCache(DatabaseHolder.Companion.getInstance(), ConfigModule.getKapiMetadataRepository(), PlasetRepository.Companion.getInstance(), PreferencesModule.getSharedPreferences(), "stream_plaset_id", "stream_plaset_next_pull_date_ms", Schedulers.io()), ApiModule.INSTANCE.plasetStreamApi(), Schedulers.io());
    }

    @Override
    public Object invoke() {
        return create();
    }
}
