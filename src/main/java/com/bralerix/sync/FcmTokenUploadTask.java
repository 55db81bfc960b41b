/*
 * Uploads a Firebase Cloud Messaging token to the server and reports the outcome. sendFcmToken
 * does the work synchronously, trying the request up to three times. It then logs an analytics
 * event at once and again ten seconds later on the main handler. The AsyncTask wrapper runs
 * sendFcmTokenDefault on a background thread and, back on the main thread, tells the callback held
 * by weak reference which way the upload went.
 */
package com.bralerix.sync;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.application.AppContext;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.FcmApi;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FcmTokenUploadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = LogUtil.truncateTag("FCM");
    /**
     * Weak so a pending task does not keep its listener alive; if the listener is collected first,
     * the result is dropped without notice.
     */
    private WeakReference<UploadCallback> listenerRef;
    private String token;

    public interface UploadCallback {
        void onUploadFailed(FcmTokenUploadTask task, String str);

        void onUploadSucceeded(FcmTokenUploadTask task, String str);
    }

    public FcmTokenUploadTask(String token, UploadCallback callback) {
        this.token = token;
        this.listenerRef = new WeakReference<>(callback);
    }

    /**
     * Blocks on synchronous Retrofit calls, so it must not run on the main thread. It returns true
     * as soon as one attempt gets a status below 300.
     */
    public static boolean sendFcmToken(FcmApi api, String fcmToken) {
        boolean success = false;
        int retryCount = 0;
        int errorCode = 200;
        String errorMsg = "";
        Bundle bundle = new Bundle();
        long start = SystemClock.elapsedRealtime();
        // Up to three attempts; stops at the first success
        do {
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.v(TAG, String.format("The NO.%1$s time to post fcmId to server begins", new Object[]{String.valueOf(retryCount)}));
            }
            long s = SystemClock.elapsedRealtime();
            Response<ResultData<Empty>> response = null;
            Call<ResultData<Empty>> call = api.postFcmToken(fcmToken);
            try {
                response = call.execute();
            } catch (Exception e) {
                // A thrown call sets errorCode to -1, which is below 300, so no response_code is
                // reported for network failures.
                errorCode = -1;
                LogUtil.logError(TAG, String.format("The NO.%1$s time to post fcmId to server has network error", new Object[]{String.valueOf(retryCount)}), e, false);
                errorMsg = "network error";
            }
            if (response != null) {
                errorCode = response.code();
                // Any status below 300 counts as success, so 204 passes just as 200 does.
                if (errorCode < 300) {
                    success = true;
                } else {
                    ResultData<Empty> resultData = response.body();
                    if (resultData != null) {
                        errorMsg = resultData.errorMsg;
                    } else {
                        // Without a parsed body, the message comes from the errorMsg field of the
                        // error body's JSON; if reading or parsing that fails, Unknown stays.
                        errorMsg = "Unknown";
                        try {
                            errorMsg = new JSONObject(response.errorBody().string()).optString("errorMsg", "Unknown");
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            long cost = SystemClock.elapsedRealtime() - s;
            if (success) {
                if (LogUtil.isVerboseLoggable(TAG)) {
                    Log.v(TAG, String.format("The NO.%1$s time to post fcmId to server ends;%n cost %2$sms", new Object[]{String.valueOf(retryCount), String.valueOf(cost)}));
                }
                // Incremented here as well so retryCount always equals the number of attempts
                // made; for example, a success on the second try leaves 2.
                retryCount += 1;
                break;
            } else if (LogUtil.isVerboseLoggable(TAG)) {
                Log.v(TAG, String.format("The NO.%1$s time to post fcmId to server fails;%n cost %2$sms, error_code %3$s, error_message %4$s", new Object[]{String.valueOf(retryCount), String.valueOf(cost), String.valueOf(errorCode), errorMsg}));
            }
            retryCount += 1;
        } while (retryCount < 3);
        long requestCost = SystemClock.elapsedRealtime() - start;
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, String.format("Send fcm Token to server ends:%n\t result is %1$s, cost %2$sms, request %3$s times", new Object[]{String.valueOf(success), String.valueOf(requestCost), String.valueOf(retryCount)}));
        }
        // Reported as attempts minus one: 0 for a first-try success, 2 when all three attempts
        // ran.
        bundle.putString("retry_count", String.valueOf(retryCount - 1));
        bundle.putLong("time", requestCost);
        bundle.putString("result", String.valueOf(success));
        if (!success) {
            if (errorCode >= 300) {
                bundle.putString("response_code", String.valueOf(errorCode));
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                bundle.putString("error_message", errorMsg);
            }
        }
        // The same bundle is sent again ten seconds later through logServiceFabricEvent.
        AnalyticsManager.getInstance().logEventWithFlags("send_fcm_token", bundle, 2);
        final Bundle finalBundle = bundle;
        AppContext.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AnalyticsManager.getInstance().logServiceFabricEvent("send_fcm_token", finalBundle);
            }
        }, 10000);
        return success;
    }

    public static boolean sendFcmTokenDefault(String fcmToken) {
        return sendFcmToken(RequestManager.getInstance().getFcmApi(), fcmToken);
    }

    /**
     * Runs on the AsyncTask worker thread, called from doInBackground.
     */
    protected Boolean uploadInBackground(Void... params) {
        return sendFcmTokenDefault(token);
    }

    /**
     * Runs on the main thread, called from onPostExecute, and picks the callback method that
     * matches the upload result.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            if (!(listenerRef == null || listenerRef.get() == null)) {
                listenerRef.get().onUploadFailed(this, token);
            }
        } else if (!(listenerRef == null || listenerRef.get() == null)) {
            listenerRef.get().onUploadSucceeded(this, token);
        }
    }

    @Override protected Boolean doInBackground(Void[] params) {
        return uploadInBackground(params);
    }

    @Override protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
    }
}
