package com.bralerix.download.core.error;

import com.bralerix.download.core.DownloadTask;

/** Short English texts for DownloadTask's error codes, for logs and reports. */
public class DownloadErrorMessages {

    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case DownloadTask.ERROR_URL:
                return "invalid url";
            case DownloadTask.ERROR_FILE:
                return "file write failed";
            case DownloadTask.ERROR_SERVER:
                return "server error";
            case DownloadTask.ERROR_NETWORK:
                return "network error";
            default:
                return "unknown error " + errorCode;
        }
    }
}
