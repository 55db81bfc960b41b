/*
 * Fetches the list of background groups from the server through BackgroundApi and turns the
 * outcome into a FetchCallback success or failure. A transport error becomes a generic exception,
 * and a response without a payload becomes an IllegalStateException.
 */
package com.bralerix.themecreator.repository;

import android.os.Handler;
import android.os.Looper;

import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.themecreator.download.BackgroundApi;
import com.bralerix.themecreator.model.BackgroundGroup;
import com.bralerix.themecreator.model.BackgroundList;

import java.util.List;

import retrofit2.Response;

public enum BackgroundRepository {
    INSTANCE;

    private Handler handler = new Handler(Looper.getMainLooper());

    public interface FetchCallback<T> {
        void onSuccess(T result);

        void onFailure(Throwable throwable);
    }

    public void fetchBackgroundGroups(FetchCallback<List<BackgroundGroup>> callback) {
        // A fresh Retrofit service is built for each fetch, because BackgroundApi.createService
        // makes a new client on every call.
        BackgroundApi.createService().getBackgroundList().enqueue(new RequestManager.RequestCallback() {
            @Override
            public void success(Response response, Object data) {
                // The raw data is cast to ResultData so that onResponse can apply its null checks.
                onResponse(response, (ResultData) data);
            }

            @Override
            public void onError() {
                super.onError();
                if (callback == null) {
                    return;
                }
                callback.onFailure(new Exception("Unknown error."));
            }

            public void onResponse(Response<ResultData<BackgroundList<BackgroundGroup>>> response, ResultData<BackgroundList<BackgroundGroup>> data) {
                if (callback == null) {
                    return;
                }

                // A missing body, or a body without data, counts as a server error rather than an
                // empty list.
                if (data == null || data.data == null) {
                    callback.onFailure(new IllegalStateException("Server error!"));
                    return;
                }

                callback.onSuccess(data.data.backgroundList);
            }
        });
    }
}
