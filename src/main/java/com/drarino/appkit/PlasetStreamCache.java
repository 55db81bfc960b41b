/*
 * Saves and restores the plaset stream across three stores: the plaset in the database, the
 * platform extra data in KapiMetadataRepository, and the cache timestamp in preferences. Reading
 * prefers the in-memory plaset from PlasetRepository and falls back to the database when that
 * plaset has no id. The stream id and next pull date arrive as arguments to readStreamData. Their
 * preference keys and the scheduler are handed to the AbstractStreamCache base.
 */
package com.drarino.appkit;

import io.reactivex.Scheduler;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PlasetStreamCache extends AbstractStreamCache<PlasetStream> {
    /**
     * Property reference passed to LongPreference getValue and setValue by the
     * plasetCacheTimestamp accessors.
     */
    static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PlasetStreamCache.class), "plasetCacheTimestamp", "getPlasetCacheTimestamp()Ljava/lang/Long;"))};
    private final DatabaseHolder databaseHolder;
    private final KapiMetadataRepository kapiMetadataRepository;
    private final PlasetRepository plasetRepository;
    private final PreferencesModule.LongPreference cacheTimestamp;

    private final Long getPlasetCacheTimestamp() {
        // The boxed Long is passed through as is, so the stream carries whatever the preference
        // yields.
        return this.cacheTimestamp.getValue(this, delegatedProperties[0]);
    }




    private final void setPlasetCacheTimestamp(Long value) {
        this.cacheTimestamp.setValue(this, delegatedProperties[0], value);
    }

    @Override
    public PlasetStream readStreamData(String id, long nextPullDateMs){
        Plaset plaset = plasetRepository.getPlaset();
        // A plaset without an id counts as not loaded, so the stored copy is read from the
        // database; a null read throws NullPointerException.
        if(plaset.getPlasetId() == null){
            plaset = databaseHolder.readPlaset();

            if(plaset == null){
                throw new NullPointerException();
            }
        }
        return new PlasetStream(id, nextPullDateMs, getPlasetCacheTimestamp(), plaset, kapiMetadataRepository.getPlasetExtraData());
    }

    @Override
    public void writeStreamData(PlasetStream stream) {
        // Writes go to the same three stores that readStreamData reads: database, metadata
        // repository, then the timestamp preference.
        databaseHolder.writePlaset(stream.getPlaset());
        kapiMetadataRepository.setPlasetExtraData(stream.getPlatformExtraData());
        setPlasetCacheTimestamp(stream.getCacheTimestamp());
    }

    public PlasetStreamCache(DatabaseHolder databaseHolder,
                             KapiMetadataRepository kapiMetadataRepository,
                             PlasetRepository plasetRepository,
                             PreferencesModule.PreferencesSource prefsSource,
                             String streamIdPrefKey,
                             String streamNextPullDateMsKey,
                             Scheduler subscribeOnScheduler) {
        super(prefsSource, streamIdPrefKey, streamNextPullDateMsKey, subscribeOnScheduler);

        this.databaseHolder = databaseHolder;
        this.kapiMetadataRepository = kapiMetadataRepository;
        this.plasetRepository = plasetRepository;
        // The timestamp uses a fixed preference key, not one of the keys passed into the
        // constructor.
        this.cacheTimestamp = new PreferencesModule.LongPreference(prefsSource, "plaset_cache_timestamp");
    }
}
