/*
 * A Firebase messaging service that uploads each refreshed push token. If the immediate upload
 * fails, it schedules a one-off retry job, run by FirebaseJobService under the tag
 * "fcm_token_job", with the token in its extras. onCreate must run first, since it fetches the job
 * dispatcher that onNewToken and scheduleTokenRetry use. Incoming pushes are turned into
 * push-message objects and handed to PushNotificationManager.
 */
package com.bralerix.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bralerix.application.AppContext;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.pushmsg.PushNotificationManager;
import com.bralerix.sync.FcmTokenUploadTask;
import com.bralerix.util2.LogUtil;

public class FcmInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = LogUtil.truncateTag("FCM");

    private FirebaseJobDispatcher jobDispatcher;

    /*
     * Upload FCM Token.
     * 1. Upload token directly when "post" successfully.
     * 2. If "post" failed, schedule a retry job.
     * */
    private void uploadTokenIfNew(String token) {
        if (!FcmTokenUploadTask.sendFcmTokenDefault(token)) {
            scheduleTokenRetry(token);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // cancel any queued token retry job
        jobDispatcher.cancel("fcm_token_job");

        // The token uploaded is the one FirebaseInstanceId returns here; an empty one is only
        // reported as an analytics event and nothing is uploaded.
        String token = FirebaseInstanceId.getInstance().getToken();

        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, "onTokenRefresh->Token: " + token);
        }

        if (!TextUtils.isEmpty(token)) {
            uploadTokenIfNew(token);
        } else {
            AnalyticsManager.getInstance().logEventWithFlags("fcm_token_empty", (Bundle) null, 2);
        }

    }

    /** A pushed message carries its message JSON in the "data" field; it is handled like a pulled one. */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushNotificationManager.PushMessage push = new PushNotificationManager.PushMessage();
        push.key = message.getMessageId();
        // The data value is inserted as raw JSON, not quoted, so a value of [1,2] gives
        // {"data":[1,2]}; with no "data" key the map lookup yields null and the content becomes
        // {"data":null}.
        push.content = "{\"data\":" + message.getData().get("data") + "}";
        PushNotificationManager.getInstance().processPullResult(push);
    }

    public void scheduleTokenRetry(String token) {
        if (LogUtil.isVerboseLoggable(TAG)) {
            Log.v(TAG, String.format("Fcm send to server is failed.%nToken is %1$s %n retry by job-dispatcher", token));
        }

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        // Replacing the current job keeps at most one pending retry per tag, so a newer token
        // overrides an older one still waiting; FirebaseJobService reads the "token" extra back
        // when the job starts.
        Job job = jobDispatcher.newJobBuilder().setService(FirebaseJobService.class)
                .setTag("fcm_token_job")
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(600, 24 * 60 * 60)) // 10 minutes - 1 day
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(new int[]{2})
                .setExtras(bundle)
                .build();
        jobDispatcher.mustSchedule(job);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        jobDispatcher = AppContext.getJobDispatcher();
        if (getBaseContext() != null) {
            AppContext.init(getApplicationContext());
        }
    }
}
