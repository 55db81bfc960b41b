/*
 * Keeps per-day markers in preferences for two scopes and checks a force-upgrade version tag from
 * the analytics module. saveDate stores today's date under the scope's key and isDateRecorded
 * compares the stored value with today, so a check is true only after saveDate has run on the same
 * date. Scope 0 selects the app key and any other value selects the keyboard key.
 */
package com.bralerix.manager;

import android.content.Context;
import android.text.TextUtils;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.util2.DateUtils;
import com.bralerix.util2.PrefUtils;

public class DailyStateHelper {

    public static boolean isDateRecorded(int scope) {
        String settingsKey = scope == 0 ? "pref_current_date_app" : "pref_current_date_keyboard";
        String date = PrefUtils.getString(AppContext.getContext(), settingsKey);
        String current = DateUtils.getCurrentDate();
        // An unset preference gives false, and so does a date stored on an earlier day.
        return !TextUtils.isEmpty(date) && date.equals(current);
    }

    public static boolean isForceUpgrade(Context context) {
        if (!FeatureFlags.flagForceUpgrade) return false;

        AnalyticsModule analyticsModule = (AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG);
        String forceUpgradeVersion = analyticsModule.getTagValue("force_upgrade_version");
        if (!TextUtils.isEmpty(forceUpgradeVersion)) {
            // A tag that is not a plain integer makes parseInt throw NumberFormatException, which
            // this method does not catch.
            int upgradeVersion = Integer.parseInt(forceUpgradeVersion);
            // Upgrade is forced only above 1660: a tag of "1661" gives true and "1660" gives
            // false.
            return upgradeVersion > 1660;
        } else {
            return false;
        }
    }

    public static void saveDate(int scope) {
        String settingsKey = scope == 0 ? "pref_current_date_app" : "pref_current_date_keyboard";
        String current = DateUtils.getCurrentDate();
        PrefUtils.putString(AppContext.getContext(), settingsKey, current);
    }
}
