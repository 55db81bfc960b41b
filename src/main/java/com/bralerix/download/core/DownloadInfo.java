/*
 * Holds the state of one download: url and save path, total and completed sizes, status, retry
 * count, an optional tag and a list of segment strings. The size, status and retry fields are
 * volatile, so a value written by one thread is visible to others. The temp path is always the
 * save path with ".tmp" appended.
 */
package com.bralerix.download.core;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfo {
    private volatile int fileSize;

    private volatile int complete;

    private Object tag;

    private final String url;

    private final String savePath;

    private volatile int status;

    private final String tempPath;

    private volatile int retryCount;

    /**
     * setSegments replaces this list reference outright.
     */
    private List<String> segments = new ArrayList<>();

    DownloadInfo(int fileSize, int complete, String url, String savePath, int status) {
        super();
        this.fileSize = fileSize;
        this.complete = complete;
        this.url = url;
        this.savePath = savePath;
        this.status = status;

        this.tempPath = this.savePath + ".tmp";
    }

    public int getFileSize() {
        return fileSize;
    }

    void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setSegments(List<String> segments) {
        this.segments = segments;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public String getUrl() {
        return url;
    }

    public void setStatus(int statues) {
        status = statues;
    }

    /**
     * The result is a truncated whole percent, so 999 of 1000 gives 99. With a fileSize of 0, the
     * float division yields NaN or infinity instead of throwing, and the int cast turns these into
     * 0 or Integer.MAX_VALUE.
     */
    public int getProgress() {
        return (int) (getComplete() / (float) getFileSize() * 100);
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    String getTempPath() {
        return tempPath;
    }

    public Object getTag() {
        return tag;
    }

    int getRetryCount() {
        return retryCount;
    }

    public List<String> getSegments() {
        return segments;
    }

    @Override
    public String toString() {
        return "LoadInfo [fileSize=" + fileSize + ", complete=" + complete + ", urlStr="
                + url + ", savePath=" + savePath + ", status=" + status + ", tempPath="
                + tempPath + "]";
    }
}
