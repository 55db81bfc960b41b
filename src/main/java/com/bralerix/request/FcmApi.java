package com.bralerix.request;

import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Registers the device's Firebase Cloud Messaging token with the app's own server, so that it can
 * send push messages to this device. The path is relative to RequestConfig's API base URL.
 */
public interface FcmApi {

    @FormUrlEncoded
    @POST("user/fcm_token")
    Call<ResultData<Empty>> postFcmToken(@Field("token") String token);
}
