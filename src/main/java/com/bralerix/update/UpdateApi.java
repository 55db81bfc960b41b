/*
 * Retrofit endpoint that fetches the update info for an app key and a channel, both sent as query
 * parameters.
 */
package com.bralerix.update;

import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateApi {
    @GET("/apkinfo/get")
    Call<ResultData<UpdateInfo>> getUpdateInfo(@Query("app_key") String appKey, @Query("channel") String channel);
}
