/*
 * Loads a Bitmap from a Uri on a background thread and reports start, success or failure to a
 * LoadListener on the UI thread. loadFromUri picks a source by the form of the Uri: an asset path,
 * a plain file path, or anything the ContentResolver can open, with a downsampled retry when
 * decoding runs out of memory. loadInBackground times the load for analytics and computes a
 * rotation when the first execute argument is true. A null bitmap, from any failure, is reported
 * through onLoadFailed.
 */
package com.bralerix.themecreator.loader;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Pair;

import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoadTask extends AsyncTask<Boolean, Void, Pair<Bitmap, Integer>> {

    private Uri uri;
    private LoadListener listener;
    private ContentResolver resolver;
    private AssetManager assets;

    public BitmapLoadTask(Application application, Uri uri, LoadListener listener) {
        this.resolver = application.getContentResolver();
        this.uri = uri;
        this.listener = listener;
        assets = application.getAssets();
    }

    private Bitmap loadFromUri(Uri uri) throws IOException {
        // A Uri with no path segments makes get(0) throw; loadInBackground catches this and the
        // load fails. Example: the path /android_asset/bg/a.jpg becomes bg/a.jpg, the relative
        // name that AssetManager.open expects.
        if (uri.getPathSegments().get(0).equals("android_asset")) {
            InputStream stream = assets.open(uri.getPath().replace("/android_asset/", ""));
            if (stream == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                FileUtils.closeQuietly(stream);
            }
        } else {
            // A Uri that is just a file path, such as the one savePreview in ImageDownloadTask
            // returns, is decoded straight from disk; other Uris fall through to the
            // ContentResolver.
            File file = new File(uri.toString());
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(uri.toString(), options);
            }

            ParcelFileDescriptor parcelFileDescriptor = resolver.
                    openFileDescriptor(uri, "r");

            if (parcelFileDescriptor == null) {
                return null;
            }

            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                return BitmapFactory.decodeFileDescriptor(fd);
            } catch (OutOfMemoryError e) {
                // Retry with a downsampled decode when memory runs out.
                System.gc();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);

                // Samples so that the width lands near 528 pixels, never by less than 2. Example:
                // an outWidth of 800 gives 800 / 528 = 1 in integer division, which is raised to
                // 2, so the bitmap is decoded at half width and half height.
                final int limit = 528;
                float scaleRate = (float) Math.ceil(options.outWidth / limit);
                if (scaleRate < 2f) {
                    scaleRate = 2f;
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) scaleRate;
                return BitmapFactory.decodeFileDescriptor(fd, null, options);
            } finally {
                // Closes the descriptor whether the decode succeeded, was retried or threw.
                parcelFileDescriptor.close();
            }
        }
    }

    protected Pair<Bitmap, Integer> loadInBackground(Boolean... params) {
        long startTime = SystemClock.elapsedRealtime();

        Bitmap bitmap = null;

        try {
            bitmap = loadFromUri(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long cost = SystemClock.elapsedRealtime() - startTime;
        ThemeCreatorAnalytics.logBitmapLoad(uri, cost);

        // -1 means no rotation was computed, either because none was requested or because there is
        // no bitmap.
        int rotation = -1;
        if (params.length > 0 && params[0] && bitmap != null) {
            rotation = DrawableUtils.getRotation(bitmap);
        }

        return new Pair<>(bitmap, rotation);
    }

    protected void deliverResult(Pair<Bitmap, Integer> result) {
        super.onPostExecute(result);
        if (result == null || result.first == null) {
            listener.onLoadFailed(this);
        } else {
            listener.onLoaded(this, result.first, result.second);
        }
    }

    @Override
    protected Pair<Bitmap, Integer> doInBackground(Boolean... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Pair<Bitmap, Integer> result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onLoadStarted(this);
    }

    public interface LoadListener {
        void onLoadStarted(AsyncTask task);

        void onLoaded(AsyncTask task, Bitmap bitmap, int rotation);

        void onLoadFailed(AsyncTask task);
    }
}
