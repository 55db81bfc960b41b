// Stand-in for GIPHY Core SDK's GPHApiClient: a client that never reaches GIPHY and answers every request with an error.
package com.giphy.sdk.core.network.api;

import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.io.IOException;

/**
 * The GIPHY API client. This stand-in makes no network request: each call answers its handler
 * on the main thread with a null result and an IOException saying GIPHY is not reachable.
 */
public class GPHApiClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The key GIPHY would identify the app by; unused, as no request is sent. */
    public GPHApiClient(String apiKey) {
    }

    /** Searches GIPHY for query; lang and pingbackId may be null. */
    public void search(String query, MediaType type, Integer limit, Integer offset,
            RatingType rating, String lang, String pingbackId,
            CompletionHandler<ListMediaResponse> handler) {
        fail("search", handler);
    }

    /** Asks GIPHY for trending media. */
    public void trending(MediaType type, Integer limit, Integer offset, RatingType rating,
            CompletionHandler<ListMediaResponse> handler) {
        fail("trending", handler);
    }

    private void fail(final String endpoint, final CompletionHandler<ListMediaResponse> handler) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, new IOException("GIPHY is not reachable (" + endpoint + ")"));
            }
        });
    }
}
