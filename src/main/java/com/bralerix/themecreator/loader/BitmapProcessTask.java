/*
 * Resamples and upscales a Bitmap on a background thread, then hands the result to a BlurCallback
 * on the UI thread, logging the processing time for analytics.
 */
package com.bralerix.themecreator.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.bralerix.themecreator.ThemeCreatorActivity;
import com.bralerix.themecreator.ThemeCreatorAnalytics;
import com.bralerix.util2.DrawableUtils;

public class BitmapProcessTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Receives the result from deliverBitmap, which may be null.
     */
    private ThemeCreatorActivity.BlurCallback listener;

    private Bitmap bitmap;
    private float scale;
    private int sampleSize;
    private Context context;

    public BitmapProcessTask(Context context, Bitmap bitmap, float scale, int sampleSize, ThemeCreatorActivity.BlurCallback listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.scale = scale;
        this.sampleSize = sampleSize;
        this.listener = listener;
    }

    protected Bitmap processBitmap(Void... params) {
        long start = SystemClock.elapsedRealtime();

        Bitmap dstBitmap;
        // A sampleSize of 0 skips sampling and keeps the input bitmap as it is.
        if (sampleSize != 0) {
            dstBitmap = DrawableUtils.sampleBitmap(context, bitmap, sampleSize);
        } else {
            dstBitmap = bitmap;
        }

        // Only factors above 1 scale; at 1.0 or less the bitmap is returned unscaled, and a null
        // from sampling passes through as null.
        if (dstBitmap != null && scale > 1.0f) {
            dstBitmap = DrawableUtils.scaleBitmap(context, dstBitmap, scale);
        }

        // The cost is logged even when the result is null.
        long cost = SystemClock.elapsedRealtime() - start;
        ThemeCreatorAnalytics.logBitmapCost(cost);
        return dstBitmap;
    }

    protected void deliverBitmap(Bitmap result) {
        super.onPostExecute(result);
        listener.onBitmapResult(this, result);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return processBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }
}
