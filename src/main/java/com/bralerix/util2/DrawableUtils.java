package com.bralerix.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DrawableUtils {

    private static final int IMAGE_TYPE_UNKNOWN = 0;
    private static final int IMAGE_TYPE_JPEG = 1;
    private static final int IMAGE_TYPE_GIF = 2;
    private static final int IMAGE_TYPE_PNG = 3;
    private static final int IMAGE_TYPE_WEBP = 4;
    private static final int IMAGE_TYPE_MP4 = 5;

    // ---------------------------------------------------------------- colors

    /**
     * color with its alpha replaced by alpha (0-255).
     */
    public static int applyAlpha(int alpha, int color) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    // ---------------------------------------------------------------- tinted drawables

    /**
     * The drawable with every visible pixel painted in color. Null stays null.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return tinted;
    }

    /**
     * A fresh copy of the resource drawable, tinted with color. Null when it cannot be loaded.
     */
    public static Drawable tint(Context context, int resId, int color) {
        Drawable drawable;
        try {
            drawable = ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        return tint(drawable, color);
    }

    public static Drawable tintDrawable(Context context, int resId, int color) {
        return tint(context, resId, color);
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return tint(context, resId, color);
    }

    public static Drawable getDrawable(Context context, int resId, int color) {
        return tint(context, resId, color);
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * Draws the drawable at its intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes a bitmap resource, or renders any other drawable resource (such as a vector).
     */
    private static Bitmap loadResourceBitmap(Resources res, int resId) {
        Bitmap bitmap = decodeResource(res, resId);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            return drawableToBitmap(res.getDrawable(resId, null));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static Bitmap tintedCopy(Bitmap src, int color) {
        if (src == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return result;
    }

    /**
     * The resource image with every visible pixel painted in color. Null when it cannot be
     * loaded.
     */
    public static Bitmap createTintedBitmap(Resources res, int resId, int color) {
        return tintedCopy(loadResourceBitmap(res, resId), color);
    }

    public static Bitmap getTintedBitmap(Resources res, int resId, int color) {
        return createTintedBitmap(res, resId, color);
    }

    public static Bitmap tintBitmap(Resources res, int resId, int color) {
        return createTintedBitmap(res, resId, color);
    }

    /**
     * A tinted copy of bitmap using color ANDed with the ARGB mask, so a mask of 0x80FFFFFF gives
     * a half transparent tint. Null stays null.
     */
    public static Bitmap tintBitmap(Context context, Bitmap bitmap, int color, int mask) {
        return tintedCopy(bitmap, color & mask);
    }

    /**
     * The resource image scaled to width, keeping its aspect ratio. A width of 0 or less keeps the
     * original size.
     */
    public static Drawable loadPlaceholder(Context context, int resId, int width) {
        Resources res = context.getResources();
        Bitmap bitmap = loadResourceBitmap(res, resId);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && bitmap.getWidth() > 0 && bitmap.getWidth() != width) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new BitmapDrawable(res, bitmap);
    }

    public static Bitmap decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap loadImage(String path) {
        return decodeBitmap(path);
    }

    public static Drawable createDrawable(Resources res, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(res, bitmap);
    }

    /**
     * Draws the view group as it is laid out now.
     */
    public static Bitmap captureView(Context context, ViewGroup view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Gaussian blur with radius clamped to (0, 25]. On failure the input bitmap is returned.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        float r = Math.max(0.1f, Math.min(25f, radius));
        RenderScript rs = null;
        try {
            Bitmap input = bitmap.getConfig() == Bitmap.Config.ARGB_8888
                    ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            rs = RenderScript.create(context);
            Allocation in = Allocation.createFromBitmap(rs, input);
            Allocation out = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(r);
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
            return output;
        } catch (Exception e) {
            return bitmap;
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }

    /**
     * Shrinks the bitmap by sampleSize in each direction (at least 1 pixel).
     */
    public static Bitmap sampleBitmap(Context context, Bitmap bitmap, int sampleSize) {
        if (bitmap == null || sampleSize <= 1) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() / sampleSize);
        int height = Math.max(1, bitmap.getHeight() / sampleSize);
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Resizes the bitmap by scale in each direction (at least 1 pixel).
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Degrees to turn the image so it stands upright on a portrait screen: 90 for a landscape
     * image, else 0.
     */
    public static int getRotation(Bitmap bitmap) {
        return bitmap.getWidth() > bitmap.getHeight() ? 90 : 0;
    }

    // ---------------------------------------------------------------- files

    /**
     * Writes the bitmap to path, creating its folder. ".png" and ".webp" paths keep that format;
     * anything else is written as JPEG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            FileUtils.mkdirs(parent);
        }
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * Draws the image at srcPath over a solid backgroundColor and writes the result as PNG to
     * dstPath, so transparent parts show that color.
     */
    public static void drawWithBackground(String srcPath, String dstPath, int backgroundColor) throws IOException {
        Bitmap src = BitmapFactory.decodeFile(srcPath);
        if (src == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        src.recycle();
        OutputStream out = new FileOutputStream(dstPath);
        try {
            if (!result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + dstPath);
            }
        } finally {
            FileUtils.closeQuietly(out);
            result.recycle();
        }
    }

    /**
     * Detects the format from the file's first bytes: 1 JPEG, 2 GIF, 3 PNG, 4 WebP, 5 MP4, 0 for
     * anything else or an unreadable file.
     */
    public static int getImageType(File file) {
        byte[] head = new byte[12];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n;
            while (read < head.length && (n = in.read(head, read, head.length - read)) > 0) {
                read += n;
            }
        } catch (IOException e) {
            return IMAGE_TYPE_UNKNOWN;
        } finally {
            FileUtils.closeQuietly(in);
        }
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return IMAGE_TYPE_JPEG;
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return IMAGE_TYPE_GIF;
        }
        if (read >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return IMAGE_TYPE_PNG;
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return IMAGE_TYPE_WEBP;
        }
        if (read >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return IMAGE_TYPE_MP4;
        }
        return IMAGE_TYPE_UNKNOWN;
    }

    // ---------------------------------------------------------------- emoji

    /**
     * Draws an emoji with the system font and tells whether it came out without color, as on
     * systems whose emoji font is monochrome. Nothing drawn also counts as monochrome.
     */
    public static boolean isGrayscaleEmoji(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        int size = 64;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // U+1F600 grinning face.
        canvas.drawText("\uD83D\uDE00", 4, 52, paint);
        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
        bitmap.recycle();
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < 128) {
                continue;
            }
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            if (Math.abs(r - g) > 24 || Math.abs(g - b) > 24 || Math.abs(r - b) > 24) {
                return false;
            }
        }
        return true;
    }
}
