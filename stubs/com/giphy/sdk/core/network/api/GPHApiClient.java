// Stand-in for GIPHY Core SDK's GPHApiClient: it asks the GIPHY-style server at the address in the
// system property "giphy.api.url" (unset: every request answers with an error, as no server is known).
package com.giphy.sdk.core.network.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.google.gson.Gson;
import com.kikatech.config.HttpText;

import java.io.IOException;

/**
 * The GIPHY API client. Requests go to {base}v1/gifs/search or {base}v1/gifs/trending (stickers
 * under v1/stickers) on a background thread; the JSON answer is parsed into a ListMediaResponse and
 * handed to the handler on the main thread, or null and the error that stopped the request.
 */
public class GPHApiClient {
    /** The setting that holds the server's address; requests fail while it is unset. */
    private static final String URL_PROPERTY = "giphy.api.url";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String apiKey;

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Searches for query; lang and pingbackId may be null. */
    public void search(String query, MediaType type, Integer limit, Integer offset,
            RatingType rating, String lang, String pingbackId,
            CompletionHandler<ListMediaResponse> handler) {
        Uri.Builder builder = endpoint(type, "search");
        if (builder != null) {
            builder.appendQueryParameter("q", query);
            if (lang != null) {
                builder.appendQueryParameter("lang", lang);
            }
            if (pingbackId != null) {
                builder.appendQueryParameter("pingback_id", pingbackId);
            }
        }
        request("search", builder, limit, offset, rating, handler);
    }

    /** Asks for trending media. */
    public void trending(MediaType type, Integer limit, Integer offset, RatingType rating,
            CompletionHandler<ListMediaResponse> handler) {
        request("trending", endpoint(type, "trending"), limit, offset, rating, handler);
    }

    /** The address of an endpoint with the api key, or null when no server is configured. */
    private Uri.Builder endpoint(MediaType type, String name) {
        String base = System.getProperty(URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return null;
        }
        String kind = type == MediaType.sticker ? "stickers" : "gifs";
        return Uri.parse(base).buildUpon().appendEncodedPath("v1/" + kind + "/" + name)
                .appendQueryParameter("api_key", apiKey);
    }

    private void request(final String endpoint, final Uri.Builder builder, Integer limit,
            Integer offset, RatingType rating, final CompletionHandler<ListMediaResponse> handler) {
        if (builder == null) {
            deliver(handler, null, new IOException("GIPHY is not reachable (" + endpoint + ")"));
            return;
        }
        if (limit != null) {
            builder.appendQueryParameter("limit", String.valueOf(limit));
        }
        if (offset != null) {
            builder.appendQueryParameter("offset", String.valueOf(offset));
        }
        if (rating != null) {
            builder.appendQueryParameter("rating", rating.name());
        }
        final String address = builder.build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListMediaResponse response = new Gson().fromJson(HttpText.download(address), ListMediaResponse.class);
                    if (response == null) {
                        throw new IOException("empty answer (" + endpoint + ")");
                    }
                    deliver(handler, response, null);
                } catch (Exception e) {
                    deliver(handler, null, e);
                }
            }
        }, "giphy-" + endpoint).start();
    }

    private void deliver(final CompletionHandler<ListMediaResponse> handler,
            final ListMediaResponse result, final Throwable error) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(result, error);
            }
        });
    }
}
