/*
 * A job service that runs deferred jobs by tag. "fcm_token_job" uploads the token from the job
 * extras through FcmTokenUploadTask on the thread pool, and "update_user_info_job" posts app
 * version, device maker and token through the API. This class is the upload task's callback: a
 * failed upload reschedules the same tag with a longer window, and a successful one cancels any
 * pending token job.
 */
package com.bralerix.service;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralerix.application.AppContext;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.sync.FcmTokenUploadTask;
import com.bralerix.util2.LogUtil;

import java.io.IOException;

import retrofit2.Response;

public class FirebaseJobService extends JobService implements FcmTokenUploadTask.UploadCallback {

    private void updateUserInfo() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // The call is queued asynchronously; a missing token is sent as an empty string, so the
        // request always has a value for that field.
        RequestManager.getInstance().getApi()
                .updateUserInfo("3.4.1660", Build.MANUFACTURER, TextUtils.isEmpty(token) ? "" : token)
                .enqueue(new RequestManager.RequestCallback() {
                    public void onUpdateSucceeded(Response<ResultData<Empty>> response, ResultData<Empty> data) {
                        if (LogUtil.isVerboseLoggable("KikaTech")) {
                            Log.v("KikaTech", "Update user info succeed!");
                        }
                    }

                    @Override
                    public void networkError(IOException ie) {
                        super.networkError(ie);
                        if (LogUtil.isErrorLoggable("KikaTech")) {
                            Log.e("KikaTech", "Update user info failed!", ie);
                        }
                    }

                    @Override
                    public void success(Response response, Object o) {
                        // The untyped success callback is narrowed with an unchecked cast to
                        // ResultData<Empty>, and onUpdateSucceeded only logs.
                        onUpdateSucceeded(response, (ResultData<Empty>) o);
                    }
                });
    }

    private void uploadToken(String token) {
        FcmTokenUploadTask task = new FcmTokenUploadTask(token, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUploadFailed(FcmTokenUploadTask task, String token) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        FirebaseJobDispatcher jobDispatcher = AppContext.getJobDispatcher();
        // Scheduling with replaceCurrent under the same tag overwrites any pending token job, so
        // repeated failures leave one retry waiting, each 4 hours to 2 days out.
        jobDispatcher.mustSchedule(jobDispatcher.newJobBuilder().setService(FirebaseJobService.class)
                .setTag("fcm_token_job")
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(4 * 60 * 60, 2 * 24 * 60 * 60)) // 4hrs - 2days
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(new int[]{2})
                .setExtras(bundle)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        // Jobs are told apart by comparing job.getTag() with the tags used when scheduling. A token job
        // without extras uploads nothing. Every branch returns false, and the upload itself
        // continues on another thread.
        if ("fcm_token_job".equals(job.getTag())) {
            Bundle bundle = job.getExtras();
            if (bundle != null) {
                uploadToken(bundle.getString("token"));
            }
            return false;
        } else if (TextUtils.equals("update_user_info_job", job.getTag())) {
            updateUserInfo();
        }
        return false;
    }

    @Override
    public void onUploadSucceeded(FcmTokenUploadTask task, String token) {
        FirebaseJobDispatcher jobDispatcher = AppContext.getJobDispatcher();
        // Once the token has reached the server, any token job still queued, such as one left by
        // FcmInstanceIdService, is dropped.
        jobDispatcher.cancel("fcm_token_job");
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        if ("fcm_token_job".equals(job.getTag())) {
            // By the JobService contract, returning true asks for the interrupted token job to be
            // retried; other jobs are dropped.
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (getBaseContext() != null) {
            AppContext.init(getApplicationContext());
        }
    }
}
