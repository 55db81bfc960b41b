package com.bralerix.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.xinmei365.fontsdk.FontCenter;

import java.io.File;

/**
 * One font the keyboard can use. Types: 1 the default font, 2 a font in an installed font
 * package's assets, 3 a font file downloaded through the font SDK.
 */
public class FontInfo {

    public static final int STATUS_DOWNLOAD = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_DOWNLOAD_FAIL = 3;

    public String name;
    public String fontName;
    public String displayName;
    /** File path, or the asset path inside packageName when fromAssets is set. */
    public String fontPath;
    public String category;
    public String packageName;
    public String preview;
    public int type;
    /** Font SDK entry of a font listed by the theme creator. */
    public com.xinmei365.fontsdk.bean.Font font;
    /** Font SDK entry of a font downloaded on the font detail page. */
    public com.xinmei365.fontsdk.bean.Font sdkFont;

    private final boolean fromAssets;
    private int position;
    private boolean downloadFail;
    private Typeface typeface;
    private int status = STATUS_DOWNLOAD;

    public FontInfo(String fontName, String fontPath, String category, String packageName,
                    boolean fromAssets, int type) {
        this.name = fontName;
        this.fontName = fontName;
        this.displayName = fontName;
        this.fontPath = fontPath;
        this.category = category;
        this.packageName = packageName;
        this.fromAssets = fromAssets;
        this.type = type;
    }

    /**
     * The typeface, loaded on first use.
     */
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = loadTypeface(context);
        }
        return typeface;
    }

    /**
     * Loads the typeface again. Falls back to Typeface.DEFAULT for the default font and when the
     * font cannot be read.
     */
    public Typeface loadTypeface(Context context) {
        if (type == 1 || TextUtils.isEmpty(fontPath)) {
            return Typeface.DEFAULT;
        }
        try {
            if (fromAssets) {
                Context fontContext = TextUtils.isEmpty(packageName)
                        || packageName.equals(context.getPackageName())
                        ? context : context.createPackageContext(packageName, 0);
                return Typeface.createFromAsset(fontContext.getAssets(), fontPath);
            }
            if (new File(fontPath).exists()) {
                return Typeface.createFromFile(fontPath);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return position;
    }

    public void setDownloadFail(boolean downloadFail) {
        this.downloadFail = downloadFail;
    }

    /**
     * Recomputes the download status in priority order: the failure flag, a font without a font
     * SDK entry (always usable), a download in progress, then whether the SDK font's file exists.
     * Returns the new status, which getStatus also returns afterwards.
     */
    public int updateStatus() {
        if (downloadFail) {
            status = STATUS_DOWNLOAD_FAIL;
        } else if (font == null) {
            status = STATUS_DOWNLOADED;
        } else if (FontCenter.getInstance().isDownloading(font)) {
            status = STATUS_DOWNLOADING;
        } else if (!TextUtils.isEmpty(font.getEnLocalPath()) && new File(font.getEnLocalPath()).exists()) {
            status = STATUS_DOWNLOADED;
        } else {
            status = STATUS_DOWNLOAD;
        }
        return status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Two entries are equal when they name the same font in the same place.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FontInfo)) {
            return false;
        }
        FontInfo other = (FontInfo) o;
        return type == other.type
                && TextUtils.equals(packageName, other.packageName)
                && TextUtils.equals(fontName, other.fontName)
                && TextUtils.equals(fontPath, other.fontPath);
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
        result = 31 * result + (fontPath != null ? fontPath.hashCode() : 0);
        return result;
    }
}
