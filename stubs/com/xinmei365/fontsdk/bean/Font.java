// Stand-in for the HiFont (xinmei365) font SDK's Font: one font, identified by its key, with the local path of its file.
package com.xinmei365.fontsdk.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * A font offered by the SDK. Two fonts are equal when their keys are, so lists of fonts built at
 * different times can be compared. The font counts as downloaded when a file exists at its local
 * path.
 */
public class Font implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fontKey;
    private final String fontName;
    private final String enLocalPath;
    private final String pkgName;
    private final String showImg;
    private final String fontDIYPreviewUrl;
    /** Where the font file is downloaded from; null when it is only local. */
    private String url;

    public Font(String fontKey, String fontName, String enLocalPath, String pkgName,
            String showImg, String fontDIYPreviewUrl) {
        if (fontKey == null) {
            throw new NullPointerException("fontKey must not be null");
        }
        this.fontKey = fontKey;
        this.fontName = fontName;
        this.enLocalPath = enLocalPath;
        this.pkgName = pkgName;
        this.showImg = showImg;
        this.fontDIYPreviewUrl = fontDIYPreviewUrl;
    }

    /**
     * A font described by a JSON object with the field names of this class (its download address
     * under "url"); without an
     * enLocalPath its file is fonts/<fontKey> under the app's files.
     */
    public static Font fromJson(Context context, JSONObject json) throws JSONException {
        String key = json.getString("fontKey");
        String path = json.optString("enLocalPath",
                new File(new File(context.getFilesDir(), "fonts"), key).getAbsolutePath());
        Font font = new Font(key, json.optString("fontName", key), path, json.optString("pkgName", null),
                json.optString("showImg", null), json.optString("fontDIYPreviewUrl", null));
        font.url = json.optString("url", null);
        return font;
    }

    public String getFontKey() {
        return fontKey;
    }

    public String getFontName() {
        return fontName;
    }

    /** Where the font file is (or will be) stored. */
    public String getEnLocalPath() {
        return enLocalPath;
    }

    /** Where the font file is downloaded from, or null. */
    public String getUrl() {
        return url;
    }

    /** The package of the app that offers this font, for a promotion entry. */
    public String getPkgName() {
        return pkgName;
    }

    /** Image URL of a promotion entry. */
    public String getShowImg() {
        return showImg;
    }

    /** Image URL of the preview shown in the custom theme editor. */
    public String getFontDIYPreviewUrl() {
        return fontDIYPreviewUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Font && fontKey.equals(((Font) o).fontKey);
    }

    @Override
    public int hashCode() {
        return fontKey.hashCode();
    }
}
