package com.bralerix.keyboardtheme.resource;

import android.text.TextUtils;

/**
 * Package name and APK path of an online theme.
 */
public class ThemeInfo {
    public String packageName;
    public String apkPath;

    /**
     * True when both names are set; the APK itself is not opened.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(apkPath);
    }
}
