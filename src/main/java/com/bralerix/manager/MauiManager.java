/*
 * Tracks one linked external package as a process-wide singleton: its name, launcher activity,
 * theme choice, open-mode flag and a cached promotion, mirroring most of it in PrefUtils so init
 * can rebuild it after a restart. State enters through handleReferralUrl and enterMauiMode or
 * through init; later calls read resources from that package's context, launch its activities or
 * query its content provider. When a lookup fails or finds no package context, resetIfUninstalled
 * checks whether the package is gone and, if so, resetMauiState wipes fields and prefs. Many entry
 * points return early unless FeatureFlags.MAUI_ENABLED is set.
 */
package com.bralerix.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeChecker;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.popup.PopupManager;
import com.bralerix.service.Sticker2Service;
import com.bralerix.util2.DeviceUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;
import com.bralerix.widget.PopupWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class MauiManager {
    /**
     * Created lazily by getInstance; the synchronized getter keeps two threads from creating
     * separate instances.
     */
    private static MauiManager instance;
    private String themePackageName;
    private String themeName;
    /**
     * Public and mutable; set by init or enterMauiMode and nulled by resetMauiState. A null or
     * empty value means no package is linked, which init, isInputFromMaui and resetIfUninstalled
     * test for, and it also forms the provider authority.
     */
    public String packageName;
    public String activityName;
    /**
     * Mirrors the is_maui_mode_open pref; needsInstall and isMauiReady depend on it.
     */
    private boolean modeOpen = false;

    public static synchronized MauiManager getInstance() {
        if (instance == null) {
            instance = new MauiManager();
        }
        return instance;
    }

    /**
     * Restores state from prefs only while packageName is still empty. Restoring needs both the
     * install flag and a stored package name, and that package must still be installed, otherwise
     * the saved state is wiped. A promotion is restored only when both its name and url were
     * saved, and a fresh query is then requested.
     */
    public void init(Context context) {
        if (LogUtil.isVerboseLoggable("Maui")) Log.v("Maui", "maui manager init");
        if (!isFeatureEnabled()) {
            return;
        }
        // Already linked in this process, so the prefs are not read again.
        if (!TextUtils.isEmpty(packageName)) {
            return;
        }

        boolean openByMaui = PrefUtils.getBoolean(context, "is_install_from_maui");
        String tempPkgName = PrefUtils.getString(context, "maui_app_pkg_name");
        if (openByMaui && !TextUtils.isEmpty(tempPkgName)) {
            if (PackageUtil.isPackageInstalled(context, tempPkgName)) {
                // The theme package falls back to the linked package when none was saved.
                themePackageName = PrefUtils.getStringOrDefault(context, "maui_theme_package_name", tempPkgName);
                themeName = PrefUtils.getStringOrDefault(context, "maui_theme_name", null);
                modeOpen = PrefUtils.getBoolean(context, "is_maui_mode_open");

                String promotionUrl = PrefUtils.getString(context, "maui_partner_promotion_url");
                String promotionName = PrefUtils.getString(context, "maui_partner_promotion_name");
                if (!TextUtils.isEmpty(promotionName) && !TextUtils.isEmpty(promotionUrl)) {
                    promotion = new PromotionInfo();
                    promotion.url = promotionUrl;
                    promotion.name = promotionName;
                }

                packageName = tempPkgName;
                // Resolved again from the package's current launch intent rather than saved; it is
                // null if the package has no launch activity.
                activityName = resolveActivityName(context, tempPkgName);
                requestDailyPromotion();
            } else {
                resetMauiState(context);
            }
        }
    }

    /**
     * Only receivers holding the given permission receive this broadcast.
     */
    public void sendInfoBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent, "com.kikatech.keyboard.permission.INFO");
    }

    /**
     * Starts the linked package's launcher activity with the page name in the PAGE extra; NEW_TASK
     * is needed because the context may not be an Activity. Any exception from building or
     * starting the intent is logged and followed by the uninstall check.
     */
    public void openPage(Context context, String page) {
        if (!isFeatureEnabled()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
            intent.putExtra("PAGE", page);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logError(e, false);
            resetIfUninstalled();
        }

    }

    /**
     * Not gated by the feature flag. The package name is always written, but the theme name only
     * when non-empty, so an empty name leaves an earlier stored name in place.
     */
    public void setTheme(String packageName, String name) {
        themePackageName = packageName;
        themeName = name;
        Context context = AppContext.get();
        PrefUtils.putString(context, "maui_theme_package_name", themePackageName);
        if (!TextUtils.isEmpty(themeName)) {
            PrefUtils.putString(context, "maui_theme_name", themeName);
        }
    }

    public void setModeOpen(boolean isOpen) {
        if (!isFeatureEnabled()) {
            return;
        }
        modeOpen = isOpen;
        PrefUtils.putBoolean(AppContext.get(), "is_maui_mode_open", isOpen);
    }

    /**
     * Not gated by the feature flag. activityName is overwritten before the check, so a package
     * without a launch activity leaves activityName null and returns false without touching the
     * other fields or prefs. On success the link is persisted, a promotion refresh is requested
     * and Sticker2Service is started.
     */
    public boolean enterMauiMode(String sourcePackage) {
        Context context = AppContext.get();
        activityName = resolveActivityName(context, sourcePackage);
        if (LogUtil.isVerboseLoggable("Maui")) {
            Log.v("Maui", String.format("open maui mode activityName=%1$s", activityName));
        }
        if (!TextUtils.isEmpty(activityName)) {
            mauiActive = true;
            PrefUtils.putBoolean(context, "is_install_from_maui", true);
            PrefUtils.putBoolean(context, "is_maui_mode_open", true);
            PrefUtils.putString(context, "maui_app_pkg_name", sourcePackage);
            packageName = sourcePackage;
            modeOpen = true;

            requestDailyPromotion();

            Intent intent = new Intent(context, Sticker2Service.class);
            // From Android O, plain service starts from the background are restricted, so a
            // foreground-service start is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

            return true;
        }
        return false;
    }

    /**
     * Loads themes from the linked package's context; when the pair's second element is present it
     * is applied and recorded through setTheme, with its initialize() result as the package and
     * getThemeId() as the name. No context or no theme leaves everything unchanged.
     */
    public void applyInstalledTheme(boolean enableLauncher) {
        // Apply the theme of the Maui app if its package context is available
        Context themeContext = ThemeChecker.getPackageContext(AppContext.get(), packageName);
        if (themeContext != null) {
            androidx.core.util.Pair themePair = ThemeManager.getInstance().loadInstalledThemes(themeContext);
            if (themePair != null && themePair.second != null) {
                ThemeManager.getInstance().applyTheme((BaseKeyboardTheme) themePair.second, enableLauncher);
                setTheme(((InstalledApkTheme) themePair.second).initialize(),
                        ((InstalledApkTheme) themePair.second).getThemeId());
            }
        }
    }

    public boolean isFeatureEnabled() {
        return FeatureFlags.MAUI_ENABLED;
    }

    public boolean needsInstall(Context context) {
        // True only while the mode is open and the linked package is not installed, for example
        // after it was removed from the device.
        return modeOpen && !PackageUtil.isPackageInstalled(context, packageName);
    }

    public boolean isInputFromMaui(Context context, String editorPackage) {
        if (!isFeatureEnabled()) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Turns ".ime." into ".keyboard." before a prefix match: with packageName "a.keyboard.x",
        // the editor "a.ime.x.y" becomes "a.keyboard.x.y" and matches.
        return editorPackage.replace(".ime.", ".keyboard.").startsWith(packageName);
    }

    public Drawable getThemeDrawable(Context context, String key) {
        if (!isFeatureEnabled()) {
            return null;
        }
        return getDrawableResource(context, packageName, key);
    }

    public void enableLauncher(Context context) {
        if (!isFeatureEnabled()) {
            return;
        }
        if (!PackageUtil.launchApp(context, packageName, activityName)) {
            resetIfUninstalled();
        }
    }

    /**
     * Needs all three: feature on, mode open and the linked package installed. buildInfoCursor and
     * getCurrentThemeKeyword return null otherwise.
     */
    public boolean isMauiReady() {
        return isFeatureEnabled() && modeOpen && PackageUtil.isPackageInstalled(AppContext.get(), packageName);
    }

    //*******Theme*******//

    public String getAppName(Context context) {
        // Unlike getThemeDrawable, these three theme lookups skip the feature-flag check; without
        // a package context they return null.
        return getStringResource(context, packageName, "app_name");
    }

    public Drawable getSetupWizardBackground(Context context) {
        return getDrawableResource(context, packageName, "background_setup_wizard");
    }

    public ColorStateList getThemeColorStateList(Context context, String key) {
        return getColorStateListResource(context, packageName, key);
    }

    public void showWidget() {
        if (!isFeatureEnabled()) {
            return;
        }
        PopupWidget popupWidget = new PopupWidget(1);
        PopupManager.getInstance().show(KeyboardUiUtil.getKeyboardView(), popupWidget);
    }

    //*******Theme*******//

    //*******Provider*******//
    public PromotionInfo queryPromotion() {
        // Reads only the first row of the provider's promotion table, with the name in column 0
        // and the url in column 1. A missing row, an empty field or any exception gives null, and
        // the cursor is closed in every case.
        Cursor cursor = null;
        try {
            cursor = AppContext.get().getContentResolver().query(buildProviderUri("promotion"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                PromotionInfo info = new PromotionInfo();
                String name = cursor.getString(0);
                String url = cursor.getString(1);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                    return null;
                } else {
                    info.name = name;
                    info.url = url;
                }
                return info;
            }
            return null;
        } catch (Exception e) {
            LogUtil.logError(e, false);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                    LogUtil.logError(ignore, false);
                }
            }
        }

        return null;
    }

    public List<String> queryBuiltinStickers() {
        Cursor cursor = null;
        try {
            // Collects column 0 of every row. A missing or empty cursor yields null rather than an
            // empty list, so callers must null-check.
            cursor = AppContext.get().getContentResolver().query(buildProviderUri("builtin_stickers"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                List<String> packages = new ArrayList<>();
                do {
                    String pkg = cursor.getString(0);
                    packages.add(pkg);
                } while (cursor.moveToNext());
                return packages;
            }
        } catch (Exception e) {
            LogUtil.logError(e, false);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                    LogUtil.logError(ignore, false);
                }
            }
        }
        return null;
    }

    /**
     * Answers the provider info query with a single row, and only when isMauiReady: the linked
     * package, the current theme key (empty if no theme is set) and a support_custom_theme value
     * that is always "true".
     */
    public Cursor buildInfoCursor() {
        if (isMauiReady()) {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"package_name", "theme_name", "support_custom_theme"});
            BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
            String[] values = {packageName, theme != null ? theme.getThemeKey() : "", "true"};
            matrixCursor.addRow(values);
            // Copied to a final local because the anonymous supplier can capture only effectively
            // final variables.
            final BaseKeyboardTheme finalTheme = theme;
            LogUtil.logVerbose("Maui", new LogUtil.MessageSupplier() {
                @Override
                public String getMessage() {
                    return String.format("query info %1$s, %2$s", packageName, finalTheme != null ? finalTheme.getThemeKey() : "empty");
                }
            });
            return matrixCursor;
        }
        return null;
    }

    public Drawable getMoreThemeIcon(Context context) {
        return getThemeDrawable(context, "ic_generic_more_theme");
    }
    //*******Provider*******//

    //*******Promotion*******//
    public static class PromotionInfo {
        public String url;
        public String name;
    }

    /**
     * Last promotion obtained. init sets it from prefs, the requestPromotion listeners set or
     * clear it, and reset clears it.
     */
    private PromotionInfo promotion;
    /**
     * elapsedRealtime in ms of the last successful query. 0 means none yet, so the next request
     * always queries.
     */
    private long promotionTime = 0L;

    public void requestDailyPromotion() {
        // 86400 seconds is one day. promotionTime advances only on success, so after a failure the
        // next call queries again.
        requestPromotion(86400L);
    }

    /**
     * Queries when none has succeeded yet, or when more than deltaSeconds separate now from
     * promotionTime (elapsedRealtime, ms). The query runs on TaskExecutor. Both outcomes post
     * KEYBOARD_REFRESH.
     */
    public void requestPromotion(long deltaSeconds) {
        long now = SystemClock.elapsedRealtime();
        // Example: deltaSeconds 86400 gives a window of 86,400,000 ms of elapsedRealtime, which
        // keeps counting through deep sleep but restarts at boot.
        if (promotionTime == 0 || now - promotionTime > deltaSeconds * 1000L) {
            TaskExecutor.runAsync(new Callable<PromotionInfo>() {
                @Override
                public PromotionInfo call() throws Exception {
                    PromotionInfo info = queryPromotion();
                    // Throwing turns an empty answer into a failed task, so both listeners below
                    // take their failure paths.
                    if (info == null) {
                        throw new RuntimeException("new promotion info");
                    }
                    return info;
                }
            }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<PromotionInfo>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<PromotionInfo> task) {
                    // Saves the promotion to prefs so init can restore it, and stamps
                    // promotionTime only here.
                    if (task.isSuccessful() && task.getResult() != null) {
                        promotion = task.getResult();
                        PrefUtils.putString(AppContext.get(), "maui_partner_promotion_url", promotion.url);
                        PrefUtils.putString(AppContext.get(), "maui_partner_promotion_name", promotion.name);
                        promotionTime = SystemClock.elapsedRealtime();
                    } else {
                        PrefUtils.remove(AppContext.get(), "maui_partner_promotion_name");
                        PrefUtils.remove(AppContext.get(), "maui_partner_promotion_url");
                        promotion = null;
                    }
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                // Runs in addition to the complete listener when the task fails, so the prefs are
                // cleared and KEYBOARD_REFRESH is posted from both. Only this path also checks
                // whether the package was uninstalled.
                @Override
                public void onFailure(Exception e) {
                    PrefUtils.remove(AppContext.get(), "maui_partner_promotion_name");
                    PrefUtils.remove(AppContext.get(), "maui_partner_promotion_url");
                    promotion = null;
                    resetIfUninstalled();
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
                }
            });
        }
    }

    public PromotionInfo getPromotion() {
        return promotion;
    }
    //*******Promotion*******//

    //*******Maui theme*******//
    private static final Map<String, ThemeKeyword> themeAliases = new HashMap<>();

    public static class ThemeKeyword {
        private boolean flag = false;
        private String keyword = null;

        /**
         * Returns this so an entry can be built and stored in one expression.
         */
        public ThemeKeyword setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }
    }

    static {
        // Fixed package-to-keyword table read by getKeyword; a package not listed here has no
        // keyword.
        themeAliases.put("com.kikatech.keyboard.theme.realmadridcf", new ThemeKeyword().setKeyword("rm"));
        themeAliases.put("com.kikatech.keyboard.theme.fcbarcelona", new ThemeKeyword().setKeyword("barca"));
        themeAliases.put("com.kikatech.keyboard.theme.nfl", new ThemeKeyword().setKeyword("nfl"));
    }

    /**
     * Null unless isMauiReady and the linked package appears in themeAliases.
     */
    public String getCurrentThemeKeyword() {
        if (!isMauiReady()) {
            return null;
        }
        return getKeyword(packageName);
    }
    //*******Maui theme*******//

    private String getKeyword(String packageName) {
        ThemeKeyword themeKeyword = themeAliases.get(packageName);
        if (themeKeyword != null) {
            return themeKeyword.keyword;
        }
        return null;
    }

    /**
     * Looks the string up by its fully qualified name; for example, key "app_name" becomes
     * "<package>:string/app_name". Identifier 0 means no such resource and gives null, and
     * exceptions are logged before the uninstall check.
     */
    private String getStringResource(Context context, String packageName, String key) {
        Context appContext = getThemeContext(context, packageName);
        String value = null;
        if (appContext != null && key != null) {
            try {
                Resources resources = appContext.getResources();
                int id = resources.getIdentifier(appContext.getPackageName() + ":string/" + key, null, null);
                if (id != 0) {
                    value = resources.getString(id);
                }
            } catch (Exception e) {
                LogUtil.logError(e, false);
                resetIfUninstalled();
            }
        }
        return value;
    }

    private Drawable getDrawableResource(Context context, String packageName, String key) {
        Context appContext = getThemeContext(context, packageName);
        Drawable value = null;
        if (appContext != null && key != null) {
            try {
                // Resources come from the PackageManager for the package named by the context,
                // unlike the string lookup, which uses the context's own resources. A missing
                // identifier or any exception yields null.
                Resources resources = appContext.getPackageManager().getResourcesForApplication(appContext.getPackageName());
                int id = resources.getIdentifier(appContext.getPackageName() + ":drawable/" + key, null, null);
                if (id != 0) {
                    value = resources.getDrawable(id);
                }
            } catch (Exception e) {
                LogUtil.logError(e, false);
                resetIfUninstalled();
            }
        }
        return value;
    }

    private ColorStateList getColorStateListResource(Context context, String packageName, String key) {
        Context appContext = getThemeContext(context, packageName);
        ColorStateList value = null;
        if (appContext != null && key != null) {
            try {
                Resources resources = appContext.getPackageManager().getResourcesForApplication(appContext.getPackageName());
                int id = resources.getIdentifier(appContext.getPackageName() + ":color/" + key, null, null);
                if (id != 0) {
                    value = resources.getColorStateList(id);
                }
            } catch (Exception e) {
                // Unlike the string and drawable lookups, a failure here only prints the stack
                // trace and does not run the uninstall check.
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns the class of the launch intent's component, or null when the package manager, the
     * launch intent or the component is missing, as for an uninstalled package or one with no
     * launcher activity.
     */
    public String resolveActivityName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    return componentName.getClassName();
                }
            }
        }
        return null;
    }

    private Context getThemeContext(Context context, String packageName) {
        Context appContext = ThemeChecker.getPackageContext(context, packageName);
        // No package context: reset the Maui settings if the app is gone
        if (appContext == null) {
            resetIfUninstalled();
        }
        return appContext;
    }

    /**
     * Applies, without enabling the launcher, the first installed theme whose initialize() value
     * equals packageName and whose id equals themeIdentifier. TextUtils.equals treats two nulls as
     * equal, so a null identifier matches only a theme whose id is null. With no match the theme
     * stays unchanged.
     */
    private void removeInstalledTheme(String packageName, String themeIdentifier) {
        List<InstalledApkTheme> installedThemes = ThemeManager.getInstance().getInstalledThemes();
        for (InstalledApkTheme theme : installedThemes) {
            if (TextUtils.equals(theme.initialize(), packageName) && TextUtils.equals(theme.getThemeId(), themeIdentifier)) {
                ThemeManager.getInstance().applyTheme(theme, false);
                break;
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void resetIfUninstalled() {
        // Acts only when the feature is on and a package is linked; if the package is still
        // installed, all state is kept.
        if (!isFeatureEnabled()) {
            return;
        }
        if (!TextUtils.isEmpty(packageName)) {
            Context context = AppContext.get();
            if (!PackageUtil.isPackageInstalled(context, packageName)) {
                resetMauiState(context);
            }
        }
    }

    /**
     * Clears every field and every pref that init restores from, so a later init finds nothing.
     * The package pref is set to an empty string, which init treats like a missing one. It then
     * posts KEYBOARD_REFRESH and dismisses the board menu module.
     */
    private void resetMauiState(Context context) {
        if (!isFeatureEnabled()) {
            return;
        }
        modeOpen = false;
        packageName = null;
        activityName = null;
        themePackageName = null;
        themeName = null;
        promotion = null;
        promotionTime = 0L;

        mauiActive = true;

        PrefUtils.putBoolean(context, "is_install_from_maui", false);
        PrefUtils.putBoolean(context, "is_maui_mode_open", false);
        PrefUtils.putString(context, "maui_app_pkg_name", "");
        PrefUtils.remove(context, "maui_app_short_name");
        PrefUtils.remove(context, "maui_theme_package_name");
        PrefUtils.remove(context, "maui_theme_name");
        PrefUtils.remove(context, "maui_partner_promotion_name");
        PrefUtils.remove(context, "maui_partner_promotion_url");

        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.KEYBOARD_REFRESH));
        KeyboardUiUtil.dismissModule(ModuleType.BOARD_MENU);
    }

    private Uri buildProviderUri(String table) {
        return Uri.parse(String.format("content://%1$s/%2$s", getProviderAuthority(), table));
    }

    private String getProviderAuthority() {
        return String.format("%1$s.provider.info", packageName);
    }

    /**
     * Set true by enterMauiMode and by resetMauiState; only clearMauiActive sets it false.
     */
    private boolean mauiActive = false;

    public boolean isMauiActive() {
        return mauiActive;
    }

    public void clearMauiActive() {
        mauiActive = false;
    }

    /**
     * Accepts a referral only when utm_source matches the expected value, ignoring case, and
     * utm_campaign names a package with the required prefix. That package is then linked through
     * enterMauiMode, and utm_term, if present, is split on ":/" into a theme package and an
     * optional theme name.
     */
    public void handleReferralUrl(Context context, String referralUrl) {
        if (!isFeatureEnabled()) {
            return;
        }
        Map<String, String> params = DeviceUtils.parseQueryParams(referralUrl);
        if (params != null) {
            String source = params.get("utm_source");
            String sourcePackageName = params.get("utm_campaign");
            String content = params.get("utm_term");
            if ("kika_maui_app".equalsIgnoreCase(source) && !TextUtils.isEmpty(sourcePackageName)) {
                if (sourcePackageName.startsWith("com.kikatech.keyboard.theme")) {
                    if (enterMauiMode(sourcePackageName)) {
                        // Example: the term "a.b:/t1" gives theme package "a.b" and name "t1",
                        // while "a.b" gives name null. An empty term splits into one empty string,
                        // so the theme package becomes empty. With no term, the linked package is
                        // used and themeName keeps its earlier value.
                        String[] alterValues = content != null ? content.split(":/") : new String[0];
                        if (alterValues.length > 0) {
                            themeName = alterValues.length > 1 ? alterValues[1] : null;
                            themePackageName = alterValues[0];
                            removeInstalledTheme(alterValues[0], themeName);
                        } else {
                            themePackageName = sourcePackageName;
                            removeInstalledTheme(sourcePackageName, null);
                        }

                        // Persisted as in setTheme: the theme name is written only when non-empty.
                        PrefUtils.putString(context, "maui_theme_package_name", themePackageName);
                        if (!TextUtils.isEmpty(themeName)) {
                            PrefUtils.putString(context, "maui_theme_name", themeName);
                        }
                    }
                }
            }
        }
    }
}
