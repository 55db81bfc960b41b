/*
 * Copies one resource URL to a local file on the AsyncTask thread pool and reports the outcome to
 * a listener, showing a load-failed popup on failure. The bytes come from StickerManager's cached
 * response when there is one. Otherwise an existing non-empty file at the path counts as done, and
 * failing that, Glide downloads the URL and the file is copied. A static map keyed by URL stops a
 * second task for the same URL from starting until the first one finishes.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import okio.BufferedSource;
import okio.Okio;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.manager.StickerManager;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.internal.cache.DiskLruCache;

public class ResourceDownloadTask extends AsyncTask {
    private static final Map<String, WeakReference<ResourceDownloadTask>>
            pendingTasks = new HashMap<>();

    private WeakReference<Context> contextRef;
    private String resourceUrl;
    private String localPath;
    private DownloadListener listener;

    /**
     * Always returns null; when the URL already has a running task the call does nothing, and the
     * listener passed here is never called.
     */
    public static ResourceDownloadTask execute(Context context, String url, String localPath, DownloadListener listener) {
        if (pendingTasks.containsKey(url)) {
            return null;
        }

        ResourceDownloadTask downloadTask = new ResourceDownloadTask(context, url, localPath, listener);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        pendingTasks.put(url, new WeakReference<ResourceDownloadTask>(downloadTask));
        return null;
    }

    private ResourceDownloadTask(Context context, String url, String localPath, DownloadListener listener) {
        contextRef = new WeakReference<>(context);
        resourceUrl = url;
        this.localPath = localPath;
        this.listener = listener;
    }

    protected Pair<Boolean, Exception> downloadResource(Void... params) {
        boolean result = false;
        Exception error = null;
        try {
            DiskLruCache.Snapshot cacheSnapshot = StickerManager.getInstance().getCachedResponse(resourceUrl);
            if (cacheSnapshot != null) {
                BufferedSource source = Okio.buffer(cacheSnapshot.getSource(0));
                result = FileUtils.writeStream(new File(localPath), source.inputStream(), false);
            } else {
                File tempFile = new File(localPath);
                if (tempFile.exists() && tempFile.length() > 0) {
                    // A non-empty file already at the path is reused without any network request.
                    return new Pair<Boolean, Exception>(true, null);
                }

                // Integer.MIN_VALUE for both sizes is Glide's original-size value, and get()
                // blocks, so this must run off the main thread, as it does in doInBackground.
                File file = Glide.with(AppContext.getContext()).
                        download(resourceUrl).
                        submit(Integer.MIN_VALUE, Integer.MIN_VALUE).
                        get();
                if (FileUtils.isFileValid(file)) {
                    result = FileUtils.copyFile(file, localPath);
                }
            }
        } catch (Exception ex) {
            // An exception leaves result false, so the listener gets fileDownloadFail.
            error = ex;
            Log.e("ResourceAsyncTask", "get resource error!", ex);
        }
        return new Pair<Boolean, Exception>(result, error);
    }

    protected void onDownloadResult(Pair<Boolean, Exception> result) {
        // Removing the URL first lets a later execute call for the same URL start a new task.
        pendingTasks.remove(resourceUrl);
        if (!result.first) {
            listener.fileDownloadFail();
            KeyboardUiUtil.showTextPopup(AppContext.getContext().getString(
                    R.string.load_failed), 0);
        } else {
            listener.fileDownloadFinish();
        }
    }

    @Override
    protected Pair<Boolean, Exception> doInBackground(Object[] params) {
        // The cast holds because execute passes a Void[] as the whole argument array.
        return downloadResource((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onDownloadResult((Pair<Boolean, Exception>) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreDownload();
        }
    }

    public interface DownloadListener {
        void onPreDownload();

        void fileDownloadFinish();

        void fileDownloadFail();
    }
}
