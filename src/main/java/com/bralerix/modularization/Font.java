/*
 * Abstract entry point for the font module. Callers reach an implementation only through
 * getInstance, which builds it once from the factory passed to setGetInstanceCallback, so that
 * setter must run before the first getInstance call. isSupport asks ModuleRegistry whether the
 * module is available, and PackageScanner checks it before handing font packages to onScanOne. The
 * static helpers read, write and remove the user's chosen font index, name, package name, file
 * path and theme flags under fixed preference keys, without needing an instance.
 */
package com.bralerix.modularization;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.bralerix.font.FontInfo;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.fragment.CategoryFragment;
import com.bralerix.util2.PrefUtils;
import com.xinmei365.fontsdk.callback.FontPackChangeFontCallBack;

import java.util.List;

/**
 * 字体模块入口类
 */
public abstract class Font extends ModuleBase {

    public static String MODULE_NAME = "Font";  // 当前模块名

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile Font sInstance;

    private static InstanceCallback sGetInstanceCallback;

    /**
     * Receives scan progress, found fonts and completion from the task that getScanTask builds.
     */
    public interface ScanCallback {
        void onScanProgress(int progress);

        void onScanResult(List<FontInfo> result);

        void onScanDone();
    }

    public static Font getInstance() {
        // The unlocked check avoids taking the lock once the instance exists; the second check
        // inside the lock keeps two racing threads from both calling the factory.
        if (sInstance == null) {
            synchronized (Font.class) {
                if (sInstance == null) {
                    sInstance = (Font) sGetInstanceCallback.create();
                }
            }

        }

        return sInstance;
    }

    public static boolean isSupport() {
        // MODULE_NAME is the key the registry is asked about; it is a non-final public field, so
        // assigning it changes this lookup.
        return ModuleRegistry.isModuleSupported(MODULE_NAME);
    }

    public abstract void initFontType(Context context);

    public abstract void initFontCenter(String str, Context context);

    public abstract AsyncTask<Void, Void, List<FontInfo>> getScanTask(Activity activity,
                                                                      ScanCallback callback,
                                                                      String packageName,
                                                                      String fontName);

    public abstract Typeface getFontType(Context context);

    public abstract Typeface getThemeFontType(Context context);

    public abstract void setFontFolder(String folder);

    public abstract String getFontFolder();

    public abstract String[] getFontList();

    /**
     * Called from PackageScanner's background thread for each installed package whose name starts
     * with the monotype font prefix.
     */
    public abstract void onScanOne(String packageName);

    public abstract void onAPKChanged(String action, String packageName);

    public abstract void setFontPackChangeFontCallBack(FontPackChangeFontCallBack fontPackChangeFontCallBack);

    public abstract BaseFragment getBaseFragment();

    public abstract CategoryFragment getBaseCategoryFragment();

    public static void setGetInstanceCallback(InstanceCallback callback) {
        sGetInstanceCallback = callback;
    }

    /**
     * The write, read and remove helpers come in matching sets per setting, and each set shares
     * one preference key, so renaming a key in one helper orphans values stored through the
     * others.
     */
    public static void writeFontSettingID(Context context, int index) {
        PrefUtils.putInt(context, "pref_keyboard_font_index", index);
    }

    public static int readFontSettingID(Context context, int defValue) {
        return PrefUtils.getInt(context, "pref_keyboard_font_index", defValue);
    }

    public static void writeFontSettingName(Context context, String name) {
        PrefUtils.putString(context, "pref_keyboard_font_name", name);
    }

    public static String readFontSettingName(Context context, String defValue) {
        return PrefUtils.getString(context, "pref_keyboard_font_name", defValue);
    }

    public static void writeFontSettingPackageName(Context context, String packageName) {
        PrefUtils.putString(context, "pref_keyboard_font_package_name", packageName);
    }

    public static String readFontSettingPackageName(Context context, String defValue) {
        return PrefUtils.getString(context, "pref_keyboard_font_package_name", defValue);
    }

    public static void writeFontSettingPath(Context context, String path) {
        PrefUtils.putString(context, "pref_keyboard_font_path", path);
    }

    public static String readFontSettingPath(Context context, String defValue) {
        return PrefUtils.getString(context, "pref_keyboard_font_path", defValue);
    }

    public static void writeFontSettingWithCustomTheme(Context context, boolean enabled) {
        PrefUtils.putBoolean(context, "pref_keyboard_font_with_custom_theme", enabled);
    }

    /**
     * Unlike the other readers, the two theme-flag readers take no default value and rely on
     * PrefUtils.getBoolean for a missing key.
     */
    public static boolean readFontSettingWithCustomTheme(Context context) {
        return PrefUtils.getBoolean(context, "pref_keyboard_font_with_custom_theme");
    }

    public static void writeFontSettingWithApkTheme(Context context, boolean enabled) {
        PrefUtils.putBoolean(context, "pref_keyboard_font_with_apk_theme", enabled);
    }

    public static boolean readFontSettingWithApkTheme(Context context) {
        return PrefUtils.getBoolean(context, "pref_keyboard_font_with_apk_theme");
    }

    /**
     * Each remove helper drops the single key written by the matching write helper.
     */
    public static void removeFontSettingID(Context context) {
        PrefUtils.remove(context, "pref_keyboard_font_index");
    }

    public static void removeFontSettingName(Context context) {
        PrefUtils.remove(context, "pref_keyboard_font_name");
    }

    public static void removeFontSettingPackageName(Context context) {
        PrefUtils.remove(context, "pref_keyboard_font_package_name");
    }

    public static void removeFontSettingPath(Context context) {
        PrefUtils.remove(context, "pref_keyboard_font_path");
    }

    public static void removeFontSettingWithCustomTheme(Context context) {
        PrefUtils.remove(context, "pref_keyboard_font_with_custom_theme");
    }

    public static void removeFontSettingWithApkTheme(Context context) {
        PrefUtils.remove(context, "pref_keyboard_font_with_apk_theme");
    }
}
