package com.drarino.appkit;

import io.b.i_2;

import java.util.concurrent.Callable;

/**
 * Serves the cached stream while it is fresh; otherwise fetches it from the network and caches the result,
 * falling back to the cached stream when the fetch fails.
 */
public class StreamSyncAgent<S extends Stream> {

    private final i_2<S> observable;
    private final StreamCache<S> cache;
    private final StreamApi<S> api;
    private final TimeProvider timeProvider;

    public StreamSyncAgent(TimeProvider timeProvider,
            StreamCache<S> cache,
            StreamApi<S> api,
            io.b.l subscribeOnScheduler) {
        b.f.b.h.b(timeProvider, "timeProvider");
        b.f.b.h.b(cache, "cache");
        b.f.b.h.b(api, "api");
        b.f.b.h.b(subscribeOnScheduler, "subscribeOnScheduler");
        this.timeProvider = timeProvider;
        this.cache = cache;
        this.api = api;
        // Built once per agent; every get() draws from this same observable.
        this.observable = io.b.m.a(new Callable() {
            public final io.b.m<S> loadCachedStream() {
                return StreamSyncAgent.this.cache.get();
            }

            @Override
            public Object call() {
                return loadCachedStream();
            }
        }).a(new io.b.d.e_2() {
            public final io.b.m resolveCachedStream(Stream cachedStream) {
                b.f.b.h.b(cachedStream, "cachedStream");
                // A fresh cached stream is served without a network call. A stale one is passed to
                // the api so it can ask for a newer version, and it is served again if that fetch
                // fails.
                return cachedStream.isFresh(StreamSyncAgent.this.timeProvider.getNowMs()) ? io.b.m.a(cachedStream) : StreamSyncAgent.this.getFromNetworkAndCache((S) cachedStream).c(new CachedStreamFallback(cachedStream));
            }

            @Override
            public Object a(Object o) {
                return resolveCachedStream((Stream) o);
            }
        }).d(new io.b.d.e_2<Throwable, io.b.q<? extends S>>() {
            public final io.b.m<S> recoverFromError(Throwable it) {
                b.f.b.h.b(it, "it");
                // Reached when reading the cache fails. Passing null tells the api that no cached
                // stream is available.
                return StreamSyncAgent.this.getFromNetworkAndCache(null);
            }

            @Override
            public io.b.q<? extends S> a(Throwable error) {
                return recoverFromError(error);
            }
        }).b(subscribeOnScheduler).a().d();
    }

    /**
     * Only streams the api actually emits are saved, so a failed fetch does not write to the
     * cache.
     */
    private final io.b.m<S> getFromNetworkAndCache(S existingStream) {
        io.b.m<S> maybe = this.api.get(existingStream).b(new io.b.d.d_2<S>() {
            @Override
            public final void a(S it) {
                cache.save(it);
            }
        });
        b.f.b.h.a(maybe, "api.get(existingStream)\n\u2026uccess { cache.save(it) }");
        return maybe;
    }

    public final io.b.m<S> get() {
        io.b.m<S> single = this.observable.f();
        b.f.b.h.a(single, "getObservable.singleOrError()");
        return single;
    }
}
