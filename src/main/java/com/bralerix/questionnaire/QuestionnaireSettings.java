/*
 * Keeps survey-entry state in preferences through PrefUtils and reads remote switches for the
 * settings and DIY entries. The red-dot count and day feed the once-a-day, seven-times limit in
 * QuestionnaireEntry. The setting_dot_* keys drive a second counter: its visibility is based on an
 * anchor time, and its counting is based on a separate show time.
 */
package com.bralerix.questionnaire;

import android.content.Context;

import com.kikatech.config.RemoteConfig;
import com.bralerix.util2.DateUtils;
import com.bralerix.util2.PrefUtils;

import java.util.Date;

public class QuestionnaireSettings {

    static int getRedDotShownCount(Context context) {
        return PrefUtils.getInt(context, "survey_red_dot_shown_count");
    }

    static void setRedDotShownCount(Context context, int count) {
        PrefUtils.putInt(context, "survey_red_dot_shown_count", count);
    }

    static String getRedDotShowDay(Context context) {
        return PrefUtils.getString(context, "survey_red_dot_show_day");
    }

    static void setRedDotShowDay(Context context, String day) {
        PrefUtils.putString(context, "survey_red_dot_show_day", day);
    }

    public static boolean isSettingsEntryEnabled() {
        // The entry is on only when the remote value is exactly "1"; the default passed is "0",
        // which means off.
        return "1".equals(RemoteConfig.getInstance().getString("survey_entry_settings", "0"));
    }

    public static int getDiyShownCount(Context context) {
        return PrefUtils.getInt(context, "survey_entry_diy_shown_count");
    }

    public static void setDiyShownCount(Context context, int count) {
        PrefUtils.putInt(context, "survey_entry_diy_shown_count", count);
    }

    public static String getDiyShowDay(Context context) {
        return PrefUtils.getString(context, "survey_entry_diy_show_day");
    }

    public static void setDiyShowDay(Context context, String day) {
        PrefUtils.putString(context, "survey_entry_diy_show_day", day);
    }

    public static boolean isDiyEntryEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString("survey_entry_diy", "0"));
    }

    public static void markSurveySubmitted(Context context) {
        PrefUtils.putBoolean(context, "survey_submitted", true);
    }

    public static boolean isSurveySubmitted(Context context) {
        return PrefUtils.getBoolean(context, "survey_submitted", false);
    }

    /**
     * Example: with the entry enabled, a count of 3 and an anchor from an earlier day, this
     * returns true. resetSettingsDotAnchor sets the anchor to now, so the dot stays hidden while
     * daysBetween returns 0.
     */
    public static boolean shouldShowSettingsDot(Context context) {
        int count = PrefUtils.getInt(context, "setting_dot_show_count", 0);
        long anchor = PrefUtils.getLong(context, "setting_dot_show_anchor", 0L);
        return isSettingsEntryEnabled() && count < 7 && DateUtils.daysBetween(new Date(anchor), new Date()) != 0;
    }

    // Counts at most one showing per day
    public static void recordSettingsDotShown(Context context) {
        // A stored time of 0 on first use refers to 1970, so the first call always counts.
        long time = PrefUtils.getLong(context, "setting_dot_show_time", 0L);
        if (DateUtils.daysBetween(new Date(time), new Date()) != 0) {
            PrefUtils.putLong(context, "setting_dot_show_time", System.currentTimeMillis());
            PrefUtils.putInt(context, "setting_dot_show_count", PrefUtils.getInt(context, "setting_dot_show_count", 0) + 1);
        }
    }

    public static void resetSettingsDotAnchor(Context context) {
        PrefUtils.putLong(context, "setting_dot_show_anchor", System.currentTimeMillis());
    }
}
