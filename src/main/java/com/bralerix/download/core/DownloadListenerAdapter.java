package com.bralerix.download.core;

/**
 * A DownloadListener with empty callbacks, for listeners that need only some of them. A stop with
 * an error code arrives as onError, and a task ended by DownloadTask.stop() as onCanceled.
 */
public class DownloadListenerAdapter implements DownloadListener {

    @Override
    public void onStart(DownloadInfo downloadInfo) {
    }

    @Override
    public void onWait(DownloadTask task, DownloadInfo downloadInfo) {
    }

    @Override
    public void onStop(DownloadTask task, DownloadInfo downloadInfo, int errorCode) {
        onError(task, downloadInfo, errorCode);
    }

    @Override
    public void onProgress(DownloadInfo downloadInfo) {
    }

    @Override
    public void onResume(DownloadTask task, DownloadInfo downloadInfo) {
        onCanceled(task, downloadInfo);
    }

    @Override
    public void onFinish(DownloadInfo downloadInfo) {
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo downloadInfo) {
    }

    /** The download failed; errorCode is one of DownloadTask's ERROR_ codes. */
    public void onError(DownloadTask task, DownloadInfo downloadInfo, int errorCode) {
    }

    /** The download was ended by DownloadTask.stop(). */
    public void onCanceled(DownloadTask task, DownloadInfo downloadInfo) {
    }
}
