package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.attr.BuiltinKeyboardTheme;
import com.bralerix.keyboardtheme.attr.BuiltinThemes;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.keyboardtheme.resource.ThemeResources;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import java.util.List;

/**
 * Theme package checks, and the saved theme choice: one saved entry per theme kind, which
 * ThemeManager keeps to a single kind by clearing the others. The saved values are the names
 * needed to build the theme again.
 */
public class ThemeChecker {

    private static final String[] THEME_PACKAGE_PREFIXES = {
            "com.emoji.ikeyboard.theme.",
            "com.ikeyboard.theme.",
            "com.kikatech.keyboard.theme."
    };

    private static final String PREF_BUILTIN_NAME = "pref_saved_theme_builtin_name";
    private static final String PREF_CUSTOM_KEY = "pref_saved_theme_custom_key";
    private static final String PREF_INSTALLED_PACKAGE = "pref_saved_theme_installed_package";
    private static final String PREF_INSTALLED_VARIANT = "pref_saved_theme_installed_variant";
    private static final String PREF_INSTALLED_ID = "pref_saved_theme_installed_id";
    private static final String PREF_ONLINE_PACKAGE = "pref_saved_theme_online_package";
    private static final String PREF_ONLINE_APK_PATH = "pref_saved_theme_online_apk_path";

    /** The theme most recently saved in this process. */
    private static BaseKeyboardTheme lastAppliedTheme;

    public static boolean isThemePackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String prefix : THEME_PACKAGE_PREFIXES) {
            if (packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the package is named and installed, or is an online theme (a downloaded pack).
     */
    public static boolean isValidTheme(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && (PackageUtil.isPackageAvailable(AppContext.getContext(), packageName)
                || ThemeManager.getInstance().isOnlineThemeInstalled(packageName));
    }

    /**
     * Context of another installed package, or null when it is not installed.
     */
    public static Context getPackageContext(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean hasCustomThemes(List<CustomThemeResources> themes) {
        return themes != null && !themes.isEmpty();
    }

    public static boolean hasOnlineThemes(List<ThemeResources> themes) {
        return themes != null && !themes.isEmpty();
    }

    public static void saveBuiltinTheme(BuiltinKeyboardTheme theme) {
        PrefUtils.putString(AppContext.getContext(), PREF_BUILTIN_NAME, theme.getThemeKey());
        lastAppliedTheme = theme;
    }

    /**
     * The installed theme is saved as package, variant (the part of the theme key after the
     * package name) and theme id.
     */
    public static void saveInstalledTheme(InstalledApkTheme theme, String themeId) {
        Context context = AppContext.getContext();
        String packageName = theme.initialize();
        String key = theme.getThemeKey();
        String variant = key != null && packageName != null && key.startsWith(packageName)
                ? key.substring(packageName.length()) : "";
        PrefUtils.putString(context, PREF_INSTALLED_PACKAGE, packageName);
        PrefUtils.putString(context, PREF_INSTALLED_VARIANT, variant);
        if (themeId == null) {
            PrefUtils.remove(context, PREF_INSTALLED_ID);
        } else {
            PrefUtils.putString(context, PREF_INSTALLED_ID, themeId);
        }
        lastAppliedTheme = theme;
    }

    public static void saveCustomTheme(CustomThemeResources theme) {
        PrefUtils.putString(AppContext.getContext(), PREF_CUSTOM_KEY, theme.getThemeKey());
        lastAppliedTheme = theme;
    }

    public static void saveOnlineTheme(ThemeResources theme) {
        Context context = AppContext.getContext();
        PrefUtils.putString(context, PREF_ONLINE_PACKAGE, theme.getPackageName());
        PrefUtils.putString(context, PREF_ONLINE_APK_PATH, theme.getApkPath());
        lastAppliedTheme = theme;
    }

    public static void clearBuiltinTheme() {
        PrefUtils.remove(AppContext.getContext(), PREF_BUILTIN_NAME);
    }

    public static void clearInstalledTheme() {
        Context context = AppContext.getContext();
        PrefUtils.remove(context, PREF_INSTALLED_PACKAGE);
        PrefUtils.remove(context, PREF_INSTALLED_VARIANT);
        PrefUtils.remove(context, PREF_INSTALLED_ID);
    }

    public static void clearCustomTheme() {
        PrefUtils.remove(AppContext.getContext(), PREF_CUSTOM_KEY);
    }

    public static void clearOnlineTheme() {
        Context context = AppContext.getContext();
        PrefUtils.remove(context, PREF_ONLINE_PACKAGE);
        PrefUtils.remove(context, PREF_ONLINE_APK_PATH);
    }

    /**
     * Null when nothing is saved or the saved name is no longer a built-in theme.
     */
    public static BuiltinKeyboardTheme loadSavedBuiltinTheme(Context context) {
        String name = PrefUtils.getNullableString(context, PREF_BUILTIN_NAME);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int style;
        try {
            style = BuiltinThemes.styleResIdForName(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return ThemeManager.getInstance().getBuiltInTheme(style);
    }

    /**
     * Looks the saved key up among the custom themes ThemeManager holds.
     */
    public static CustomThemeResources loadSavedCustomTheme(Context context) {
        String key = PrefUtils.getNullableString(context, PREF_CUSTOM_KEY);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (CustomThemeResources theme : ThemeManager.getInstance().getCustomThemes()) {
            if (TextUtils.equals(key, theme.getThemeKey())) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Null when nothing is saved or the theme package is no longer installed.
     */
    public static InstalledApkTheme loadSavedInstalledTheme(Context context) {
        String packageName = PrefUtils.getNullableString(context, PREF_INSTALLED_PACKAGE);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Context packageContext = getPackageContext(context, packageName);
        if (packageContext == null) {
            return null;
        }
        String variant = PrefUtils.getString(context, PREF_INSTALLED_VARIANT, "");
        String themeId = PrefUtils.getNullableString(context, PREF_INSTALLED_ID);
        return ThemeManager.getInstance().addInstalledTheme(packageContext, variant, themeId);
    }

    /**
     * Reuses the online theme ThemeManager already holds for the package, or loads it again from
     * the saved APK path. Null when that fails.
     */
    public static ThemeResources loadSavedOnlineTheme(Context context) {
        String packageName = PrefUtils.getNullableString(context, PREF_ONLINE_PACKAGE);
        String apkPath = PrefUtils.getNullableString(context, PREF_ONLINE_APK_PATH);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(apkPath)) {
            return null;
        }
        ThemeResources theme = ThemeManager.getInstance().getOnlineTheme(packageName);
        if (theme != null) {
            return theme;
        }
        return ThemeManager.getInstance().addOnlineTheme(apkPath, packageName);
    }

    /**
     * The theme saved last in this process; null after a restart.
     */
    public static BaseKeyboardTheme loadLastAppliedTheme() {
        return lastAppliedTheme;
    }
}
