/*
 * Builds a new OkHttpClient with builder defaults on every call; nothing is cached or shared here.
 */
package com.drarino.appkit;

import okhttp3.OkHttpClient;

public final class HttpModule {

    public static final HttpModule INSTANCE = new HttpModule();

    private HttpModule() {
    }

    public static final OkHttpClient defaultHttpClient() {
        return new OkHttpClient.Builder().build();
    }

}
