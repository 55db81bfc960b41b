// Stand-in for GIPHY Core SDK's CompletionHandler: the callback of a GIPHY request.
package com.giphy.sdk.core.network.api;

/** Receives a request's result, or null and the error that stopped it. */
public interface CompletionHandler<T> {
    void onComplete(T result, Throwable e);
}
