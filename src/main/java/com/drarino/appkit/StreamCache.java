package com.drarino.appkit;

public interface StreamCache<S extends Stream> {

    /**
     * An error here leads StreamSyncAgent to fetch with no existing stream.
     */
    io.b.m<S> get();

    void save(S s);
}
