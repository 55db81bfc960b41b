package com.bralerix.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.application.AppContext;
import com.bralerix.request.offline.OfflineDataLoader;
import com.bralerix.update.UpdateApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.cache.DiskLruCache;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Owns the HTTP clients of the app and hands out the Retrofit APIs built on them.
 *
 * <p>There are three clients sharing one connection pool: the API client for the app's own
 * servers (adds the ContextInterceptor headers, has its own response cache), the GIF client for
 * the third-party GIF services Tenor and Giphy (own cache, no app headers), and a plain client
 * for file downloads. The own API's base address comes from RequestConfig and is read again each
 * time an API is handed out, so changing it takes effect for the next call. The Tenor and Giphy
 * APIs have their own Retrofit on the GIF client, at the addresses in the system properties
 * tenor.api.url and giphy.api.url.
 */
public class RequestManager {

    private static final long TIMEOUT_SECONDS = 15;
    private static final long API_CACHE_SIZE = 50 * 1024 * 1024;
    private static final long GIF_CACHE_SIZE = 20 * 1024 * 1024;

    /**
     * Reads a model that has a LoganSquare mapper through that mapper, so its fields arrive under
     * the names its @JsonField annotations declare (the annotations are not kept at run time);
     * everything else, such as the ResultData envelope, is read by Gson.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final JsonMapper<T> mapper = LoganSquare.supports(type.getRawType())
                    ? (JsonMapper<T>) LoganSquare.mapperFor(type.getRawType()) : null;
            if (mapper == null || !mapper.getClass().getName().endsWith("$$JsonObjectMapper")) {
                return null;
            }
            final TypeAdapter<JsonElement> tree = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    tree.write(out, tree.fromJson(mapper.serialize(value)));
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    return mapper.parse(tree.read(in).toString());
                }
            }.nullSafe();
        }
    }).create();

    private static RequestManager sInstance;
    private static int sVersionCode;

    private final OkHttpClient downloadClient;
    private final OkHttpClient apiClient;
    private final OkHttpClient gifClient;
    private Retrofit apiRetrofit;
    private Retrofit gifRetrofit;

    private RequestManager() {
        downloadClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        OkHttpClient.Builder api = downloadClient.newBuilder();
        OkHttpClient.Builder gif = downloadClient.newBuilder();
        // Without an application context (plain unit tests) the clients work without cache and
        // without the context headers.
        Context context = AppContext.getContext();
        if (context != null) {
            api.addInterceptor(new ContextInterceptor(context))
                    // when the server can't be reached, the bundled answer for its address, if any
                    .addInterceptor(chain -> {
                        try {
                            return chain.proceed(chain.request());
                        } catch (IOException e) {
                            okhttp3.Response offline = OfflineDataLoader.buildOfflineResponse(context, chain);
                            if (offline == null) {
                                throw e;
                            }
                            return offline;
                        }
                    })
                    .cache(new Cache(new File(context.getCacheDir(), "api-cache"), API_CACHE_SIZE));
            gif.cache(new Cache(new File(context.getCacheDir(), "gif-cache"), GIF_CACHE_SIZE));
        }
        apiClient = api.build();
        gifClient = gif.build();
    }

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    /**
     * The Retrofit of the own API, rebuilt when RequestConfig's base address has changed since
     * the last call. Answers reach their callbacks on the main thread, as Retrofit hands them on
     * Android, on any VM.
     */
    private synchronized Retrofit getApiRetrofit() {
        HttpUrl baseUrl = HttpUrl.get(RequestConfig.getInstance().getApiBaseUrl());
        if (apiRetrofit == null || !apiRetrofit.baseUrl().equals(baseUrl)) {
            apiRetrofit = new Retrofit.Builder()
                    .client(apiClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .callbackExecutor(AppContext.getMainHandler()::post)
                    .build();
        }
        return apiRetrofit;
    }

    /**
     * The Retrofit of a third-party GIF service at baseUrl, on the GIF client, rebuilt when the
     * address differs from the last call's.
     */
    private synchronized Retrofit getGifRetrofit(String baseUrl) {
        if (gifRetrofit == null || !gifRetrofit.baseUrl().equals(HttpUrl.get(baseUrl))) {
            gifRetrofit = new Retrofit.Builder()
                    .client(gifClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .callbackExecutor(AppContext.getMainHandler()::post)
                    .build();
        }
        return gifRetrofit;
    }

    /** The app's own content server. */
    public ApiService getApi() {
        return getApiRetrofit().create(ApiService.class);
    }

    /** The app's own GIF service. */
    public GifApi getKikaApi() {
        return getApiRetrofit().create(GifApi.class);
    }

    /** Reports of the product search. */
    public SearchApi getSearchApi() {
        return getApiRetrofit().create(SearchApi.class);
    }

    /** The check for a newer version of the app. */
    public UpdateApi getAppApi() {
        return getApiRetrofit().create(UpdateApi.class);
    }

    public FcmApi getFcmApi() {
        return getApiRetrofit().create(FcmApi.class);
    }

    /** Tenor's GIF API, on the GIF client. */
    public TenorApi getTenorApi() {
        return getGifRetrofit(System.getProperty("tenor.api.url", "https://api.tenor.com/")).create(TenorApi.class);
    }

    /** GIPHY's GIF API, on the GIF client. */
    public GiphyApi getGiphyApi() {
        return getGifRetrofit(System.getProperty("giphy.api.url", "https://api.giphy.com/")).create(GiphyApi.class);
    }

    /**
     * Base address of the own API, ending with a slash, for callers that build their URLs by
     * hand. It comes from RequestConfig; the context is not needed for it.
     */
    public static String getBaseUrl(Context context) {
        return RequestConfig.getInstance().getApiBaseUrl();
    }

    /** The client of the app's own servers. */
    public OkHttpClient getOkHttpClient() {
        return apiClient;
    }

    /** The client of the third-party GIF services (Tenor, Giphy). */
    public OkHttpClient getGifClient() {
        return gifClient;
    }

    /**
     * For a response that arrived but carried no usable data: drops the request's URL from the
     * client's response cache, so the next identical request goes to the server instead of
     * getting the same empty answer from the cache.
     */
    public static void handleError(OkHttpClient client, Request request) {
        Cache cache = client.cache();
        if (cache == null) {
            return;
        }
        String url = request.url().toString();
        try {
            Iterator<String> urls = cache.urls();
            while (urls.hasNext()) {
                if (url.equals(urls.next())) {
                    urls.remove();
                }
            }
        } catch (IOException e) {
            // an unreadable cache has nothing to drop
        }
    }

    /**
     * The app's version code, sent with content requests so the server can answer with content
     * this version supports. 0 when it cannot be read.
     */
    public static synchronized int getApiKey() {
        if (sVersionCode == 0) {
            Context context = AppContext.getContext();
            try {
                sVersionCode = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
        return sVersionCode;
    }

    /** A callback for fire-and-forget requests whose answer nobody reads. */
    public static <T> RequestCallback<T> getEmptyCallback() {
        return new RequestCallback<T>() {
            @Override
            public void success(Response<T> response, T body) {
            }
        };
    }

    /**
     * Downloads synchronously into the file at path, replacing it. On an HTTP error nothing is
     * written; on an I/O error the partly written file is deleted. Must not run on the main
     * thread.
     */
    public void download(Request request, String path) {
        File file = new File(path);
        boolean writing = false;
        try (okhttp3.Response response = downloadClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return;
            }
            writing = true;
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeAll(response.body().source());
            } finally {
                sink.close();
            }
        } catch (IOException e) {
            if (writing) {
                file.delete();
            }
        }
    }

    /**
     * Downloads synchronously into value 0 of the cache entry key. On any failure the entry is
     * left as it was; so is it while another edit of the same key is open. Must not run on the
     * main thread.
     */
    public void download(Request request, DiskLruCache cache, String key) {
        DiskLruCache.Editor editor = null;
        try (okhttp3.Response response = downloadClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return;
            }
            editor = cache.edit(key);
            if (editor == null) {
                return;
            }
            BufferedSink sink = Okio.buffer(editor.newSink(0));
            try {
                sink.writeAll(response.body().source());
            } finally {
                sink.close();
            }
            editor.commit();
        } catch (IOException e) {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    /** A client error (HTTP 4xx other than 401). */
    public static class Error {
        /** The errorCode of the server's error body, or the HTTP status when the body has none. */
        public final int code;

        Error(int code) {
            this.code = code;
        }
    }

    /**
     * Sorts a Retrofit answer into success and the kinds of failure. Every failure method calls
     * onError unless overridden, so a caller that treats all failures alike overrides only
     * success and onError. A call that was cancelled reports nothing.
     */
    public abstract static class RequestCallback<T> implements Callback<T> {

        /** A 2xx answer; body is the parsed payload and can be null. */
        public abstract void success(Response<T> response, T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                success(response, response.body());
                return;
            }
            int code = response.code();
            if (code == 401) {
                unauthenticated(response);
                return;
            }
            String errorBody;
            try {
                errorBody = response.errorBody().string();
            } catch (IOException e) {
                networkError(e);
                return;
            }
            if (code >= 400 && code < 500) {
                clientError(response, new Error(parseErrorCode(errorBody, code)), errorBody);
            } else if (code >= 500 && code < 600) {
                serverError(response, errorBody);
            } else {
                unexpectedError(new RuntimeException("Unexpected response " + response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (call.isCanceled()) {
                return;
            }
            if (t instanceof IOException) {
                networkError((IOException) t);
            } else {
                unexpectedError(t);
            }
        }

        /** HTTP 401. */
        public void unauthenticated(Response<T> response) {
            onError();
        }

        /** HTTP 4xx other than 401; errorBody is the raw text of the answer. */
        public void clientError(Response<T> response, Error error, String errorBody) {
            onError();
        }

        /** HTTP 5xx; errorBody is the raw text of the answer. */
        public void serverError(Response<T> response, String errorBody) {
            onError();
        }

        /** No answer: connection failed, timed out or broke off. */
        public void networkError(IOException e) {
            onError();
        }

        /** Anything else, e.g. a body that could not be parsed. */
        public void unexpectedError(Throwable t) {
            onError();
        }

        /** Called by every failure method that is not overridden. */
        public void onError() {
        }

        private static int parseErrorCode(String errorBody, int httpCode) {
            try {
                return new JSONObject(errorBody).optInt("errorCode", httpCode);
            } catch (JSONException e) {
                return httpCode;
            }
        }
    }
}
