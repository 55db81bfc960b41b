package com.bralerix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListenerAdapter;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;

/**
 * Downloads a url to a file and reports it with the local broadcast "DownloadServiceAction":
 * extras url, progress (0 to 100), code (0 while fine, 1 on failure) and message.
 */
public class DownloadService extends Service {

    public static final String ACTION_PROGRESS = "DownloadServiceAction";
    private static final String ACTION_DOWNLOAD = "com.bralerix.action.DOWNLOAD";

    public static void startDownload(Context context, String url, String filePath) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra("url", url);
        intent.putExtra("path", filePath);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            String path = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
                DownloadTask task = DownloadManager.getInstance().createTask(url, path);
                task.addListener(new Listener(url));
                DownloadManager.getInstance().submit(task);
            }
        }
        return START_NOT_STICKY;
    }

    private void report(String url, int progress, int code, String message) {
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra("url", url);
        intent.putExtra("progress", progress);
        intent.putExtra("code", code);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private class Listener extends DownloadListenerAdapter {
        private final String url;

        Listener(String url) {
            this.url = url;
        }

        @Override
        public void onStart(DownloadInfo info) {
            report(url, 0, 0, null);
        }

        @Override
        public void onStop(DownloadTask task, DownloadInfo info, int errorCode) {
            report(url, info.getProgress(), 1, "download stopped: " + errorCode);
        }

        @Override
        public void onProgress(DownloadInfo info) {
            if (info.getProgress() < 100) {
                report(url, info.getProgress(), 0, null);
            }
        }

        @Override
        public void onComplete(DownloadTask task, DownloadInfo info) {
            report(url, 100, 0, null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
