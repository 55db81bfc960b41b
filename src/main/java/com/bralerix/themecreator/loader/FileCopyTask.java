/*
 * Copies one file to another on a background thread, then tells a CopyListener on the UI thread
 * whether FileUtils.copyFile succeeded, passing the destination file on success.
 */
package com.bralerix.themecreator.loader;

import android.os.AsyncTask;

import com.bralerix.util2.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {

    private File source;
    private File destination;
    /**
     * Held weakly so that a pending copy does not keep its listener alive; if the listener has
     * been collected, the result is dropped.
     */
    private WeakReference<CopyListener> listener;

    public FileCopyTask(File source, File destination, CopyListener listener) {
        this.source = source;
        this.destination = destination;
        this.listener = new WeakReference<>(listener);
    }

    protected Boolean copyFile(Void... params) {
        return FileUtils.copyFile(source, destination);
    }

    protected void deliverCopyResult(Boolean success) {
        super.onPostExecute(success);

        if (listener == null) {
            return;
        }
        CopyListener l = listener.get();
        if (l == null) {
            return;
        }

        // Only a true result reports the destination; false goes to onCopyFailed.
        if (success) {
            l.onCopyFinished(this, destination);
        } else {
            l.onCopyFailed(this);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return copyFile(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        deliverCopyResult(success);
    }

    public interface CopyListener {
        void onCopyFinished(AsyncTask task, File file);

        void onCopyFailed(AsyncTask task);
    }
}
