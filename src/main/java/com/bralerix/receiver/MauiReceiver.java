/*
 * Routes broadcasts from companion apps by action. A pack-theme download request is served
 * straight away, while every other action needs a "package_name" extra and MauiManager's feature
 * to be enabled. After the START check, each remaining action first puts MauiManager into Maui
 * mode for that package, then starts Sticker2Service, adds stickers, or applies a theme. Theme
 * application picks one of three private helpers, or the installed online theme, according to the
 * "theme_type" extra.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.application.AppContext;
import com.bralerix.keyboardtheme.ThemeChecker;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.keyboardtheme.resource.ThemeResources;
import com.bralerix.keyboardtheme.theme.CustomThemeResources;
import com.bralerix.manager.MauiManager;
import com.bralerix.service.PackThemeDownloadService;
import com.bralerix.service.Sticker2Service;
import com.bralerix.util2.LogUtil;

public class MauiReceiver extends BroadcastReceiver {
    /**
     * Applies the online theme registered under id without consulting themeName, and returns false
     * when ThemeManager has no such theme.
     */
    private boolean applyLoadedTheme(Context context, String id, String themeName) {
        ThemeResources onlineTheme = ThemeManager.getInstance().getOnlineTheme(id);
        if (onlineTheme != null) {
            ThemeManager.getInstance().applyTheme(onlineTheme, false);
            return true;
        }
        return false;
    }

    /**
     * Opens a context for the package named by id, registers it with ThemeManager as an installed
     * theme under apkPackage and themeName, and applies it. A missing package is logged and yields
     * false, as does a null result from addInstalledTheme.
     */
    private boolean applyApkTheme(Context context, String id, String apkPackage, String themeName) {
        try {
            Context apkContext = context.createPackageContext(id,
                    Context.CONTEXT_IGNORE_SECURITY);
            if (apkContext != null) {
                InstalledApkTheme installedApkTheme = ThemeManager.getInstance()
                        .addInstalledTheme(apkContext, apkPackage, themeName);
                if (installedApkTheme != null) {
                    ThemeManager.getInstance().applyTheme(installedApkTheme, false);
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(e, false);
        }
        return false;
    }

    /**
     * Custom themes are matched by their timestamp text against themeName, not by id. The first
     * match is applied, and false means none matched.
     */
    private boolean applyCustomTheme(Context context, String id, String themeName) {
        for (CustomThemeResources customTheme : ThemeManager.getInstance().getCustomThemes()) {
            if (TextUtils.equals(customTheme.getTimestampText(), themeName)) {
                ThemeManager.getInstance().applyTheme(customTheme, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LogUtil.isVerboseLoggable("Maui")) {
            Log.v("Maui", "onMauiReceiver received");
        }

        // A null intent is dropped before AppContext is initialised.
        if (intent == null) {
            return;
        }

        AppContext.init(context.getApplicationContext());

        String action = intent.getAction();
        String id = intent.getStringExtra("package_name");
        if (LogUtil.isVerboseLoggable("Maui")) {
            Log.v("Maui", String.format("onMauiReceiver received, action=%1$s, packageName=%2$s",
                    action, id));
        }

        // The download action is checked before the package_name and feature checks, so it works
        // even when Maui is off. Both url and theme_package_name must be non-empty to start
        // PackThemeDownloadService, and the broadcast ends here either way.
        if (TextUtils.equals(action, "com.kikatech.action.PACK_THEME_DOWNLOAD")) {
            String packUrl = intent.getStringExtra("url");
            String packName = intent.getStringExtra("theme_package_name");
            if (!TextUtils.isEmpty(packUrl) && !TextUtils.isEmpty(packName)) {
                PackThemeDownloadService.start(context.getApplicationContext(), packUrl, packName);
            }
            return;
        }

        // From here on, every action needs package_name, which becomes the Maui package in
        // enterMauiMode.
        if (id == null) {
            return;
        }

        if (!MauiManager.getInstance().isFeatureEnabled()) {
            return;
        }

        // START only queries readiness and returns before Maui mode is entered.
        if (TextUtils.equals(action, "com.kikatech.keyboard.action.START")) {
            MauiManager.getInstance().isMauiReady();
            return;
        }

        // Maui mode is entered for every remaining action, including actions that match none of
        // the branches below.
        MauiManager.getInstance().enterMauiMode(id);

        if (TextUtils.equals(action, "com.kikatech.keyboard.action.MAUI_OPEN")) {
            Intent startServiceIntent = new Intent(context, Sticker2Service.class);
            // On Android O and later, the service is started as a foreground service; earlier
            // versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startServiceIntent);
            } else {
                context.startService(startServiceIntent);
            }
            return;
        }

        if (TextUtils.equals(action, "com.kikatech.keyboard.action.STICKER2_ADD")) {
            String[] stickerIds = intent.getStringArrayExtra("sticker_ids");
            // The installed theme is applied before the sticker ids are passed on, and a missing
            // sticker_ids extra is forwarded as null.
            MauiManager.getInstance().applyInstalledTheme(false);
            Intent startServiceIntent = new Intent(context, Sticker2Service.class);
            startServiceIntent.putExtra("sticker_ids", stickerIds);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startServiceIntent);
            } else {
                context.startService(startServiceIntent);
            }
            return;
        }

        if (TextUtils.equals(action, "com.kikatech.keyboard.action.THEME_APPLY")) {
            String packageName = intent.getStringExtra("theme_package_name");
            String apkPackage = intent.getStringExtra("theme_suffix");
            String themeName = intent.getStringExtra("theme_name");
            String themeType = intent.getStringExtra("theme_type");
            // The requested theme is recorded in MauiManager before any validity check, so it is
            // stored even when nothing gets applied.
            MauiManager.getInstance().setTheme(packageName, themeName);

            // Custom themes bypass both the ThemeChecker validity test and the default name.
            if (TextUtils.equals(themeType, "custom-theme")) {
                applyCustomTheme(context.getApplicationContext(), packageName, themeName);
                return;
            }

            if (!ThemeChecker.isValidTheme(packageName)) {
                return;
            }

            // An empty or missing name becomes "Theme" for the helpers that follow.
            if (TextUtils.isEmpty(themeName)) {
                themeName = "Theme";
            }

            // The choice follows theme_type: "apk-theme" loads from the package, "pack-theme" uses
            // the online registry, and any other type prefers an installed online theme, falling
            // back to loading the package as an APK theme.
            if (TextUtils.equals(themeType, "apk-theme")) {
                applyApkTheme(context.getApplicationContext(), packageName, apkPackage, themeName);
            } else if (TextUtils.equals(themeType, "pack-theme")) {
                applyLoadedTheme(context.getApplicationContext(), packageName, themeName);
            } else if (ThemeManager.getInstance().isOnlineThemeInstalled(packageName)) {
                ThemeResources onlineTheme = ThemeManager.getInstance().getOnlineTheme(packageName);
                if (onlineTheme != null) {
                    ThemeManager.getInstance().applyTheme(onlineTheme, false);
                }
            } else {
                applyApkTheme(context.getApplicationContext(), packageName, apkPackage, themeName);
            }
            return;
        }
    }
}
