/*
 * Decides whether the keyboard shows an emoji maker popup, a sticker maker popup or neither, and
 * whether sticker store cards and get-more entries appear. showMakerPopup reads the session
 * orientation and passes it to decidePopupType. That method combines remote config switches,
 * installed packages, the ad state, per-popup show counts and a shared cooldown. showMakerPopup
 * then either shows the chosen popup or calls StickerModel.enableShowMaker. The show counts and
 * the last show time live in preferences, and recordPopupShown is the only code here that updates
 * them, so the counts and the cooldown do not move until a show is recorded.
 */
package com.bralerix.util;

import android.content.Context;
import android.content.res.Configuration;

import com.kikatech.config.RemoteConfig;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.model.fun.StickerModel;
import com.bralerix.manager.AdManager;
import com.bralerix.util2.PrefUtils;

public class StickerMakerHelper {

    //--- Emoji ---------------------------------------------------------------------------------------------

    // 1 means the emoji maker popup, 2 the sticker maker popup, any other value no popup
    private static int decidePopupType(int orientation, Context context, String from) {
        // Any orientation other than portrait rules out both popups.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            return 0;
        }
        // showStatus is 1 when only the emoji maker is allowed, 2 when only the sticker maker is
        // allowed, 3 for both and 0 for neither; 0 matches no switch case and yields 0.
        int showStatus;
        if (isEmojiMakerPromptEnabled(context, from)) {
            if (shouldShowStickerMakerPopup(context)) {
                showStatus = 3;
            } else {
                showStatus = 1;
            }
        } else if (shouldShowStickerMakerPopup(context)) {
            showStatus = 2;
        } else {
            showStatus = 0;
        }
        int popupType = 0;
        switch (showStatus) {
            case 1:
                // A single-maker popup needs fewer than POP_UP_CAP shows so far and the shared
                // cooldown to have passed.
                if (!isEmojiMakerShownEnough()) {
                    if (isPopupCooldownPassed()) {
                        popupType = 1;
                    }
                }
                break;
            case 2:
                if (!isStickerMakerShownEnough()) {
                    if (isPopupCooldownPassed()) {
                        popupType = 2;
                    }
                }
                break;
            case 3:
                int emojiMakerShownTimes = getEmojiMakerShownTimes();
                int stickerMakerShownTimes = getStickerMakerShownTimes();
                // prefer the maker that was shown fewer times, the emoji maker on a tie
                if((emojiMakerShownTimes <= stickerMakerShownTimes) && (emojiMakerShownTimes < 3)) {
                    showStatus = 1;
                } else if((stickerMakerShownTimes < emojiMakerShownTimes) && (stickerMakerShownTimes < 3)){
                    showStatus = 2;
                }
                // If neither branch matched, for example with both counts at 3, showStatus stays 3
                // and is returned once the cooldown has passed; showMakerPopup then shows no popup
                // for it.
                if (isPopupCooldownPassed()) {
                    popupType = showStatus;
                }
                break;

        }
        return popupType;
    }

    public static void showMakerPopup(String from) {
        int orientation = KeyboardSessionState.getInstance().getOrientation();
        int popupType = StickerMakerHelper.decidePopupType(orientation, AppContext.getContext(), from);
        if (popupType == 1) {
            // The emoji maker popup gets a source tag mapped from from, while the sticker maker
            // popup gets from unchanged.
            StickerModel.showEmojiMakerPopup(KeyboardUiUtil.getKeyboardContainer(), "emoji".equals(from) ? "emoji_sticker" : "menu_sticker");
        } else if (popupType == 2) {
            StickerModel.showStickerMakerPopup(KeyboardUiUtil.getKeyboardContainer(), from);
        } else {
            // Reached for 0 and also for 3.
            StickerModel.enableShowMaker();
        }
    }

    private static boolean isEmojiMakerPromptEnabled(Context context, String from) {
        String emojiMakerConfig = "emoji".equals(from) ? "Emoji_Sticker_EmojiMaker" : "emoji_maker_popup_menu";
        // The remote value must be exactly "1"; the default "0" or any other value keeps the
        // prompt off, and it is also off when the given package is installed.
        boolean isEmojiMakerPromptEnabled = "1".equals(RemoteConfig.getInstance().getString(emojiMakerConfig, "0"));
        return isEmojiMakerPromptEnabled && !DeviceUtils.isPackageInstalled(context, "com.emoji.android.emojidiy");
    }

    public static int getEmojiMakerShownTimes() {
        return PrefUtils.getInt(AppContext.getContext(), PREF_KEY_EMOJI_MAKER_SHOWN, 0);
    }

    /**
     * Only types 1 and 2 change state; both write the same last-shown time, so showing either
     * popup restarts the cooldown for both.
     */
    public static void recordPopupShown(int popupType) {
        if (popupType == 1) {
            saveLastShownTime();
            incrementEmojiMakerShownTimes();
        } else if (popupType == 2) {
            saveLastShownTime();
            incrementStickerMakerShownTimes();
        }
    }

    private static boolean isEmojiMakerShownEnough() {
        return getEmojiMakerShownTimes() >= POP_UP_CAP;
    }

    private static void incrementEmojiMakerShownTimes() {
        int last = PrefUtils.getInt(AppContext.getContext(), PREF_KEY_EMOJI_MAKER_SHOWN, 0);
        // A missing count reads as 0, so the first show stores 1.
        PrefUtils.putInt(AppContext.getContext(), PREF_KEY_EMOJI_MAKER_SHOWN, ++last);
    }

    //--- Sticker maker -----------------------------------------------------------------------------------

    private static boolean shouldShowStickerMakerPopup(Context context) {
        // When ads are to be shown, the sticker maker popup and all four store checks below return
        // false before any config is read.
        if (AdManager.getInstance().shouldShowAds()) {
            return false;
        }
        boolean isStickerMakerPromptEnabled = "1".equals(RemoteConfig.getInstance().getString("sticker_maker_popup", "0"));
        return isStickerMakerPromptEnabled && !isMakerAppInstalled(context);
    }

    private static boolean isStickerMakerShownEnough() {
        return getStickerMakerShownTimes() >= POP_UP_CAP;
    }

    public static int getStickerMakerShownTimes() {
        return PrefUtils.getInt(AppContext.getContext(), PREF_KEY_STICKER_MAKER_SHOWN, 0);
    }

    private static void incrementStickerMakerShownTimes() {
        int last = PrefUtils.getInt(AppContext.getContext(), PREF_KEY_STICKER_MAKER_SHOWN, 0);
        PrefUtils.putInt(AppContext.getContext(), PREF_KEY_STICKER_MAKER_SHOWN, ++last);
    }

    //--- Persistent -----------------------------------------------------------------------------------

    private static void saveLastShownTime() {
        PrefUtils.putLong(AppContext.getContext(), PREF_KEY_EMOJI_LAST_TIME, System.currentTimeMillis());
    }

    private static boolean isPopupCooldownPassed() {
        // With no stored time, last is 0 and the elapsed value is the current epoch time, so the
        // cooldown counts as passed.
        long last = PrefUtils.getLong(AppContext.getContext(), PREF_KEY_EMOJI_LAST_TIME, 0L);
        long cooldown = System.currentTimeMillis() - last;
        // A clock set back before the stored time gives a negative difference and keeps the
        // cooldown from passing.
        return cooldown >= POP_UP_COOLDOWN;
    }

    //--- Sticker Store Fun card -----------------------------------------------------------------------------------

    public static boolean shouldShowKeyboardStickerStoreFunCard(Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return false;
        }
        String value = RemoteConfig.getInstance().getString("keyboard_sticker_store_fun_card", "0");
        if ("1".equals(value)) {
            return !isMakerAppInstalled(context);
        }
        return false;
    }

    public static boolean shouldShowAppStickerStoreFunCard(Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return false;
        }
        String value = RemoteConfig.getInstance().getString("app_sticker_store_fun_card", "0");
        if ("1".equals(value)) {
            return !isMakerAppInstalled(context);
        }
        return false;
    }

    public static boolean shouldShowKeyboardStickerStoreGetMore(Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return false;
        }
        boolean isKeyboardStickerStoreGetMoreEnabled = "1".equals(RemoteConfig.getInstance().getString("keyboard_sticker_store_get_more", "0"));
        return isKeyboardStickerStoreGetMoreEnabled && !isMakerAppInstalled(context);
    }

    public static boolean shouldShowAppStickerStoreGetMore(Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return false;
        }
        boolean isAppStickerStoreGetMoreEnabled = "1".equals(RemoteConfig.getInstance().getString("app_sticker_store_get_more", "0"));
        return isAppStickerStoreGetMoreEnabled && !isMakerAppInstalled(context);
    }

    /**
     * Shared by the sticker maker popup and the store card and get-more checks, all of which are
     * off while this package is installed.
     */
    public static boolean isMakerAppInstalled(Context context) {
        return DeviceUtils.isPackageInstalled(context, "com.image.fun.stickers.create.maker");
    }

    //--- private ------------------------------------------------------------------------------------

    private static final String PREF_KEY_EMOJI_MAKER_SHOWN = "pref_emoji_maker_shown_times";
    private static final String PREF_KEY_STICKER_MAKER_SHOWN = "pref_sticker_maker_shown_times";
    /**
     * Despite its name, this key holds the last show time for both popups.
     */
    private static final String PREF_KEY_EMOJI_LAST_TIME = "pref_show_maker_last_time";
    private static final int POP_UP_CAP = 3;
    /**
     * Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which fits in an int.
     */
    private static final int POP_UP_COOLDOWN = 3 * 24 * 60 * 60 * 1000;

}
