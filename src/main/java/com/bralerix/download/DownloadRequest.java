/*
 * Starts a download through DownloadService and, when a listener is set, passes that download's
 * progress broadcasts on to it. start registers a local receiver for the "DownloadServiceAction"
 * action before asking the service to download, so broadcasts sent early are not missed. Each
 * broadcast whose url extra equals this request's url becomes one onProgress call. The receiver
 * unregisters itself after progress 100 or an error.
 */
package com.bralerix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralerix.application.AppContext;
import com.bralerix.service.DownloadService;

/**
 * Download request
 */

public class DownloadRequest {
    private String fileName;
    private String url;
    private ProgressListener listener;
    private BroadcastReceiver receiver;

    public DownloadRequest setListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Set the url, file name and listener before calling start. The receiver reads the url field
     * when each broadcast arrives, and with no listener the download still starts.
     */
    public void start() {
        if (listener != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String url = intent.getStringExtra("url");
                    if (!TextUtils.equals(url, DownloadRequest.this.url)) {
                        return;
                    }
                    // A missing code extra defaults to 1, so a broadcast without it is reported as
                    // an error built from the message extra.
                    int code = intent.getIntExtra("code", 1);
                    int progress = intent.getIntExtra("progress", 0);
                    String errMsg = intent.getStringExtra("message");
                    Exception e = null;
                    if (code != 0) {
                        e = new Exception(errMsg);
                    }
                    listener.onProgress(progress, e, DownloadRequest.this);
                    // if finish
                    if (progress == 100 || e != null) {
                        LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(receiver);
                    }
                }
            };
            LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(receiver,
                    new IntentFilter("DownloadServiceAction"));
        }
        DownloadService.startDownload(AppContext.getContext(), url, fileName);
    }

    public interface ProgressListener {
        void onProgress(int progress, Exception error, DownloadRequest request);
    }
}
