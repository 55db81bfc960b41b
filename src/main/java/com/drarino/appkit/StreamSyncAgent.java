/*
 * Builds one shared reactive pipeline in the constructor and hands it out through get. The
 * pipeline reads the cache and checks freshness against the TimeProvider clock. It then either
 * returns the cached stream or asks the API for a newer one based on it, and saves every network
 * result into the cache. Because the pipeline ends in share, callers who subscribe while a run is
 * in flight receive that same result rather than starting a second read and fetch.
 */
package com.drarino.appkit;

import io.reactivex.Observable;

import java.util.concurrent.Callable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

/**
 * Serves the cached stream while it is fresh; otherwise fetches it from the network and caches the result,
 * falling back to the cached stream when the fetch fails.
 */
public class StreamSyncAgent<S extends Stream> {

    private final Observable<S> observable;
    private final StreamCache<S> cache;
    private final StreamApi<S> api;
    private final TimeProvider timeProvider;

    public StreamSyncAgent(TimeProvider timeProvider,
            StreamCache<S> cache,
            StreamApi<S> api,
            Scheduler subscribeOnScheduler) {
        Intrinsics.checkParameterIsNotNull(timeProvider, "timeProvider");
        Intrinsics.checkParameterIsNotNull(cache, "cache");
        Intrinsics.checkParameterIsNotNull(api, "api");
        Intrinsics.checkParameterIsNotNull(subscribeOnScheduler, "subscribeOnScheduler");
        this.timeProvider = timeProvider;
        this.cache = cache;
        this.api = api;
        // defer postpones the cache read until subscription, so each new run reads the cache
        // afresh instead of once at construction.
        this.observable = Single.defer(new Callable() {
            public final Single<S> loadCachedStream() {
                return StreamSyncAgent.this.cache.get();
            }

            @Override
            public Object call() {
                return loadCachedStream();
            }
        }).flatMap(new Function() {
            public final Single resolveCachedStream(Stream cachedStream) {
                Intrinsics.checkParameterIsNotNull(cachedStream, "cachedStream");
                // A stale stream is sent to the API as the base for the update; if that fetch
                // fails, onErrorReturn yields the stale cached stream instead of an error.
                return cachedStream.isFresh(StreamSyncAgent.this.timeProvider.getNowMs()) ? Single.just(cachedStream) : StreamSyncAgent.this.getFromNetworkAndCache((S) cachedStream).onErrorReturn(new CachedStreamFallback(cachedStream));
            }

            @Override
            public Object apply(Object o) {
                return resolveCachedStream((Stream) o);
            }
        }).onErrorResumeNext(new Function<Throwable, SingleSource<? extends S>>() {
            public final Single<S> recoverFromError(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Reached when reading the cache or checking freshness fails; the API is then
                // asked with null, meaning there is no cached stream, and an error from this fetch
                // goes to the subscriber.
                return StreamSyncAgent.this.getFromNetworkAndCache(null);
            }

            @Override
            public SingleSource<? extends S> apply(Throwable error) {
                return recoverFromError(error);
            }
        }).subscribeOn(subscribeOnScheduler).toObservable().share();
    }

    private final Single<S> getFromNetworkAndCache(S existingStream) {
        Single<S> maybe = this.api.get(existingStream).doOnSuccess(new Consumer<S>() {
            @Override
            public final void accept(S it) {
                // Saving happens only on success, so a failed fetch leaves the cache untouched.
                cache.save(it);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(maybe, "api.get(existingStream)\n\u2026uccess { cache.save(it) }");
        return maybe;
    }

    public final Single<S> get() {
        // singleOrError turns the shared observable back into a Single; a subscription made after
        // a run has finished starts a new run.
        Single<S> single = this.observable.singleOrError();
        Intrinsics.checkExpressionValueIsNotNull(single, "getObservable.singleOrError()");
        return single;
    }
}
