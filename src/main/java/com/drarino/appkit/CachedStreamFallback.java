package com.drarino.appkit;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

/**
 * Returns the cached stream when fetching the stream from the network fails.
 */
final class CachedStreamFallback implements Function {
    final Stream stream;

    CachedStreamFallback(Stream stream) {
        this.stream = stream;
    }

    /**
     * The error kind is ignored: any failure yields the stale stream held here.
     */
    public final Stream fallbackOnError(Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return this.stream;
    }

    @Override
    public Object apply(Object o) {
        return fallbackOnError((Throwable) o);
    }
}
