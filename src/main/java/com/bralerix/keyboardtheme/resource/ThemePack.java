/*
 * Holds the package name and file path of a theme pack, tells whether the pack can be used, and
 * writes both fields to a JSON object under the keys pack_path and package_name.
 */
package com.bralerix.keyboardtheme.resource;

import android.os.Build;
import android.text.TextUtils;

import com.bralerix.util2.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class ThemePack {
    public String packageName;
    public String packPath;

    /**
     * Both strings must be non-empty on every API level; only the range noted below adds a file
     * check, so on newer and older devices a deleted pack file still counts as available.
     */
    public boolean isAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return !TextUtils.isEmpty(packPath) && !TextUtils.isEmpty(packageName);
        }
        // Between API 20 and 27 the pack file must also exist
        return !TextUtils.isEmpty(packPath) && !TextUtils.isEmpty(packageName)
                && FileUtils.exists(new File(packPath));
    }

    /**
     * Returns null instead of throwing when JSONObject.put fails; with Android's org.json a null
     * field is stored by removing its key, so that key is left out.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("pack_path", packPath);
            json.put("package_name", packageName);
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
