/*
 * Base type holding a stream's id and the time in milliseconds of its next pull. StreamSyncAgent
 * calls isFresh with the current clock to choose between the cache and the network.
 */
package com.drarino.appkit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Data model of a stream that is synced from the network.
 */
public abstract class Stream {

    private final String id;
    private final long nextPullDateMs;

    public Stream(String id, long nextPullDateMs) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.id = id;
        this.nextPullDateMs = nextPullDateMs;
    }

    public String getId() {
        return this.id;
    }

    public long getNextPullDateMs() {
        return this.nextPullDateMs;
    }

    public final boolean isFresh(long nowMs) {
        // The comparison is strict: with nextPullDateMs at 1000, a now of 999 is fresh, but a now
        // of 1000 is already stale.
        return getNextPullDateMs() > nowMs;
    }
}
