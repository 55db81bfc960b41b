/*
 * An OkHttp interceptor that logs each request's path, decodes the URL query into an ordered map
 * and offers both to tryLocalResponse; a null reply sends the request on through chain.proceed
 * unchanged.
 */
package com.bralerix.request.logging;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class LoggingInterceptor implements Interceptor {
    public static final String logTag = "a";

    private int requestCount = 0;

    // parse query parameters
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        final String query = url.getQuery();
        final Map<String, String> queryPairs = new LinkedHashMap<>();
        if (query == null) {
            return queryPairs;
        }
        for (String s : query.split("&")) {
            final int index = s.indexOf('=');
            if (index < 0) {
                queryPairs.put(URLDecoder.decode(s, "UTF-8"), "");
                continue;
            }
            queryPairs.put(URLDecoder.decode(s.substring(0, index), "UTF-8"),
                    URLDecoder.decode(s.substring(index + 1), "UTF-8"));
        }
        return queryPairs;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final String path = chain.request().url().uri().getPath();
        Log.d(logTag, "intercept: path=" + path);
        final Map<String, String> params = parseQuery(chain.request().url().url());

        Response response = tryLocalResponse(chain, path, params);
        if (null == response) {
            Log.i(logTag, "intercept: null == response");
            response = chain.proceed(chain.request());
        }

        return response;
    }

    // no local response is served, so every request goes on through the chain
    private Response tryLocalResponse(Chain chain, final String path, final Map<String, String> params) {
        return null;
    }
}
