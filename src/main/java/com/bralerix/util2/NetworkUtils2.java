package com.bralerix.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.fonts.SystemFonts;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.bralerix.application.AppContext;
import com.bralerix.util.NetworkUtils;

import java.io.File;

/**
 * Network state, screen geometry and system emoji checks.
 */
public class NetworkUtils2 {

    /** Emoji 13.0 "smiling face with tear", drawn by system fonts from Android 11 on. */
    private static final String NEWEST_EMOJI = "\uD83E\uDD72";
    /** "thumbs up" with the medium skin tone modifier. */
    private static final String SKIN_TONE_EMOJI = "\uD83D\uDC4D\uD83C\uDFFD";

    // ---------------------------------------------------------------- network

    /**
     * True when the active network is connected. A null context or a failed lookup reports false.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The ConnectivityManager.TYPE_* of the connected active network, or -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * One line describing the active network, for example "Network = WIFI (connected)".
     */
    public static String getNetworkInfo() {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(AppContext.getContext());
        if (info == null) {
            return "Network = none";
        }
        String name = info.getTypeName();
        if (!TextUtils.isEmpty(info.getSubtypeName())) {
            name += "/" + info.getSubtypeName();
        }
        return "Network = " + name + (info.isConnected() ? " (connected)" : " (not connected)");
    }

    // ---------------------------------------------------------------- identifiers

    /**
     * The device's Settings.Secure.ANDROID_ID, or "" when it is not available.
     */
    public static String getDuid(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A stable per-device token; callers split users on its last character.
     */
    public static String getKeyPosToken(Context context) {
        return getDuid(context);
    }

    /**
     * The advertising id stored under "pref_ga_id" once it was fetched, or "".
     */
    public static String getCachedGaid(Context context) {
        if (context == null) {
            return "";
        }
        return PrefUtils.getString(context, "pref_ga_id", "");
    }

    /**
     * Shared placements are addressed by their name.
     */
    public static String getPlacementId(String placementName) {
        return placementName;
    }

    // ---------------------------------------------------------------- screen

    /**
     * Width in pixels of the area apps are laid out in.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        if (display == null) {
            return context.getResources().getDisplayMetrics();
        }
        display.getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Full width of the default display in pixels, including system bars.
     */
    public static int getDisplayWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * Screen y of the top of the window that holds view, used to turn screen coordinates into
     * coordinates inside that window.
     */
    public static int getTopOffset(View view) {
        int[] location = new int[2];
        view.getRootView().getLocationOnScreen(location);
        return location[1];
    }

    public static int getViewOffset(View view) {
        return getTopOffset(view);
    }

    public static int getContentTop(View view) {
        return getTopOffset(view);
    }

    /**
     * A tablet is a device whose smallest width is at least 600dp.
     */
    public static boolean isTablet() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    // ---------------------------------------------------------------- emoji

    private static boolean systemFontDraws(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return new Paint().hasGlyph(text);
    }

    /**
     * False when the system font has no glyph for text. Below Android 6 this cannot be checked and
     * any non-empty text passes.
     */
    public static boolean isValidText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return new Paint().hasGlyph(text);
    }

    /**
     * True when the system font draws an emoji with a skin tone modifier as one glyph.
     */
    public static boolean isSkinToneSupported() {
        return systemFontDraws(SKIN_TONE_EMOJI);
    }

    /**
     * True when the system emoji font is current enough to draw Emoji 13.0.
     */
    public static boolean hasSystemEmoji() {
        return systemFontDraws(NEWEST_EMOJI);
    }

    /**
     * True when the system ships its own (vendor) emoji font instead of Noto Color Emoji.
     * Checked from Android 10 on, where the font list is readable.
     */
    public static boolean usesSystemEmoji() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            for (Font font : SystemFonts.getAvailableFonts()) {
                File file = font.getFile();
                if (file == null) {
                    continue;
                }
                String name = file.getName().toLowerCase();
                if (name.contains("emoji") && !name.startsWith("noto")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean isSwitchOn(String key) {
        Context context = AppContext.getContext();
        return context != null && PrefUtils.getBoolean(context, key, false);
    }

    /**
     * Switch "pref_prefer_system_emoji": system emoji as the default style.
     */
    public static boolean prefersSystemEmoji() {
        return isSwitchOn("pref_prefer_system_emoji");
    }

    /**
     * Switch "pref_force_system_emoji": system emoji is stored as the style when none was chosen.
     */
    public static boolean forcesSystemEmoji() {
        return isSwitchOn("pref_force_system_emoji");
    }

    /**
     * Switch "pref_require_system_emoji": same effect as forcesSystemEmoji.
     */
    public static boolean requiresSystemEmoji() {
        return isSwitchOn("pref_require_system_emoji");
    }
}
