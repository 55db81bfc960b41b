/*
 * Storage contract that StreamSyncAgent reads the last stream from and writes each network result
 * to.
 */
package com.drarino.appkit;

import io.reactivex.Single;

public interface StreamCache<S extends Stream> {

    Single<S> get();

    void save(S s);
}
