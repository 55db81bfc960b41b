/*
 * Builds the HTTP clients used for network calls. init stores the Application, and buildHttpClient
 * makes an OkHttp client with logging and context interceptors and a shared disk cache. create
 * wraps such a client in a Retrofit service that uses Gson. execute is a separate path for plain
 * downloads: it uses a bare client whose network interceptor wraps the response body in
 * ProgressResponseBody, so each read reports progress to a ProgressListener.
 */
package com.bralerix.themecreator.download;

import android.app.Application;
import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.request.ContextInterceptor;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum ApiClient {
    INSTANCE;

    /**
     * Set by init; while it is null, buildHttpClient falls back to AppContext.get(), so calling
     * init is optional.
     */
    private static Application appContext;

    private static Cache sharedCache;

    /**
     * Creates the cache once, at 50 * 1024 * 1024 = 52,428,800 bytes, and returns that same object
     * afterwards, ignoring cacheDir. Synchronized so that two first calls can't create two caches
     * over one directory.
     */
    private static synchronized Cache getCache(File cacheDir) {
        if (sharedCache == null) {
            sharedCache = new Cache(cacheDir, 50 * 1024 * 1024);
        }
        return sharedCache;
    }

    /**
     * Builds a new client on every call, without the cache or interceptors of buildHttpClient; the
     * caller owns the returned Response and must close its body.
     */
    public static Response execute(String url, ProgressListener listener) throws IOException {
        Request request = new Request.Builder().url(url).build();

        return new OkHttpClient.Builder()
                .addNetworkInterceptor(new ProgressInterceptor(listener))
                .build()
                .newCall(request)
                .execute();
    }

    public static void init(Application application) {
        appContext = application;
    }

    public <T> T create(Class<T> service, String baseUrl) {
        return new Retrofit.Builder().client(buildHttpClient()).addConverterFactory(GsonConverterFactory.create()).baseUrl(baseUrl).build().create(service);
    }

    public OkHttpClient buildHttpClient() {
        Context context = appContext;
        if (context == null) {
            context = AppContext.get();
        }

        File cacheDir = FileUtils.getDirectory(context, "request-cache");
        return new OkHttpClient.Builder()
                .addInterceptor(new AnalyticsManager.NetworkLogInterceptor("kika_api"))
                .addInterceptor(new ContextInterceptor(context))
                .connectTimeout(15L, TimeUnit.SECONDS)
                .cache(getCache(cacheDir))
                .retryOnConnectionFailure(true)
                .build();
    }

    // Wraps each response body so that reads report download progress.
    static class ProgressInterceptor implements Interceptor {

        private ProgressListener listener;

        public ProgressInterceptor(ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), listener))
                    .build();
        }
    }
}
