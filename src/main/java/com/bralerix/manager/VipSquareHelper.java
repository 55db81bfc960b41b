/*
 * Decides whether the VIP square page may appear and keeps its timing and counters in preferences.
 * shouldShowVipSquare needs ads to be off and a remote-config flag equal to "1", with the config
 * key chosen by ApnManager's utm-source check. The two timing checks compare the wall clock with
 * stored timestamps, and isEnterIntervalElapsed also writes a new timestamp whenever it returns
 * true. The auto-show counter stops at three until it is reset, while the enabled switch is held
 * only in memory.
 */
package com.bralerix.manager;

import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

import java.util.concurrent.atomic.AtomicLong;

public class VipSquareHelper {

    private static boolean enabled = true;

    public static boolean shouldShowVipSquare() {
        // Both config keys default to "0", so a missing value hides the square, and showing ads
        // hides it whatever the config says.
        return !AdManager.getInstance().shouldShowAds()
                && "1".equals(ApnManager.getInstance().isUtmSourceAllowed() ?
                RemoteConfig.getInstance().getString("organic_user_vip_square", "0") :
                RemoteConfig.getInstance().getString("not_organic_user_vip_square", "0"));
    }

    public static boolean isSetupFirstShowElapsed() {
        // True once more than 24 hours (86,400,000 ms) have passed since the stored time; if no
        // time has been stored, the default of 0 makes it true.
        return System.currentTimeMillis() - PrefUtils.getLong(AppContext.getContext(), "pref_setup_first_show", 0L) > 24 * 60 * 60 * 1000L;
    }

    public static boolean isEnterIntervalElapsed() {
        long lastEnterTime = PrefUtils.getLong(AppContext.getContext(), "pref_app_last_enter_time", 0L);
        AtomicLong interval = new AtomicLong();
        try {
            // The config value is in hours, so "24" becomes 24 * 3,600,000 = 86,400,000 ms; a
            // non-numeric value falls back to the same 24 hours.
            interval.set(Integer.parseInt(RemoteConfig.getInstance().getString("show_vip_square_page_duration", "24")) * 60 * 60 * 1000L);
        } catch (NumberFormatException ignored) {
            interval.set(24 * 60 * 60 * 1000L);
        }
        // Checking and stamping together means only the first call in each interval returns true;
        // later calls in that interval see the fresh timestamp and return false.
        if (System.currentTimeMillis() - lastEnterTime > interval.get()) {
            PrefUtils.setLong(AppContext.getContext(), "pref_app_last_enter_time", System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public static void incrementAutoShowCount() {
        // The count is persisted, so it adds up across launches until resetAutoShowCount stores 0.
        int times = PrefUtils.getInt(AppContext.getContext(), "auto_show_vip_square_times", 0);
        times ++;
        PrefUtils.setInt(AppContext.getContext(), "auto_show_vip_square_times", times);
    }

    public static boolean hasReachedAutoShowLimit() {
        int times = PrefUtils.getInt(AppContext.getContext(), "auto_show_vip_square_times", 0);
        // After three increments this stays true until the counter is reset.
        return times >= 3;
    }

    public static void resetAutoShowCount() {
        PrefUtils.setInt(AppContext.getContext(), "auto_show_vip_square_times", 0);
    }

    public static void disableVipSquare() {
        // Nothing is written to preferences, so the flag returns to true when the class is loaded
        // again in a new process.
        enabled = false;
    }

    public static void enableVipSquare() {
        enabled = true;
    }

    public static boolean isVipSquareEnabled() {
        return enabled;
    }
}
