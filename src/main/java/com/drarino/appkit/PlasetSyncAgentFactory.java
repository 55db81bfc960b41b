package com.drarino.appkit;

final class PlasetSyncAgentFactory extends b.f.b.i implements b.f.a.a_2 {
    public static final PlasetSyncAgentFactory INSTANCE = new PlasetSyncAgentFactory();

    PlasetSyncAgentFactory() {
        super(0);
    }

    public final StreamSyncAgent<PlasetStream> create() {
        // Unlike the other caches, this one also needs the kapi metadata repository and the plaset
        // repository. Its two key strings carry the plaset prefix.
        return new StreamSyncAgent(SystemTimeProvider.INSTANCE, new PlasetStreamCache(DatabaseHolder.Companion.getInstance(), ConfigModule.getKapiMetadataRepository(), PlasetRepository.Companion.getInstance(), PreferencesModule.getSharedPreferences(), "stream_plaset_id", "stream_plaset_next_pull_date_ms", io.b.h.a_2.b()), ApiModule.INSTANCE.plasetStreamApi(), io.b.h.a_2.b());
    }

    @Override
    public Object invoke() {
        return create();
    }
}
