/*
 * Downloads one image URL off the main thread, saves it as a JPEG preview file and reports to a
 * DownloadCallback. ApiClient.execute streams the body through a ProgressListener, whose
 * percentages reach onProgress on the UI thread through publishProgress. savePreview stores the
 * decoded bitmap, and its path Uri goes to onComplete and then to onCompleteWithPath with the URL.
 * Any failure yields a null Uri.
 */
package com.bralerix.themecreator.download;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bralerix.util2.DrawableUtils;

import okhttp3.Response;

public class ImageDownloadTask extends AsyncTask<String, Integer, Uri> {

    private Application application;
    private DownloadCallback callback;

    private String url;

    public ImageDownloadTask(Application application, DownloadCallback callback) {
        this.application = application;
        this.callback = callback;
    }

    private static Uri savePreview(Context context, Bitmap dstBitmap) {
        // The file name is fixed, so each download overwrites the previous preview; the Uri is
        // parsed from a plain path with no scheme.
        String tempDstPath = context.getFilesDir() + "/theme_creator_bg/" + "temp_bg_preview.jpg";
        DrawableUtils.saveBitmap(dstBitmap, tempDstPath);
        return Uri.parse(tempDstPath);
    }

    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long read, long contentLength, boolean done) {
            // An unknown length is reported as -1, so no percentage is published then. Example:
            // 250 of 1000 bytes gives 250 * 100 / 1000 = 25, and the product is a long, so large
            // files don't overflow.
            if (contentLength <= 0) {
                return;
            }
            int progress = (int) (read * 100 / contentLength);
            publishProgress(progress);
        }
    };

    protected Uri downloadBitmap(String... urls) {
        // Kept so that deliverResult can pass it to onCompleteWithPath.
        url = urls[0];

        try {
            Response response = ApiClient.execute(url, progressListener);
            if (response != null && response.body() != null) {
                try {
                    Bitmap resBitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    return savePreview(application, resBitmap);
                } finally {
                    // Closes the body even if decoding or saving throws.
                    response.body().close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);

        if (callback == null) {
            return;
        }
        callback.onProgress(values[0]);
        Log.d("Progress------->", values[0] + "%");
    }

    protected void deliverResult(Uri uri) {
        super.onPostExecute(uri);

        if (callback == null) {
            return;
        }
        callback.onComplete(uri);
        callback.onCompleteWithPath(uri, url);
        Log.d("Progress------->", "uri:" + uri);
    }

    @Override
    protected Uri doInBackground(String... params) {
        return downloadBitmap(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onCancelled() {
        if (callback == null) {
            return;
        }
        callback.onCancel();
    }

    @Override
    protected void onPostExecute(Uri result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (callback == null) {
            return;
        }
        callback.onStart();
    }
}
