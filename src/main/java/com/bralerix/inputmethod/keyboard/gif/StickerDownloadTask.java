/*
 * Produces a sticker image file at a local path on the AsyncTask thread pool, reporting the
 * outcome to a listener and showing a load-failed popup on failure. The bundled sticker drawable
 * is first rendered to a bitmap and saved as PNG at that path. A cached response from
 * StickerManager then overwrites it; otherwise Glide downloads the URL and its file replaces the
 * saved image when valid. A static map keyed by URL keeps a second task for the same URL from
 * starting until onDownloadResult removes the entry.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import okio.BufferedSource;
import okio.Okio;

import com.bumptech.glide.Glide;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.StickerAdapter;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.manager.StickerManager;
import com.bralerix.model.Sticker2;
import com.bralerix.util.FileIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.internal.cache.DiskLruCache;

public class StickerDownloadTask extends AsyncTask {
    private static final Map<String, WeakReference<StickerDownloadTask>>
            pendingTasks = new HashMap<>();

    private WeakReference<Context> contextRef;
    private int stickerIndex;
    private String resourceUrl;
    private String localPath;
    private Sticker2.StickerGroup group;
    private Sticker2 sticker;
    private StickerDownloadListener listener;

    /**
     * Returns null in every case; while a task for url is pending the call does nothing and this
     * listener is never notified.
     */
    public static StickerDownloadTask execute(Context context, String url, int stickerIndex, String localPath,
                                              Sticker2.StickerGroup group, Sticker2 sticker, StickerDownloadListener listener) {
        if (pendingTasks.containsKey(url)) {
            return null;
        }
        StickerDownloadTask downloadTask = new StickerDownloadTask(context, url, stickerIndex, localPath, listener,
                group, sticker);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        pendingTasks.put(url, new WeakReference<StickerDownloadTask>(downloadTask));
        return null;
    }

    private StickerDownloadTask(Context context, String url, int stickerIndex, String localPath,
                                StickerDownloadListener listener, Sticker2.StickerGroup group, Sticker2 sticker) {
        contextRef = new WeakReference<>(context);
        resourceUrl = url;
        this.localPath = localPath;
        this.stickerIndex = stickerIndex;
        this.listener = listener;
        this.group = group;
        this.sticker = sticker;
    }

    public interface StickerDownloadListener {
        void onPreDownload();

        void fileDownloadFinish();

        void fileDownloadFail();
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports -1, createBitmap then throws, and downloadResource turns that into a
     * failed result.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    protected Pair<Boolean, Exception> downloadResource(Void... params) {
        boolean result = false;
        Exception error = null;
        try {
            // The local sticker image is written first and used when no valid download is found
            Drawable drawable = StickerAdapter.loadDrawable(group, sticker, "file_", stickerIndex);
            Bitmap bitmap = drawableToBitmap(drawable);
            // saved records whether the bundled image reached the path; it becomes the result when
            // the download yields no valid file.
            boolean saved = saveBitmap(localPath, bitmap);

            DiskLruCache.Snapshot cacheSnapshot = StickerManager.getInstance().getCachedResponse(resourceUrl);
            if (cacheSnapshot != null) {
                BufferedSource source = Okio.buffer(cacheSnapshot.getSource(0));
                // A cached response replaces the bundled image at the path, and the result of this
                // write alone decides success.
                result = FileIO.writeStream(new File(localPath), source.inputStream(), false);
            } else {
                // When the bundled image could not be saved, a file already at the path is kept.
                File tempFile = new File(localPath);
                if (!saved && tempFile.exists() && tempFile.length() > 0) {
                    return new Pair<Boolean, Exception>(true, null);
                }

                // Blocking original-size download through Glide, which is allowed here because
                // this runs in doInBackground.
                File file = Glide.with(AppContext.getContext()).
                        download(resourceUrl).
                        submit(Integer.MIN_VALUE, Integer.MIN_VALUE).
                        get();
                // For example, an invalid download with the bundled PNG saved gives true and
                // leaves the bundled image in place, while both failing gives false.
                result = FileIO.isFileValid(file) ? FileIO.copyFile(file, localPath) : saved;
            }
        } catch (Exception ex) {
            error = ex;
            Log.e("ResourceAsyncTask", "get resource error!", ex);
        }
        return new Pair<Boolean, Exception>(result, error);
    }

    protected void onDownloadResult(Pair<Boolean, Exception> result) {
        // Clearing the URL entry lets the same sticker be requested again after this result.
        pendingTasks.remove(resourceUrl);
        if (!result.first) {
            listener.fileDownloadFail();
            KeyboardUiUtil.showTextPopup(AppContext.getContext().getString(
                    R.string.load_failed), 0);
        } else {
            listener.fileDownloadFinish();
        }
    }

    /**
     * Returns true when the PNG bytes were written and false on any exception. createNewFile does
     * nothing if the file already exists, and the stream then overwrites it.
     */
    public boolean saveBitmap(String sPath, Bitmap b) {
        boolean r = true;
        File f = new File(sPath);
        try {
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 does not lower the image quality.
            b.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapData = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bitmapData);
                fos.flush();
            } finally {
                FileIO.closeQuietly(fos);
            }
        } catch (Exception e) {
            r = false;
        }
        return r;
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
        // AsyncTask calls this on the main thread before the background work starts, so the
        // listener can update the UI.
        if (listener != null) {
            listener.onPreDownload();
        }
    }
}
