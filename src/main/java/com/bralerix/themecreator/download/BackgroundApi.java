package com.bralerix.themecreator.download;

import com.bralerix.model.app.ResultData;
import com.bralerix.themecreator.model.Background;
import com.bralerix.themecreator.model.BackgroundGroup;
import com.bralerix.themecreator.model.BackgroundList;

import com.bralerix.request.RequestConfig;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.http.Header;

public class BackgroundApi {

    /**
     * Paths are resolved against the base URL passed to createService.
     */
    public interface BackgroundService {
        @retrofit2.http.GET("v1/customTheme/backgroundList")
        Call<ResultData<BackgroundList<BackgroundGroup>>> getBackgroundList();

        /**
         * The If-None-Match header sends the ETag, so the server can reply that the list is
         * unchanged.
         */
        @retrofit2.http.GET("v1/customTheme/autoChangeBackgroundResources")
        Call<ResultData<BackgroundList<Background>>> getAutoChangeBackgrounds(@Header("If-None-Match") String etag);
    }

    /**
     * Each call builds a new Retrofit instance and a new client, on the root of the app's API
     * server (RequestConfig's base address without its path, as the paths above carry "v1/").
     */
    public static BackgroundService createService() {
        return ApiClient.INSTANCE.create(BackgroundService.class,
                HttpUrl.get(RequestConfig.getInstance().getApiBaseUrl()).resolve("/").toString());
    }
}
