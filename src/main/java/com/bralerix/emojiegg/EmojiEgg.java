/*
 * Decides whether the emoji keyboard shows an easter egg image, and picks which image to draw.
 * State lives in static fields that are mirrored to preferences. initEggState loads the remote
 * switch and the stored flags, and triggerEgg counts each showing. markEntered, markGifApiChanged
 * and resetEggState flip and persist the flags that shouldShowEgg combines. Call initEggState
 * before shouldShowEgg, because until then every flag holds its Java default of false and the
 * count is 0.
 */
package com.bralerix.emojiegg;

import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

public class EmojiEgg {
    private static final int[] EGG_DRAWABLES = new int[]{R.drawable.emoji_egg_001, R.drawable.emoji_egg_002, R.drawable.emoji_egg_003, R.drawable.emoji_egg_004,
            R.drawable.emoji_egg_005, R.drawable.emoji_egg_006, R.drawable.emoji_egg_007, R.drawable.emoji_egg_008,
            R.drawable.emoji_egg_009, R.drawable.emoji_egg_010, R.drawable.emoji_egg_011, R.drawable.emoji_egg_012,
            R.drawable.emoji_egg_013, R.drawable.emoji_egg_014, R.drawable.emoji_egg_015, R.drawable.emoji_egg_016,
            R.drawable.emoji_egg_017, R.drawable.emoji_egg_018, R.drawable.emoji_egg_019,
            R.drawable.emoji_egg_020, R.drawable.emoji_egg_021, R.drawable.emoji_egg_022, R.drawable.emoji_egg_023,
            R.drawable.emoji_egg_024};
    private static boolean easterEggEnabled;
    /**
     * Set only by triggerEgg and cleared by deactivateEgg; it is kept in memory and never written
     * to preferences.
     */
    private static boolean eggActive;
    private static boolean gifApiModeChanged;
    private static boolean hasEntered;
    private static int showCount;
    private static boolean showEgg;

    /**
     * Indexes at or past the array length fall back to the first image, so index 30 yields
     * emoji_egg_001.
     */
    public static Drawable getEggDrawable(int index) {
        int mipmapId;
        if (index < EGG_DRAWABLES.length) {
            mipmapId = EGG_DRAWABLES[index];
        } else {
            mipmapId = R.drawable.emoji_egg_001;
        }
        return AppCompatResources.getDrawable(AppContext.getContext(), mipmapId);
    }

    public static void initEggState() {
        // Skipped once hasEntered is true, so after markEntered, or after a load that finds the
        // stored flag set, later calls keep the current values.
        if (!hasEntered) {
            easterEggEnabled = "1".equals(RemoteConfig.getInstance().getString("emoji_easter_egg", "0"));
            hasEntered = PrefUtils.getBoolean(AppContext.getContext(), "pref_emoji_has_entered");
            gifApiModeChanged = PrefUtils.getBoolean(AppContext.getContext(), "pref_emoji_gif_api_mode_changed");
            showCount = PrefUtils.getInt(AppContext.getContext(), "pref_emoji_egg_show_count");
            // The egg stays eligible for six showings: counts 0 through 5 pass, and the triggerEgg
            // call that raises the count to 6 stops it.
            showEgg = showCount <= 5;
        }
    }

    public static boolean shouldShowEgg() {
        // While gifApiModeChanged is false this returns true whatever the other flags say.
        // Otherwise it needs the remote switch on, no entry recorded yet, and a count of at most
        // 5.
        return (easterEggEnabled && !hasEntered && showEgg) || !gifApiModeChanged;
    }

    public static boolean isEggActive() {
        return eggActive;
    }

    public static void resetEggState() {
        hasEntered = false;
        PrefUtils.putBoolean(AppContext.getContext(), "pref_emoji_has_entered", false);
        gifApiModeChanged = false;
        PrefUtils.putBoolean(AppContext.getContext(), "pref_emoji_gif_api_mode_changed", false);
        showCount = 0;
        PrefUtils.putInt(AppContext.getContext(), "pref_emoji_egg_show_count", showCount);
    }

    public static void deactivateEgg() {
        eggActive = false;
    }

    public static void markEntered() {
        hasEntered = true;
        markGifApiChanged();
        PrefUtils.putBoolean(AppContext.getContext(), "pref_emoji_has_entered", true);
    }

    public static void markGifApiChanged() {
        gifApiModeChanged = true;
        PrefUtils.putBoolean(AppContext.getContext(), "pref_emoji_gif_api_mode_changed", true);
    }

    public static void triggerEgg() {
        eggActive = true;
        showCount++;
        // With the count at 5, this call raises it to 6, clears showEgg and persists the GIF flag,
        // after which shouldShowEgg returns false.
        showEgg = showCount <= 5;
        if (!showEgg) {
            markGifApiChanged();
        }
        PrefUtils.putInt(AppContext.getContext(), "pref_emoji_egg_show_count", showCount);
    }
}
