/*
 * Callback for ImageDownloadTask: only onComplete must be overridden, and onCompleteWithPath
 * follows it with the source URL.
 */
package com.bralerix.themecreator.download;

import android.net.Uri;

public abstract class DownloadCallback {

    public void onStart() {
    }

    public void onCancel() {
    }

    public void onProgress(int progress) {
    }

    public abstract void onComplete(Uri imageFile);

    public void onCompleteWithPath(Uri uri, String url) {
    }
}
