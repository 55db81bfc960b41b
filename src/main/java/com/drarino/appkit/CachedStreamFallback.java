package com.drarino.appkit;

/**
 * Returns the cached stream when fetching the stream from the network fails.
 */
final class CachedStreamFallback implements io.b.d.e_2 {
    final Stream stream;

    CachedStreamFallback(Stream stream) {
        this.stream = stream;
    }

    /**
     * The error kind is ignored: any failure yields the stale stream held here.
     */
    public final Stream fallbackOnError(Throwable it) {
        b.f.b.h.b(it, "it");
        return this.stream;
    }

    @Override
    public Object a(Object o) {
        return fallbackOnError((Throwable) o);
    }
}
