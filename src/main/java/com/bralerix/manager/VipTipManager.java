/*
 * Finds a lapsed VIP state, rolls back the VIP-only choices and then hands out one-time tips about
 * it. checkInvalidVip runs at most once a day, and only while the tip state is still unset. It
 * compares the stored subscription time with the last check time. Inside the 147-hour window,
 * processInvalidVip resets the theme, the key sound and the cool font, then stores a bitmask of
 * pending tips. Outside that window, only the recorded theme packages are cleared. Each
 * shouldShow*Tip call uses up its own bit and may log an analytics event. In the stored state, 0
 * means never set and -1 means every tip has been used up.
 */
package com.bralerix.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.coolfont.CoolFontManager;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.manager.SoundManager;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/*
    控制基于VIP订阅功能的限制提示tip的显示逻辑
*/
public class VipTipManager {

    private static final long invalidWindowMillis = TimeUnit.HOURS.toMillis(147);//超时时间为147小时
    /**
     * This interval gates isSourceCheckDue, so the invalid-VIP check runs at most once a day.
     */
    private static final long checkIntervalMillis = TimeUnit.DAYS.toMillis(1);//检查间隔为1天

    // Index from which sounds in the list count as locked.
    private static int getLockedSoundCount(ArrayList<Sound> sounds) {

        // A missing or non-numeric percent leaves percent at 0, so the method returns the list
        // size and nothing is locked; a null list, or one of three or fewer entries, returns 0.
        String percentStr = RemoteConfig.getInstance().getString("sound_lock_percent", "0");
        int minLockedSoundCount = 3;
        int percent = 0;
        try {
            percent = Integer.parseInt(percentStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sounds != null) {
            int size = sounds.size();
            if (size <= minLockedSoundCount) {
                return 0;
            }
            // Only entries past the first three are counted: with 10 sounds at 50%, ceil(7 * 0.5)
            // = 4 sounds are locked, and the method returns 10 - 4 = 6.
            int lockedCount = (int) Math.ceil((size - minLockedSoundCount) * (percent / 100.0f));
            // The max keeps the first three unlocked even when the percent is over 100: with 10
            // sounds at 200%, ceil(14) = 14, and 10 - 14 = -4 becomes 3.
            return Math.max(minLockedSoundCount, size - lockedCount);
        }
        return 0;
    }

    private static ArrayList<Sound> buildSoundList(Context context) {
        Context ctx = context;
        if (ctx == null) {
            ctx = AppContext.getContext();
        }

        final ArrayList<Sound> list = new ArrayList<>();
        final String[] builtins = new String[]{
                "Sound Off", "Default"};

        final String[] sounds = ctx.getResources().getStringArray(R.array.inner_sounds_name_list);

        // Order matters because locking is by position: the theme sound comes first, then
        // downloaded sounds, then the two built-ins, then the resource names, so the end of the
        // list is locked first.
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        if (theme != null && theme.isPreviewable()) {
            // Add theme sound item.
            addThemeSound(list);
        }

        List<Sound> soundsDownload = SoundManager.getInstance().getSounds();
        if (soundsDownload != null && !soundsDownload.isEmpty()) {
            list.addAll(soundsDownload);
        }
        addSoundsFromNames(builtins, 1, list);
        addSoundsFromNames(sounds, 2, list);
        return list;
    }

    private static void addSoundsFromNames(String[] soundsName, int type, ArrayList<Sound> sounds) {
        if (soundsName == null || soundsName.length < 1) {
            return;
        }
        for (String soundName : soundsName) {
            Sound sound = new Sound();
            sound.name = soundName;
            sound.pkgName = soundName;
            // The icon name is the lowercased name with its spaces removed, so "Sound Off" gives
            // "sound_soundoff".
            String[] array = soundName.toLowerCase().split(" ");
            String res = "";
            for (String s : array) {
                res += s;
            }
            sound.icon = "sound_" + res;
            sound.type = type;
            sounds.add(sound);
        }
    }

    public static boolean shouldRemindSubscribers() {
        // Either flag set to "1" turns reminders on.
        return "1".equals(FirebaseRemoteConfig.getInstance().getString("remind_paid_subscribers"))
                || "1".equals(FirebaseRemoteConfig.getInstance().getString("remind_organic_subscribers"));
    }

    // Each bit of the saved state marks a tip that is still to be shown.
    private static boolean tryShowTip(int tipType) {
        boolean res = false;
        // The dismissed check is needed because -1 has every bit set, so without it the & below
        // would treat every tip as pending.
        if (!shouldSkipTips() && !isTipStateDismissed()) {
            int state = getTipState();
            res = (state & tipType) != 0;
            if (res) {
                // XOR clears the bit, which is known to be set. With state 7, the calls for 2, 1
                // and then 4 leave 5, 4 and then 0, and saveTipState stores that 0 as -1.
                int newState = state ^ tipType;
                saveTipState(newState);
                showInvalidTip(tipType);
            }
        }
        return res;
    }

    public static boolean isThemeEligibleForTip(BaseKeyboardTheme theme) {
        if (shouldSkipTips()) {
            return false;
        }
        // Only themes of kind 5 whose key is recorded in VipThemeDb qualify.
        boolean res = theme != null && isVipThemeType(theme) && VipThemeDb.getInstance().hasVipThemePackage(theme.getThemeKey());
        return res;
    }

    private static boolean isSoundLocked(String soundName) {
        // The list is rebuilt on every call, so the locked positions follow the current downloads
        // and the current theme.
        ArrayList<Sound> sounds = buildSoundList(AppContext.getContext());
        if (sounds == null || sounds.isEmpty()) {
            return false;
        }
        int lockedCount = getLockedSoundCount(sounds);
        for (int i = 0; i < sounds.size(); i++) {
            Sound sound = sounds.get(i);
            // The name match ignores case and looks only at positions from lockedCount on; entries
            // with an empty name, such as the theme sound, are skipped.
            if (i >= lockedCount && sound != null && !TextUtils.isEmpty(sound.name) && sound.name.equalsIgnoreCase(soundName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private entry point for the check. It needs both timestamps to be set, an unset tip
     * state and a check time later than the subscription time.
     */
    static void checkInvalidVip() {

        if (shouldSkipTips()) {
            return;
        }

        long lastSubTime = PrefUtils.getLong(AppContext.getContext(), "pref_sub_timestamp", 0L);
        long lastCheckTime = PrefUtils.getLong(AppContext.getContext(), "pref_vip_invalid_timestamp", 0L);
        if (lastSubTime > 0 && lastCheckTime > 0) {
            // The short-circuit matters here: isSourceCheckDue stamps the daily check time only
            // after the tip state has been found unset.
            if (isTipStateUnset() && isSourceCheckDue() && lastCheckTime > lastSubTime) {
                // Example: a subscription at T with a check at T+100h falls inside the 147-hour
                // window and is processed; a check at T+200h only clears the theme database.
                if (lastCheckTime - lastSubTime < VipTipManager.invalidWindowMillis) {
                    VipTipManager.processInvalidVip();
                } else {
                    // The tip state stays at 0 in this case, so a later check can still run.
                    VipThemeDb.getInstance().clearIfNotEmpty();
                }
            }
        }
    }

    private static void showInvalidTip(int tipType) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        String card = "";
        // Type 4 has no case, so the theme tip leaves the card empty and returns before logging.
        switch (tipType) {
            case 2:
                card = "keyboard_sound";
                break;
            case 1:
                card = "keyboard_font";
                break;
            case 8:
                card = "keyboard_extra";
                break;
        }

        if (TextUtils.isEmpty(card)) {
            return;
        }

        String traceName = "vip_invalid_tip";
        extras.put("source", card);
        TraceLogger.logTraceWithExtras(AppContext.getContext(), traceName, "show", "show", extras);
        // The event name becomes "vip_invalid_tip_show", and it carries the same source extra as
        // the trace.
        AnalyticsManager.getInstance().logEventWithFlags(traceName.concat("_").concat("show"), extras.getBundle(), 2);
    }

    private static void addThemeSound(ArrayList<Sound> list) {
        Sound sound = new Sound();
        // The theme sound gets type 4 and no name, so isSoundLocked never matches it.
        sound.type = 4;
        sound.pkgName = "Theme.Sound";
        list.add(sound);
    }

    private static boolean isVipThemeType(BaseKeyboardTheme theme) {
        return theme != null && theme.getKind() == 5;
    }

    private static void saveTipState(int state) {
        // 0 is reserved for "never set", so clearing the last bit stores -1 instead; this keeps
        // checkInvalidVip, which needs 0, from running again.
        if (state == 0) {
            state = -1;
        }

        PrefUtils.setInt(AppContext.getContext(), "pref_keyboard_tip_invalid_vip_state", state);
    }

    public static boolean shouldShowExtraTip() {
        // The bits are 8 for extra, 4 for theme, 2 for sound and 1 for font.
        return tryShowTip(8);
    }

    public static boolean shouldShowThemeTip() {
        return tryShowTip(4);
    }

    public static boolean shouldShowSoundTip() {
        return tryShowTip(2);
    }

    public static boolean shouldShowFontTip() {
        return tryShowTip(1);
    }

    private static boolean shouldSkipTips() {
        // Tips and checks are skipped while ads are shown or while both reminder flags are off.
        if (AdManager.getInstance().shouldShowAds()) {
            return true;
        }

        return !shouldRemindSubscribers();
    }

    /**
     * Each rollback is checked on its own, and any one of them sets state 15, marking all four
     * tips as pending. Otherwise state 7 is stored, which has every bit except extra.
     */
    private static void processInvalidVip() {
        boolean shown = false;
        if (hasInvalidTheme()) {
            ThemeManager.getInstance().applyDefaultTheme();
            shown = true;
        }
        if (hasInvalidFont()) {
            // Runs when the selected key sound is in the locked part of the sound list.
            KeyboardSettings.disableSound(AppContext.getContext());
            shown = true;
        }
        if (hasInvalidCoolFont()) {
            CoolFontManager coolFontManager = CoolFontManager.getInstance();
            coolFontManager.clearCoolFont();
            shown = true;
        }

        if (shown) {
            setTipStateAllShown();
        } else {
            // Reached from checkInvalidVip only after the state was found to be 0, so this check
            // is false there and the fallback is stored.
            if (!isTipStateDismissed()) {
                setTipStateFallback();
            }
        }
    }

    private static boolean hasInvalidTheme() {
        BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
        return isThemeEligibleForTip(theme);
    }

    private static boolean hasInvalidFont() {
        // With the default "", no entry matches, because entries with an empty name are skipped.
        String font = KeyboardSettings.getKeySoundName(AppContext.getContext(), "");
        return isSoundLocked(font);
    }

    private static boolean hasInvalidCoolFont() {
        CoolFontManager coolFontManager = CoolFontManager.getInstance();
        // Any cool font that is set counts, with no lock check.
        return coolFontManager.hasCoolFont();
    }

    private static boolean isTipStateUnset() {
        return getTipState() == 0;
    }

    private static boolean isTipStateDismissed() {
        return -1 == getTipState();
    }

    private static int getTipState() {
        return PrefUtils.getInt(AppContext.getContext(), "pref_keyboard_tip_invalid_vip_state", 0);
    }

    private static void setTipStateAllShown() {
        PrefUtils.setInt(AppContext.getContext(), "pref_keyboard_tip_invalid_vip_state", 15);
    }

    private static void setTipStateFallback() {
        PrefUtils.setInt(AppContext.getContext(), "pref_keyboard_tip_invalid_vip_state", 7);
    }

    private static boolean isSourceCheckDue() {
        long now = System.currentTimeMillis();
        long last = PrefUtils.getLong(AppContext.getContext(), "pref_check_invalid_vip_source", 0L);
        if (now - last > checkIntervalMillis) {
            // The time is stamped on success, so a second call within a day returns false.
            PrefUtils.setLong(AppContext.getContext(), "pref_check_invalid_vip_source", now);
            return true;
        } else {
            return false;
        }
    }
}
