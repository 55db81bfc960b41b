package com.bralerix.inputmethod.keyboard.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that draws the image with rounded corners, inset by a margin on every side
 * (the margin stays transparent).
 */
public class RoundCornerTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;

    /**
     * @param context unused, kept for the callers' signature
     * @param radius  corner radius in pixels
     * @param margin  transparent inset in pixels
     */
    public RoundCornerTransformation(Context context, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundCornerTransformation)) {
            return false;
        }
        RoundCornerTransformation other = (RoundCornerTransformation) o;
        return radius == other.radius && margin == other.margin && getClass() == other.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + radius * 100 + margin;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius + "_" + margin).getBytes(Charset.forName("UTF-8")));
    }
}
