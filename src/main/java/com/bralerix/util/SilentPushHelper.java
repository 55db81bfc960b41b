/*
 * Chooses the icon, title and body text for a silent push from a rotating index between 0 and 5,
 * and keeps push counters and a last-used timestamp in preferences. The index is read from
 * preferences once into a static cache. advanceResIndex writes the next index and clears the
 * cache, so the three content getters follow the new index on their next call. Writes to the
 * no-click count and the last-used time are skipped when a feature flag disables push tracking,
 * while the matching getters keep reading preferences.
 */
package com.bralerix.util;

import android.content.Context;

import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.internal.EmojiCodeConverter;
import com.bralerix.util2.PrefUtils;

public class SilentPushHelper {

    //--- Icon and Text ------------------------------------------------------------------------

    public static int getSilentPushIcon(Context context, int defaultValue) {
        // Index 2 uses the caller's default icon, and any index other than 1 to 5, including 0,
        // gets the index 0 drawable.
        switch (getLastResIndex(context)) {
            case 1:
                return R.drawable.silent_push_icon_index_1;
            case 2:
                return defaultValue;
            case 3:
                return R.drawable.silent_push_icon_index_3;
            case 4:
                return R.drawable.silent_push_icon_index_4;
            case 5:
                return R.drawable.silent_push_icon_index_5;
            default:
                return R.drawable.silent_push_icon_index_0;
        }
    }

    public static String getSilentPushTitle(Context context) {
        switch (getLastResIndex(context)) {
            case 1:
                return context.getString(R.string.silent_push_title_index_1);
            case 2:
                // The formatted titles take emoji built from hex code points; index 4 passes the
                // same one twice to fill two placeholders.
                return context.getString(R.string.silent_push_title_index_2, EmojiCodeConverter.toEmojiString("1f60a", -1));
            case 3:
                return context.getString(R.string.silent_push_title_index_3);
            case 4:
               return context.getString(R.string.silent_push_title_index_4, EmojiCodeConverter.toEmojiString("1f4a6", -1), EmojiCodeConverter.toEmojiString("1f4a6", -1));
            case 5:
                return context.getString(R.string.silent_push_title_index_5);
            default:
                return context.getString(R.string.silent_push_title_index_0, EmojiCodeConverter.toEmojiString("1f388", -1));
        }
    }

    public static String getSilentPushContent(Context context) {
        switch (getLastResIndex(context)) {
            case 1:
                return context.getString(R.string.silent_push_content_index_1);
            case 2:
                return context.getString(R.string.silent_push_content_index_2);
            case 3:
                return context.getString(R.string.silent_push_content_index_3);
            case 4:
                return context.getString(R.string.silent_push_content_index_4);
            case 5:
                return context.getString(R.string.silent_push_content_index_5);
            default:
                return context.getString(R.string.silent_push_content_index_0, EmojiCodeConverter.toEmojiString("2728", -1));
        }
    }

    //-- push count and res index ---------------------------------------------------------------

    public static int getPushCount(Context context) {
        // An unset count reads as 0.
        return PrefUtils.getInt(context, PREF_KEY_PUSH_COUNT, 0);
    }

    public static void setPushCount(Context context, int value) {
        PrefUtils.putInt(context, PREF_KEY_PUSH_COUNT, value);
    }

    public static void advanceResIndex(Context context) {
        // Wraps over six indices: 3 becomes 4, and 5 becomes 6 % 6 = 0.
        int index = getLastResIndex(context) + 1;
        index = index % (MAX_RES_INDEX + 1);
        PrefUtils.putInt(context, PREF_KEY_LAST_RES_INDEX, index);
        // Clears the cache so the next read picks up the value just written.
        resetCachedResIndex();
    }

    public static int getLastResIndex(Context context) {
        // -1 marks the cache as not loaded, since stored indices run 0 to 5; once loaded, the
        // value changes only through advanceResIndex.
        if (cachedResIndex == -1) {
            cachedResIndex = PrefUtils.getInt(context, PREF_KEY_LAST_RES_INDEX, 0);
        }
        return cachedResIndex;
    }

    //-- no click count --------------------------------------------------------------------------

    public static int getPushNoClickCount(Context context) {
        return PrefUtils.getInt(context, PREF_KEY_PUSH_NO_CLICK_COUNT, 0);
    }

    public static void setPushNoClickCount(Context context, int value) {
        // With tracking disabled the write is dropped, while getPushNoClickCount still returns
        // whatever was stored before.
        if (FeatureFlags.DISABLE_PUSH_TRACKING) {
            return;
        }
        PrefUtils.putInt(context, PREF_KEY_PUSH_NO_CLICK_COUNT, value);
    }

    //-- last used time ----------------------------------------------------------------------

    public static void updateLastUsedTime(Context context) {
        if (FeatureFlags.DISABLE_PUSH_TRACKING) {
            return;
        }
        // Stores wall-clock milliseconds since the epoch.
        PrefUtils.putLong(context, PREF_KEY_APP_LAST_USED_TIME, System.currentTimeMillis());
    }

    public static long getLastUsedTime(Context context) {
        // Returns 0 when no time has been recorded, including when tracking has been disabled all
        // along.
        return PrefUtils.getLong(context, PREF_KEY_APP_LAST_USED_TIME, 0L);
    }

    //-- private ----------------------------------------------------------------------------

    private static void resetCachedResIndex() {
        cachedResIndex = -1;
    }

    private static final int MAX_RES_INDEX = 5;

    private static final String PREF_KEY_APP_LAST_USED_TIME = "app_last_used_time";
    private static final String PREF_KEY_LAST_RES_INDEX = "sp_last_res_index";
    private static final String PREF_KEY_PUSH_COUNT = "sp_push_count";
    private static final String PREF_KEY_PUSH_NO_CLICK_COUNT = "sp_push_no_click_count";

    private static int cachedResIndex = -1;

}
