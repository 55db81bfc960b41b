package com.bralerix.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.bralerix.application.AppContext;
import com.bralerix.model.Sticker2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device, context and sticker-group checks, plus feature switches kept in the default
 * preferences (a switch that was never stored reads as its default).
 */
public class DeviceUtils {

    /** Package prefix of the installable sticker apps. */
    private static final String STICKER_PACKAGE_PREFIX = "com.kikakeyboard.emoji.sticker";
    private static final long CLICK_INTERVAL = 500;

    private static long lastClickTime;

    private static boolean getSwitch(String key, boolean defValue) {
        Context context = AppContext.getContext();
        if (context == null) {
            return defValue;
        }
        return PrefUtils.getBoolean(context, key, defValue);
    }

    // ---------------------------------------------------------------- feature switches

    public static boolean isFunTriggerEnabled() {
        return getSwitch("pref_fun_trigger_enabled", true);
    }

    public static boolean isFlashPopBlocked() {
        return getSwitch("pref_flash_pop_blocked", false);
    }

    public static boolean isFlashPopLimited() {
        return getSwitch("pref_flash_pop_limited", false);
    }

    public static boolean isFlashSearchEnabled() {
        return getSwitch("pref_flash_search_enabled", true);
    }

    /**
     * Whether a GIF sent from the search pop also records the query and closes the pop.
     */
    public static boolean isAvailable() {
        return getSwitch("pref_gif_search_close_on_send", true);
    }

    public static boolean isInputRecordEnabled() {
        return getSwitch("pref_input_record_enabled", true);
    }

    public static boolean isRecordEnabled() {
        return getSwitch("pref_share_record_enabled", true);
    }

    public static boolean isFbEnabled() {
        return getSwitch("pref_fb_entry_enabled", false);
    }

    public static boolean isExtraFbEnabled() {
        return getSwitch("pref_extra_fb_enabled", false);
    }

    public static boolean isExtraFeatureEnabled() {
        return getSwitch("pref_extra_feature_enabled", true);
    }

    /**
     * Whether the custom emoji category may be shown.
     */
    public static boolean isSupported() {
        return getSwitch("pref_custom_emoji_supported", true);
    }

    // ---------------------------------------------------------------- device

    public static boolean isDebugBuild() {
        Context context = AppContext.getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True on devices the system marks as low-RAM.
     */
    public static boolean isLimitedDevice() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * True when the device's natural orientation is landscape, so its sensor axes are swapped
     * relative to a phone.
     */
    public static boolean isReversedDevice() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return false;
        }
        int rotation = wm.getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;
        boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        return (upright && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (!upright && orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Drops clicks that follow the last accepted one within 500 ms.
     */
    public static synchronized boolean canHandleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // ---------------------------------------------------------------- contexts

    /**
     * False for a null context and for one that belongs to a finishing or destroyed activity.
     */
    public static boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        }
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == null || next == base) {
                break;
            }
            base = next;
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            if (activity.isFinishing()) {
                return false;
            }
            return !activity.isDestroyed();
        }
        return true;
    }

    public static boolean isContextValid(Context context) {
        return isValidContext(context);
    }

    public static boolean isActivityAlive(Context context) {
        return isValidContext(context);
    }

    /**
     * The long text on screens at least 600dp wide, the short one otherwise.
     */
    public static String selectString(Context context, int longResId, int shortResId) {
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        return context.getString(widthDp >= 600 ? longResId : shortResId);
    }

    public static String getPreviewText(Context context, int longResId, int shortResId) {
        return selectString(context, longResId, shortResId);
    }

    // ---------------------------------------------------------------- packages

    /**
     * Installed packages, or an empty list when the package manager fails.
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                return packages;
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * Names of the installed sticker apps.
     */
    public static String[] getPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : getInstalledPackages(context)) {
            if (info != null && info.packageName != null
                    && info.packageName.startsWith(STICKER_PACKAGE_PREFIX)) {
                names.add(info.packageName);
            }
        }
        return names.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- sticker groups

    /**
     * The package of the app that provides the group, or null for an online group.
     */
    public static String getPackageName(Sticker2.StickerGroup group) {
        if (group == null || TextUtils.isEmpty(group.packageName)) {
            return null;
        }
        return group.packageName;
    }

    public static String getApkPackage(Sticker2.StickerGroup group) {
        return getPackageName(group);
    }

    public static String getGroupPackageName(Sticker2.StickerGroup group) {
        return getPackageName(group);
    }

    /**
     * True for a group that comes from an installable sticker app.
     */
    public static boolean isAppGroup(Sticker2.StickerGroup group) {
        return getPackageName(group) != null;
    }

    public static boolean isApkSticker(Sticker2.StickerGroup group) {
        return isAppGroup(group);
    }

    public static boolean isDirectLink(Sticker2.StickerGroup group) {
        return isAppGroup(group);
    }

    public static boolean isValidGroup(Sticker2.StickerGroup group) {
        return isAppGroup(group);
    }

    // ---------------------------------------------------------------- urls

    /**
     * Adds "flavor=value" to the url's query. An empty url is returned as it is.
     */
    public static String appendParam(String url, String flavor) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("flavor", flavor).build().toString();
    }

    /**
     * Parses "a=1&b=2" into a map, URL-decoding the values. Null for empty input.
     */
    public static Map<String, String> parseReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : referrer.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            params.put(key, value);
        }
        return params;
    }

    /**
     * The query parameters of a url, or of a bare "a=1&b=2" string. Null for empty input.
     */
    public static Map<String, String> parseQueryParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String query = url;
        int question = query.indexOf('?');
        if (question >= 0) {
            query = query.substring(question + 1);
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        return parseReferrer(query);
    }
}
