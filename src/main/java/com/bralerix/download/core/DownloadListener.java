/*
 * Defines the callbacks a DownloadTask sends through its life, each carrying the task's
 * DownloadInfo. DownloadManager's TaskListener uses them to move tasks between its queues.
 */
package com.bralerix.download.core;

public interface DownloadListener {

    /**
     * 开始下载
     */
    void onStart(DownloadInfo downloadInfo);

    /**
     * 等待下载
     */
    void onWait(DownloadTask task, DownloadInfo downloadInfo);

    /**
     * 下载中断
     */
    void onStop(DownloadTask task, DownloadInfo downloadInfo, int errorCode);

    /**
     * 下载进度
     */
    void onProgress(DownloadInfo downloadInfo);

    void onResume(DownloadTask task, DownloadInfo downloadInfo);

    /**
     * 下载完成
     */
    void onFinish(DownloadInfo downloadInfo);

    /**
     * 下载任务完成
     */
    void onComplete(DownloadTask task, DownloadInfo downloadInfo);
}
