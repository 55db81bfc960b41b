/*
 * Handles the lifecycle of a dictionary file download. On start it records the time. On error it
 * counts a failure with the DictDownloader singleton and logs an analytics event. On completion it
 * starts a background unzip-and-verify task and logs a success event with the elapsed session
 * time.
 */
package com.bralerix.dictdownload;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListenerAdapter;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.download.core.error.DownloadErrorMessages;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.app.DictDownloadData;

public class DictDownloadListener extends DownloadListenerAdapter {
    protected final DictDownloadData data;
    protected long startTime;

    public DictDownloadListener(DictDownloadData data) {
        this.data = data;
    }

    @Override
    public void onStart(DownloadInfo download) {
        super.onStart(download);
        // elapsedRealtime is monotonic, so the session time computed in onComplete is not affected
        // by wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onError(DownloadTask task, DownloadInfo download, int errcode) {
        super.onError(task, download, errcode);
        // mark error, used by sync 
        DictDownloader.getInstance().recordFailure();

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("dict", data.dictInfo.locale);
        extras.put("error_code", String.valueOf(errcode));
        extras.put("error_msg", DownloadErrorMessages.getMessage(errcode));
        TraceLogger.logTrackEvent(AppContext.getContext(), "lang_dict_setting", "download_error", "item", extras);
    }

    @Override
    public void onFinish(DownloadInfo download) {
        super.onFinish(download);
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo download) {
        super.onComplete(task, download);

        // Unzipping runs asynchronously on the shared thread pool, so the download_ok event below
        // is logged before the dictionary is extracted or verified; DictUnzipTask reports unzip
        // failures separately.
        unzipDict(download);

        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("dict", data.dictInfo.locale);
        // For example, a start at 1000 ms and completion at 4500 ms gives a session_time of 3500.
        extras.put("session_time", String.valueOf(SystemClock
                .elapsedRealtime() - startTime));
        extras.put("size", String.valueOf(data.dictInfo.size));
        TraceLogger.logTrackEvent(AppContext.getContext(), "lang_dict_setting", "download_ok", "item", extras);
    }

    /**
     * Subclasses can override this to change what happens to the finished file.
     */
    protected void unzipDict(DownloadInfo download) {
        new DictUnzipTask(download, data).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
