/*
 * Keeps the keyboard's input settings in one place. Static helpers read and write single
 * preferences through PrefUtils or the default SharedPreferences, and derive values such as the
 * keyboard height and the auto-correction threshold. The instance is a ServiceModule: prepare()
 * must run first because it sets appContext and prefs, which the instance getters need, and
 * start() then fills most of the lazy caches. Each instance cache holds -1 until it is read, and
 * booleans are stored as 1 or 0. Setters update the cache and the stored preference together, and
 * resetAll() drops the caches so the next read goes back to preferences and resources.
 */
package com.bralerix.inputmethod.keyboard.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Pair;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.engine.suggest.SuggestionInfo;
import com.android.inputmethod.latin.InputFlags;
import com.android.inputmethod.latin.KeyboardSession;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestionEngine;
import com.android.inputmethod.latin.common.utils.DeviceOverrides;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.android.inputmethod.latin.common.utils.InputTypeUtils;
import com.android.inputmethod.latin.common.text.KeyboardUtils;
import com.android.inputmethod.latin.utils.StringArrayUtils;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.emoji.BannerAdManager;
import com.bralerix.inputmethod.keyboard.internal.PunctuationParser;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.receiver.KeyboardSessionState;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util.common.FlagUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.PrefUtils;
import com.xinmei.cpufeatures.CpuFeatures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class KeyboardSettings implements ServiceModule {

    /**
     * Resource ids in the order shouldShowSuggestionsFor tests them. The id that matches the
     * stored string becomes the cached visibility, so that cache holds a resource id, not an
     * index.
     */
    private static final int[] suggestionVisibilityValues = {
            R.string.prefs_suggestion_visibility_show_value,
            R.string.prefs_suggestion_visibility_show_only_portrait_value,
            R.string.prefs_suggestion_visibility_hide_value
    };
    /**
     * Suffixes for the "WallpaperPath" preference keys: the A pair of wallpaper methods uses
     * wallpaperSlotB (key suffix 3), and the B pair uses wallpaperSlotA (key suffix 2).
     */
    private static int wallpaperSlotA = 2;
    private static int wallpaperSlotB = 3;
    public static boolean legacyFlag = false;
    private Context appContext;
    /**
     * Context of the package named by the current emoji style, set by setEmojiStyle when such a
     * package can be opened; getContext() prefers it over appContext.
     */
    private Context packageContext;
    private SharedPreferences prefs;
    private boolean keyboardSplit;
    private boolean keyboardOpen = false;
    /**
     * Code point tables built from string resources on first use and sorted, so that
     * Arrays.binarySearch can test membership.
     */
    private int[] symbolsPrecededBySpace;
    private int[] symbolsFollowedBySpace;
    private SuggestionInfo suggestedPunctuations;
    private int[] wordConnectors;
    private String wordSeparators;
    /**
     * Built lazily by the synchronized settingsValues() and discarded by resetAll(), so it
     * reflects the editor and fullscreen state at the time of its first use after a reset.
     */
    private InputFlags settingsValues;
    /**
     * Null means "not loaded yet". setMessage() replaces it without persisting, so a later
     * resetAll() brings back the stored "msg" value.
     */
    private String message;
    private String defaultEmojiStyle;
    private String emojiStyle;
    /**
     * Each int cache from here on is -1 until it is loaded, then 1 for true or 0 for false. The
     * numeric caches hold the loaded value itself.
     */
    private int landSeparateCache = -1;
    private int blackAndWhiteCache = -1;
    private int emojiStyleTipCache = -1;
    private int sentenceSeparatorCache = -1;
    private int spaceLanguageCache = -1;
    private long doubleSpacePeriodTimeoutCache = -1;
    private int vibrateCache = -1;
    private int autoCapEnabled = -1;
    private int numberKeyCache = -1;
    private int offensiveCache = -1;
    private int nextWordCache = -1;
    /**
     * Holds the matching resource id from suggestionVisibilityValues, not a boolean.
     */
    private int suggestionVisibilityCache = -1;
    private int autoCorrectCache = -1;
    private int doubleSpaceCache = -1;
    private int gestureInputCache = -1;
    private int gesturePreviewCache = -1;
    private int gestureSpaceCache = -1;
    private int longPressTimeout = -1;
    private int vibrationDuration = -1;
    private int slidingKeyPreview = -1;
    /**
     * resetAll() does not clear this field, so it keeps its value until setAnonymousMode() changes
     * it.
     */
    private int anonymousMode = -1;
    private int soundEnabled = -1;
    private int popupEnabled = -1;
    /**
     * Any negative value counts as "not loaded" in getKeypressVolume, not just -1.
     */
    private float volume = -1;
    /**
     * Cleared by resetAll() and resetSettingsCache(); getVolumeThreshold recomputes it when it
     * equals -1.
     */
    private float autoCorrectThreshold = -1;

    /**
     * Returns null when no name has been saved with saveKeepLayoutName.
     */
    public static String getKeepLayoutName() {
        return PrefUtils.getString(AppContext.get(), "pref_keyboard_keep_layout_name", null);
    }

    public static boolean isOneHandMode() {
        return PrefUtils.getBoolean(AppContext.get(), "pref_setting_one_hand", false);
    }

    /**
     * Reads the current resource configuration, unlike isSelectorBarVisible, which uses the
     * orientation kept in KeyboardSessionState.
     */
    public static boolean isLandscape(final Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Defaults to 1, the value resetOneHandOption writes; setOneHandOptionSecond writes 2.
     */
    public static int getOneHandOption() {
        return PrefUtils.getInt(AppContext.get(), "pref_setting_one_hand_option", 1);
    }

    public static void resetOneHandOption() {
        PrefUtils.putInt(AppContext.get(), "pref_setting_one_hand_option", 1);
    }

    public static void setOneHandOptionSecond() {
        PrefUtils.putInt(AppContext.get(), "pref_setting_one_hand_option", 2);
    }

    public static String getEmojiRecentKeys() {
        return PrefUtils.getString(AppContext.get(), "emoji_recent_keys", "");
    }

    public static String getSearchWordUser() {
        return PrefUtils.getString(AppContext.get(), "pref_search_word_user", "");
    }

    public static String getDictionaryLocalInfo() {
        return PrefUtils.getString(AppContext.get(), "dictionary_local_info", "");
    }

    public static String getKeyboardLayoutName() {
        return PrefUtils.getString(AppContext.get(), "pref_keyboard_layout_name", null);
    }

    /**
     * Parses the "package:/path" string written by saveApkThemePackage. For example,
     * "pkg:/themes/a" gives ("pkg", "themes/a"), and "pkg:/" gives ("pkg", null) because split
     * drops trailing empty strings.
     */
    public static Pair<String, String> getApkThemePackage() {
        final String packageStylePathPair = PrefUtils.getString(AppContext.get(), "pref_apktheme_package_name",
                null);
        if (packageStylePathPair == null) {
            return null;
        }
        final String[] data = packageStylePathPair.split(":/");
        // A stored value of just ":/" splits into an empty array, so there is no package to
        // return.
        if (data.length == 0) {
            return null;
        }
        return new Pair<>(data[0], data.length > 1 ? data[1] : null);
    }

    public static void clearApkThemePackage() {
        PrefUtils.removeKey(AppContext.get(), "pref_apktheme_package_name");
    }

    /**
     * Treats thresholdString as an index into auto_correction_threshold_values. A negative,
     * out-of-range or non-numeric index gives Float.MAX_VALUE. The names "floatMaxValue" and
     * "floatNegativeInfinity" map to those constants, and any other entry is parsed as a float.
     */
    private float parseAutoCorrectionThreshold(final Resources res, final String thresholdString) {
        final String[] modeStrings = res.getStringArray(R.array.auto_correction_threshold_values);
        float threshold;
        try {
            final int mode = Integer.parseInt(thresholdString);
            if (mode < 0 || mode >= modeStrings.length) {
                threshold = Float.MAX_VALUE;
            } else {
                final String modeString = modeStrings[mode];
                if ("floatMaxValue".equals(modeString)) {
                    threshold = Float.MAX_VALUE;
                } else if ("floatNegativeInfinity".equals(modeString)) {
                    threshold = Float.NEGATIVE_INFINITY;
                } else {
                    // A non-numeric array entry also throws NumberFormatException here, which the
                    // catch below turns into Float.MAX_VALUE.
                    threshold = Float.parseFloat(modeString);

                    final AnalyticsModule analyticsModule = (AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG);
                    // The threshold is doubled only when all of these hold: restricted mode is
                    // off, the analytics tag "auto_correct_more" is on, the device's default
                    // language is "in", and the session locale is exactly en_US or en_GB. For
                    // example, 0.2 becomes 0.4.
                    if (!FeatureFlags.restrictedMode && analyticsModule.isTagEnabled("auto_correct_more") && "in".equals(Locale.getDefault().getLanguage())) {
                        final KeyboardSession keyboardSession = KeyboardSession.getInstance();
                        final Locale locale = keyboardSession.getLocale();
                        if (locale != null) {
                            String lang = locale.toString();
                            if ("en_US".equals(lang) || "en_GB".equals(lang)) {
                                threshold = 2 * threshold;
                            }
                        }
                    }
                }
            }
        } catch (final NumberFormatException e) {
            threshold = Float.MAX_VALUE;
        }
        return threshold;
    }

    /**
     * Turns the stored height back into a displayed height, reversing saveKeyboardHeight. It
     * removes the display-size difference on non-compact screens, adds 80 each for the number row
     * and the selector bar, then clamps to 80–120% of the default. Example: default 680, stored
     * 650, difference 20, number row on gives 650 - 20 + 80 = 710, which lies inside [544, 816].
     */
    public static int getKeyboardHeight(final Context context) {
        final int defaultSysKeyboardHeight = getDefaultKeyboardHeight(context.getResources());
        final Resources res = context.getResources();
        int screenHeight = PrefUtils.getInt(context, "pref_keyboard_height");
        // A stored 0 counts as "no height saved", and the default is returned unclamped; that
        // default already includes the two 80-pixel additions.
        if (screenHeight == 0) {
            return defaultSysKeyboardHeight;
        }
        if (!DeviceOverrides.isCompactDisplay(context)) {
            screenHeight -= (int) res.getDimension(R.dimen.keyboardHeightDiff);
        }
        if (hasNumberKey(AppContext.get())) {
            screenHeight += 80;
        }
        if (KeyboardSettings.isSelectorBarVisible(AppContext.get())) {
            screenHeight += 80;
        }
        // The bounds come from the default height, which already contains the number-row and
        // selector-bar additions, so both sides of the clamp count those rows.
        final int upperBound = getKeyboardHeightUpperBound(context, defaultSysKeyboardHeight);
        final int lowerBound = getKeyboardHeightLowerBound(context, defaultSysKeyboardHeight);
        return Math.max(Math.min(screenHeight, upperBound), lowerBound);
    }

    public static int getKeyboardHeightUpperBound(final Context context, final int screenHeight) {
        // -1 asks for the default height; otherwise the given height is scaled by 1.2 and
        // truncated, so 600 gives 720.
        final double newScreenHeight = screenHeight == -1 ? getDefaultKeyboardHeight(context.getResources()) : screenHeight;
        return (int) (newScreenHeight * 1.20);
    }

    /**
     * Starts from the device override value, in dp and multiplied by density, or from the
     * keyboardHeight dimension. It clamps that between fractions of the display height, then adds
     * 80 for each visible extra row. Example: override "220" at density 2.0 gives 440; with bounds
     * 384–960 it stays 440, and becomes 520 with the number row on.
     */
    public static int getDefaultKeyboardHeight(final Resources res) {
        final DisplayMetrics dm = res.getDisplayMetrics();
        final String displayHeightOverrideString = DeviceOverrides.getDeviceOverrideValue(res, R.array.keyboard_heights);
        float displayHeight;
        if (TextUtils.isEmpty(displayHeightOverrideString)) {
            displayHeight = res.getDimension(R.dimen.keyboardHeight);
        } else {
            displayHeight = Float.parseFloat(displayHeightOverrideString) * dm.density;
        }
        final float maxKeyboardHeight = res.getFraction(R.fraction.maxKeyboardHeight, dm.heightPixels, dm.heightPixels);
        float minKeyboardHeight = res.getFraction(R.fraction.minKeyboardHeight, dm.heightPixels, dm.heightPixels);
        // Override minKeyboardHeight with an absolute value when minKeyboardHeight < 0.
        if (minKeyboardHeight < 0.0f) {
            // getFraction returned a negative value, so the fraction is measured against the
            // display width and negated back to a positive size.
            minKeyboardHeight = -res.getFraction(R.fraction.minKeyboardHeight, dm.widthPixels, dm.widthPixels);
        }
        int height = (int) Math.max(Math.min(displayHeight, maxKeyboardHeight), minKeyboardHeight);
        if (hasNumberKey(AppContext.get())) {
            height += 80;
        }
        if (isSelectorBarVisible(AppContext.get())) {
            height += 80;
        }
        return height;
    }

    public static int getKeyboardHeightForMode(Resources res, Context context) {
        // In one-hand mode this returns the stored one-hand width; otherwise it returns the base
        // height from DeviceOverrides.
        return isOneHandMode() ? getOneHandKeyboardWidth(context) : DeviceOverrides.getBaseHeight(res);
    }

    /**
     * Each parsed punctuation becomes a suggestion with the score Integer.MAX_VALUE from the
     * hard-coded dictionary. A null array gives a SuggestionInfo with no words.
     */
    private static SuggestionInfo buildSuggestedPunctuations(final String[] puncs) {
        final ArrayList<SuggestionInfo.SuggestedWord> suggestions = DomainListFactory.createList();
        if (puncs != null) {
            for (String punc : puncs) {
                suggestions.add(new SuggestionInfo.SuggestedWord(PunctuationParser.parseWord(punc),
                        "", Integer.MAX_VALUE, 5, DictionaryBase.DICTIONARY_HARDCODED, -1, -1));
            }
        }
        return new SuggestionInfo(suggestions, false, false, true, false, false);
    }

    public static String getKeySoundName(final Context context, final String defaultValue) {
        return PrefUtils.getString(context, "pref_keyboard_key_sound_name", defaultValue);
    }

    /**
     * An exact Thai locale always yields index "0", whatever is stored.
     * parseAutoCorrectionThreshold and isSuggestionEnabled both read the result as a
     * threshold-mode index.
     */
    public static String getAutoCorrectionThresholdValue(final SharedPreferences prefs, final String defaultValue) {
        if (KeyboardUiUtil.isLocaleExact("th")) {
            return "0";
        }
        return prefs.getString("auto_correction_threshold", defaultValue);
    }

    public static void saveEmojiMaskKeysByIndex(final int index, final int value) {
        PrefUtils.putInt(AppContext.get(), "PREF_EMOJI_MASK_KEYS" + index, value);
    }

    /**
     * Inverse of getKeyboardHeight: it subtracts the 80-pixel rows that are currently on and adds
     * back the display-size difference. Example: 710 shown with the number row and difference 20
     * stores 710 - 80 + 20 = 650. Toggling either row between saving and reading shifts the result
     * by 80 before clamping.
     */
    public static void saveKeyboardHeight(final int screenHeight, final Context context) {
        int realHeight = screenHeight;
        if (hasNumberKey(AppContext.get())) {
            realHeight -= 80;
        }
        if (isSelectorBarVisible(AppContext.get())) {
            realHeight -= 80;
        }
        if (!DeviceOverrides.isCompactDisplay(context)) {
            realHeight += (int) context.getResources().getDimension(R.dimen.keyboardHeightDiff);
        }
        PrefUtils.putInt(context, "pref_keyboard_height", realHeight);
    }

    public static void setOneHandMode(Boolean oneHandMode) {
        PrefUtils.putBoolean(AppContext.get(), "pref_setting_one_hand", oneHandMode);
    }

    public static void saveEmojiMaskKeys(final String layoutName, final int value) {
        PrefUtils.putInt(AppContext.get(),
                "PREF_EMOJI_MASK_KEYS" + layoutName, value);
    }

    public static void saveApkThemePackage(final String packageName, final String path) {
        // A null path is stored as empty, so the value always contains ":/" and getApkThemePackage
        // returns a null path for it.
        PrefUtils.putString(AppContext.get(), "pref_apktheme_package_name",
                packageName + ":/" + (path == null ? "" : path));
    }

    public static boolean isEmojiKeyEnabled(final SharedPreferences prefs) {
        // With no preferences available the emoji key counts as enabled.
        if (prefs == null) {
            return true;
        }
        return prefs.getBoolean("pref_emoji_key", true);
    }

    public static boolean isKeyPreviewPopupEnabled(final SharedPreferences prefs, final Resources res) {
        final boolean hasKeyPreviewByDefault = res.getBoolean(R.bool.config_default_key_preview_popup);
        // When the popup option is hidden from the user, any stored "popup_on" value is ignored
        // and the resource default decides.
        if (!isKeyPreviewOptionShown(res)) {
            return hasKeyPreviewByDefault;
        }
        return prefs.getBoolean("popup_on", hasKeyPreviewByDefault);
    }

    public static boolean isPushKeyEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.get());
        return prefs.getBoolean("pref_push_key", true);
    }

    public static boolean isDeveloperMode() {
        return FeatureFlags.developerMode;
    }

    /**
     * On releases whose version string starts with "4", this returns true unless the model is in
     * the fixed list or the brand check below matches. On other releases it returns true only with
     * a fast CPU, the performance flag on and more than 700 MiB of RAM. Any Throwable returns
     * false.
     */
    public static boolean isLowMemoryDevice() {
        try {
            if (Build.VERSION.RELEASE.startsWith("4")) {
                boolean memChecking = Arrays
                        .asList("asus_t00i", "asus_t00f", "asus_t00j", "zenfone 2", "zc550kl", "t00j", "t007j",
                                "asus_t00g", "asus_z002", "asus memo pad 7", "me302c", "asus padfone x mini",
                                "fonpad hd 7 me372cg k00e", "asus_t00q", "asus_t00t", "asus_z007", "k007", "k00e", "k00g",
                                "k00y",
                                "k00z", "k010", "k011", "k012", "k013", "k018", "k019", "k01a", "k01n", "me371mg",
                                "tf303",
                                "tx201la", "galaxy tab", "gt-p5210", "gt-p5210gnyxar", "venue 7 3730", "venue 7 3740",
                                "venue7 3740", "venue 8 3830", "venue 8 3840", "venue 8 7840", "venue8 3840", "a1-830",
                                "a1-840", "a1-840fhd", "a1-850", "b1-730", "b1-820", "g1-725", "via_t7", "via_t17",
                                "via-t17_m", "lenovo k900", "lenovo k900_row", "tr10cs1", "tr10cs1_p", "xt890")
                        .contains(Build.MODEL.toLowerCase());

                // Matches when the brand equals the one checked string and the model is not "nexus
                // 7"; a match makes the method return false.
                boolean isRemovePerformanceLimits = Build.BRAND.toLowerCase().equals("asus") && !Build.MODEL.toLowerCase().equals("nexus 7");

                return !memChecking && !isRemovePerformanceLimits;
            } else {
                final Context ctx = AppContext.get();

                ActivityManager actManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                // Shifting right by 20 turns bytes into MiB, so 2147483648 bytes gives 2048.
                long totalMemory = memInfo.totalMem >> 20;

                return CpuFeatures.hasFastCpu && FeatureFlags.performanceMode && totalMemory > 700;
            }
        } catch (Throwable tr) {
            return false;
        }
    }

    /**
     * Returns 0 when the "adjust_key_pos" flag is set. When token mode is on, it returns the
     * parity of the token's last character: '7' (code 55) gives 1 and 'b' (98) gives 0. Otherwise
     * it returns a stored random type, which ranges from 0 to 1 in phone mode and from 0 to 7
     * otherwise.
     */
    public static int getAdjustKeyPosition() {
        boolean adjustKeySwitchEnabled = FlagUtils.isFlagSet(AppContext.get(), "adjust_key_pos", false);
        if (adjustKeySwitchEnabled) {
            return 0;
        }

        if (FeatureFlags.keyPositionByToken) {
            String token = NetworkUtils2.getKeyPosToken(AppContext.get());
            if (TextUtils.isEmpty(token)) {
                return 0;
            }
            return token.charAt(token.length() - 1) % 2;
        }

        Context context = AppContext.get();
        int type;
        if (!PrefUtils.containsKey(context, "pref_key_adjust_key_postion_type")) {
            // Pick a random position type once and keep it afterwards.
            int max = 8;
            if (AppContext.isPhoneMode()) {
                max = 2;
            }
            Random random = new Random();
            type = random.nextInt(max);
            PrefUtils.putInt(context, "pref_key_adjust_key_postion_type", type);
        } else {
            type = PrefUtils.getInt(context, "pref_key_adjust_key_postion_type");
        }
        return type;
    }

    /**
     * Same parity rule as the token branch of getAdjustKeyPosition; a null or empty token gives 0.
     */
    public static int getKeyPosTypeFromToken() {
        String token = NetworkUtils2.getKeyPosToken(AppContext.get());
        if (TextUtils.isEmpty(token)) {
            return 0;
        }
        return token.charAt(token.length() - 1) % 2;
    }

    public static int getKeyPosTypeFromToken2() {
        String token = NetworkUtils2.getKeyPosToken(AppContext.get());
        if (TextUtils.isEmpty(token)) {
            return 0;
        }
        return token.charAt(token.length() - 1) % 2;
    }

    /**
     * -1 asks for the default height; otherwise the height is scaled by 0.8 and truncated, so 600
     * gives 480.
     */
    public static int getKeyboardHeightLowerBound(final Context context, final int screenHeight) {
        final double newScreenHeight = screenHeight == -1 ? getDefaultKeyboardHeight(context.getResources()) : screenHeight;
        return (int) (newScreenHeight * 0.80);
    }

    /**
     * Under the experiment flag, phone mode picks "no delay" at random the first time (or always
     * when forcePopupNoDelay is set) and stores it. Later calls, and tablet mode, read the stored
     * choice. A delay the user stored as a string still wins. The default is "0" with no delay,
     * otherwise the resource linger timeout.
     */
    public static int getPreviewPopupDismissDelay(final SharedPreferences prefs, final Resources res) {
        boolean nodelay = false;
        if (FeatureFlags.popupDelayExperiment) {
            if (AppContext.isPhoneMode() && !PrefUtils.containsKey(AppContext.get(), "pref_key_preview_popup_dismiss_no_delay")) {
                if (new Random().nextInt(2) == 1 || FeatureFlags.forcePopupNoDelay) {
                    nodelay = true;
                } else {
                    nodelay = false;
                }
                PrefUtils.putBoolean(AppContext.get(), "pref_key_preview_popup_dismiss_no_delay", nodelay);
            } else {
                nodelay = PrefUtils.getBoolean(AppContext.get(), "pref_key_preview_popup_dismiss_no_delay");
            }
        }
        final String delay = prefs.getString("pref_key_preview_popup_dismiss_delay",
                nodelay ? "0" : Integer.toString(res.getInteger(R.integer.config_key_preview_linger_timeout)));
        // A stored string that is not numeric makes parseInt throw NumberFormatException to the
        // caller.
        return Integer.parseInt(delay);
    }

    /**
     * Maps the "sound_on" preference onto the key sound name, "Default" or "Sound Off", then
     * refreshes suggestions so the engine picks up the change.
     */
    public static void applySoundSetting(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean soundOn = isSoundOnDefault(prefs, context.getResources());
        final String soundName = soundOn ? "Default" : "Sound Off";
        KeyboardSettings.setKeySoundName(context, soundName);
        SuggestionEngine.getInstance().refreshSuggestions();
    }

    public static void setKeySoundName(final Context context, final String soundName) {
        PrefUtils.putString(context, "pref_keyboard_key_sound_name", soundName);
    }

    public static boolean isGestureInputEnabledByBuild(final Resources resources) {
        return resources.getBoolean(R.bool.config_gesture_input_enabled_by_build_config);
    }

    public static int loadVibrationDuration(final SharedPreferences prefs, final Resources res) {
        // -1 marks "never set"; any negative value falls back to the device default.
        final int vibrationDuration = prefs.getInt("pref_vibration_duration_settings", -1);
        if (vibrationDuration < 0) {
            return getDefaultVibrationDuration(res);
        }
        return vibrationDuration;
    }

    /**
     * Writes "Sound Off" and then calls setSoundOn(false) on the registered settings module, which
     * stores "sound_on" and runs setSoundEnabled(false). The module must already be registered
     * under SERVICE_SETTING.
     */
    public static void disableSound(final Context context) {
        setKeySoundName(context, "Sound Off");
        final KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        keyboardSettings.setSoundOn(false);
        SuggestionEngine.getInstance().setSoundListener(null);
        SuggestionEngine.getInstance().clearSuggestions();
    }

    public static void saveCustomInputStyles(final String styles) {
        PrefUtils.putString(AppContext.get(), "custom_input_styles", styles);
    }

    public static boolean isKeyPreviewOptionShown(final Resources res) {
        return res.getBoolean(R.bool.config_enable_show_option_of_key_preview_popup);
    }

    /**
     * With no resources this returns ""; otherwise it returns the stored styles, falling back to
     * the joined predefined_subtypes array. Any exception while reading also gives "".
     */
    public static String getCustomInputStyles(final Resources res) {
        if (res == null) {
            return "";
        }
        try {
            String predefinedSubtypes = StringArrayUtils.join(
                    res.getStringArray(R.array.predefined_subtypes));
            return PrefUtils.getString(AppContext.get(),
                    "custom_input_styles", predefinedSubtypes);
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveEmojiRecentKeys(final String recentKeys) {
        PrefUtils.putString(AppContext.get(), "emoji_recent_keys", recentKeys);
    }

    /**
     * Turned on either by the analytics tag (when not in restricted mode) or by the
     * "emoji_recent_sticker" flag, and in both cases only while the network is connected.
     */
    public static boolean isEmojiRecentRecommendation(final Context context) {
        final AnalyticsModule analyticsModule = (AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG);
        boolean enable = (!FeatureFlags.restrictedMode && analyticsModule.isTagEnabled("emoji_recent_recommendation"))
                || FlagUtils.isFlagSet(context, "emoji_recent_sticker", false);
        return enable && NetworkUtils2.isConnected(context);
    }

    public static boolean isSoundOnDefault(final SharedPreferences prefs, final Resources res) {
        return prefs.getBoolean("sound_on", res.getBoolean(R.bool.config_default_sound_enabled));
    }

    public static float getKeypressVolumeDefault(final Resources res) {
        float volume;
        try {
            // A missing override reaches parseFloat as null or invalid text; that exception is
            // logged and the volume becomes 0.0.
            final String volumeValueString = DeviceOverrides.getDeviceOverrideValue(res, R.array.keypress_volumes);
            volume = Float.parseFloat(volumeValueString);
        } catch (final Exception e) {
            LogUtil.logError(e);
            volume = 0.0f;
        }
        return volume;
    }

    public synchronized static void saveSearchWordUser(final String searchWordUser) {
        PrefUtils.putString(AppContext.get(), "pref_search_word_user", searchWordUser);
    }

    /**
     * The stored "pref_number_input_key" value overrides the resource default; with no
     * preferences, the resource default is used.
     */
    public static boolean hasNumberKey(Context context) {
        final boolean hasNumberKey = context.getResources().getBoolean(R.bool.config_default_key_has_number_key);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) {
            return hasNumberKey;
        }
        return prefs.getBoolean("pref_number_input_key", hasNumberKey);
    }

    /**
     * If the stored voice mode differs from the main mode, it resets the mode to main and turns
     * the voice-input-key preference off. An absent voice mode reads as main and changes nothing.
     * It returns "pref_voice_input_key", which defaults to true, so calling it can write
     * preferences.
     */
    private static boolean ensureVoiceInputKey(final SharedPreferences prefs, final Resources res) {
        final String voiceModeMain = res.getString(R.string.voice_mode_main);
        final String voiceInputMode = PrefUtils.getString(AppContext.get(), "voice_mode", voiceModeMain);
        boolean changeVoicePerference = (voiceInputMode != null && !voiceInputMode.equals(voiceModeMain));
        if (changeVoicePerference) {
            PrefUtils.putString(AppContext.get(), "voice_mode", voiceModeMain);
            prefs.edit().putBoolean(
                    "pref_voice_input_key", false).apply();
        }
        return prefs.getBoolean("pref_voice_input_key", true);
    }

    public static int getDefaultVibrationDuration(final Resources res) {
        int vibrationDuration;
        final String vibrationDurationOverrideString = DeviceOverrides.getDeviceOverrideValue(
                res, R.array.keypress_vibration_durations);
        try {
            // With no override, parseInt receives null and throws NumberFormatException, so a
            // device without a vibration override always takes the logging path.
            vibrationDuration = Integer.parseInt(vibrationDurationOverrideString);
        } catch (NumberFormatException e) {
            // Logs the override map and build key data to help trace why no valid duration was
            // found, then falls back to 8.
            StringBuilder builder = new StringBuilder();
            builder.append("sDeviceOverrideValueMap = ");
            builder.append(DeviceOverrides.deviceOverrideMap).append("\n");
            builder.append("BUILD_KEYS_AND_VALUES = ");
            for (int i = 0; i < DeviceOverrides.buildKeysAndValues.length; i++) {
                builder.append(DeviceOverrides.buildKeysAndValues[i]).append(",");
            }
            builder.append("\nsBuildKeyValues = ").append(DeviceOverrides.buildKeyValues)
                    .append("\nsBuildKeyValuesDebugString = ").append(DeviceOverrides.buildKeyValuesDebugString);

            LogUtil.logError(new Exception(builder.toString()));
            vibrationDuration = 8;
        }
        return vibrationDuration;
    }

    public static void saveDictionaryLocalInfo(final String dictionaryLocalInfo) {
        PrefUtils.putString(AppContext.get(), "dictionary_local_info", dictionaryLocalInfo);
    }

    public static boolean isSelectorBarVisible(final Context context) {
        final KeyboardSessionState sessionState = KeyboardSessionState.getInstance();

        // In landscape the bar is hidden whatever the preference says; the orientation comes from
        // KeyboardSessionState, not from the resources.
        if (sessionState.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        return isSelectorBarPreferred(context);
    }

    private void initFonts(final Context context) {
        // Each font module is set up only when it reports support, so either, both or neither may
        // run.
        if (CoolFont.isSupport()) {
            CoolFont.getInstance().initCoolFontStyle(context, null);
        }
        if (Font.isSupport()) {
            Font.getInstance().initFontType(context);
        }
    }

    public static void saveKeyboardLayoutName(final String name) {
        PrefUtils.putString(AppContext.get(), "pref_keyboard_layout_name", name);
    }

    public static boolean isFullscreenEnabledByConfig(final Resources resources) {
        return resources.getBoolean(R.bool.config_use_fullscreen_mode);
    }

    /**
     * The stored width wins; the default is a resource fraction of the base size, so a base of
     * 1080 at 80% gives 864.
     */
    private static int getOneHandKeyboardWidth(Context context) {
        Resources res = context.getResources();
        int keyboardWith = DeviceOverrides.getBaseSize(res);
        return PrefUtils.getInt(context, "pref_setting_one_hand_width", (int) res.getFraction(
                R.fraction.one_hand_keyboard_default_width,
                keyboardWith, keyboardWith)
        );
    }

    public static void saveOneHandWidth(int width) {
        PrefUtils.putInt(AppContext.get(), "pref_setting_one_hand_width", width);
    }

    public static void saveWallpaperPathA(String path) {
        PrefUtils.putString(AppContext.get(), "WallpaperPath" + wallpaperSlotB, path);
    }

    public static String getWallpaperPathA(String path) {
        return PrefUtils.getString(AppContext.get(), "WallpaperPath" + wallpaperSlotB, path);
    }

    private static boolean isSelectorBarPreferred(final Context context) {
        // Restricted mode forces the bar off before resources or preferences are checked.
        if (FeatureFlags.restrictedMode) {
            return false;
        }
        final boolean enabledByResource = context.getResources().getBoolean(R.bool.config_default_selector_bar);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) {
            return enabledByResource;
        }
        return prefs.getBoolean("pref_selector_bar", enabledByResource);
    }

    public static void saveKeyboardLayout(int layout) {
        PrefUtils.putInt(AppContext.get(), "pref_keyboard_layout", layout);
    }

    /**
     * Tops up the saved recent-emoji list to the resource maximum with the fixed defaults, in
     * order, and stores the joined result. For example, 3 saved keys and a maximum of 10 append
     * the first 7 defaults. At most 28 defaults are added, and nothing happens when the saved list
     * cannot be parsed into a list.
     */
    private void addDefaultEmojis(final Context context) {
        if (context == null) {
            return;
        }
        final String savedRecentKeys = getEmojiRecentKeys();
        final List<Object> recentKeys = KeyboardUtils.parseCodePointList(savedRecentKeys);
        final int maxRecentKeyCount = context.getResources().getInteger(R.integer.emoji_keyboard_max_key_count);
        if (recentKeys != null && recentKeys.size() < maxRecentKeyCount) {
            // Fill the remaining recent slots with default emojis.
            final int[] defaultRecentKeys = new int[]{
                    0x1F602, 0x2764, 0x1F60D, 0x1F618, 0x1F62D,
                    0x1F60A, 0x1F498, 0x263A, 0x1F495, 0x1F49C,
                    0x1F496, 0x1F601, 0x1F497, 0x1F612, 0x1F44C,
                    0x1F648, 0x1F380, 0x1F622, 0x1F60F, 0x1F44F,
                    0x1F42B, 0x1F436, 0x1F431, 0x1F42D, 0x1F439,
                    0x1F430, 0x1F43B, 0x1F43C
            };
            final int numberOfKeysToFill = maxRecentKeyCount - recentKeys.size();
            // An empty parsed list is swapped for a fresh list from DomainListFactory before the
            // defaults are added.
            final List<Object> list = recentKeys.isEmpty() ? DomainListFactory.createList() : recentKeys;
            for (int i = 0; i < numberOfKeysToFill && i < defaultRecentKeys.length; i++) {
                list.add(defaultRecentKeys[i]);
            }
            saveEmojiRecentKeys(KeyboardUtils.joinCodePoints(list));
        }
    }

    public static void saveWallpaperPathB(String path) {
        // A null path removes the key instead of storing null, so getWallpaperPathB returns the
        // caller's default afterwards.
        if (path == null) {
            PrefUtils.removeKey(AppContext.get(), "WallpaperPath" + wallpaperSlotA);
        } else {
            PrefUtils.putString(AppContext.get(), "WallpaperPath" + wallpaperSlotA, path);
        }
    }

    public static int getEmojiMaskKeysByIndex(final int index) {
        return PrefUtils.getInt(AppContext.get(), "PREF_EMOJI_MASK_KEYS" + index, 0);
    }

    public static String getWallpaperPathB(String path) {
        return PrefUtils.getString(AppContext.get(), "WallpaperPath" + wallpaperSlotA, path);
    }

    public static boolean isDefaultSoundName(final String soundName) {
        // Accepts both the name and its stored numeric form, "Default" or "0".
        return TextUtils.equals(soundName, "Default") ||
                TextUtils.equals(soundName, "0");
    }

    public static boolean isSystemSoundName(final String soundName) {
        // Accepts both the name and its stored numeric form, "System" or "1".
        return TextUtils.equals(soundName, "System") ||
                TextUtils.equals(soundName, "1");
    }

    public static String getPackThemePackage(String defaultValue) {
        return PrefUtils.getString(AppContext.get(),
                "pref_pack_theme_package_name", defaultValue);
    }

    public static String getPackThemeFilePath(String defaultValue) {
        return PrefUtils.getString(AppContext.get(),
                "pref_pack_theme_file_path", defaultValue);
    }

    public static void saveKeepLayoutName(final String name) {
        PrefUtils.putString(AppContext.get(), "pref_keyboard_keep_layout_name", name);
    }

    public static boolean getDeveloperOption(boolean defaultValue) {
        return PrefUtils.getBoolean(AppContext.get(),
                "pref_developer_options", defaultValue);
    }

    public static void savePackTheme(String theme) {
        PrefUtils.putString(AppContext.get(),
                "pref_pack_theme_package_name", theme);
    }

    public static void setDeveloperOption(boolean developerOption) {
        PrefUtils.putBoolean(AppContext.get(), "pref_developer_options", developerOption);
    }

    public static void savePackThemeFilePath(String filePath) {
        PrefUtils.putString(AppContext.get(),
                "pref_pack_theme_file_path", filePath);
    }

    /**
     * Turning sound on restores a key sound only when the current name is "Sound Off": it picks
     * "Theme.Sound" if the active theme is previewable, else "Default". Other names stay as they
     * are. Turning sound off resets a previewable theme. The "sound_on" preference itself is
     * written by setSoundOn, not here.
     */
    public static void setSoundEnabled(boolean soundOn) {
        Context context = AppContext.get();
        if (soundOn) {
            String keySound = getKeySoundName(context, "Default");
            if ("Sound Off".equals(keySound)) {
                BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
                boolean hasSoundEffect = theme != null && theme.isPreviewable();
                setKeySoundName(context, hasSoundEffect ? "Theme.Sound" : "Default");
            }

        } else {
            BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
            if (theme != null && theme.isPreviewable()) {
                theme.reset();
            }
        }
        SuggestionEngine.getInstance().refreshSuggestions();
    }

    public static int getEmojiMaskKeys(final String keyName) {
        return PrefUtils.getInt(AppContext.get(),
                "PREF_EMOJI_MASK_KEYS" + keyName,
                0);
    }

    /**
     * Lazily resolves the auto-correction threshold: it reads the stored mode index (defaulting to
     * the modest index), maps it with parseAutoCorrectionThreshold and caches it until resetAll or
     * resetSettingsCache.
     */
    public float getVolumeThreshold() {
        float threshold = autoCorrectThreshold;
        if (threshold == -1) {
            final String thresholdName = getAutoCorrectionThresholdValue(prefs, appContext.getString(R.string.auto_correction_threshold_mode_index_modest));
            threshold = parseAutoCorrectionThreshold(appContext.getResources(), thresholdName);
            autoCorrectThreshold = threshold;
        }
        return threshold;
    }

    /**
     * Caches the result of loadVibrationDuration, so later preference changes are not seen until
     * resetAll().
     */
    public int getVibrationDuration() {
        int duration = vibrationDuration;
        if (duration == -1) {
            duration = loadVibrationDuration(prefs, appContext.getResources());
            vibrationDuration = duration;
        }
        return duration;
    }

    /**
     * If "msg" is not stored and the read gives null, nothing is cached and the preference is read
     * again on the next call.
     */
    public String getMessage() {
        String msg = message;
        if (msg == null) {
            msg = PrefUtils.getString(appContext, "msg");
            message = msg;
        }
        return msg;
    }

    /**
     * Reads the stored flag once, defaulting to false; setNeedShowEmojiStyleTip keeps the cache
     * and the preference in step.
     */
    public boolean needShowEmojiStyleTip() {
        if (emojiStyleTipCache == -1) {
            emojiStyleTipCache = PrefUtils.getBoolean(appContext,
                    "pref_need_show_emoji_style_tip",
                    false) ? 1 : 0;
            return emojiStyleTipCache != 0;
        } else {
            return emojiStyleTipCache > 0;
        }
    }

    /**
     * The first time, with no stored value, it checks through DrawableUtils whether emoji render
     * in grayscale and stores the answer, so that check runs only until a value is stored.
     */
    public boolean isEmojiBlackAndWhite() {
        if (blackAndWhiteCache == -1) {
            if (!PrefUtils.containsKey(appContext, "isEmojiBlackandWhite")) {
                boolean blackAndWhite = DrawableUtils.isGrayscaleEmoji(appContext);
                this.blackAndWhiteCache = blackAndWhite ? 1 : 0;
                PrefUtils.putBoolean(appContext, "isEmojiBlackandWhite", blackAndWhite);
                return blackAndWhite;
            } else {
                blackAndWhiteCache = PrefUtils.getBoolean(appContext,
                        "isEmojiBlackandWhite") ? 1 : 0;
                return blackAndWhiteCache != 0;
            }
        } else {
            return blackAndWhiteCache > 0;
        }
    }

    /**
     * Computed once per instance: "System" when any of the system-emoji checks holds, else
     * "Default". prepare() calls it so that getEmojiStyle and resetEmojiStyle have a non-null
     * fallback.
     */
    public String getDefaultEmojiStyle() {
        if (defaultEmojiStyle == null) {
            if (NetworkUtils2.hasSystemEmoji() || NetworkUtils2.usesSystemEmoji()
                    || NetworkUtils2.prefersSystemEmoji() || NetworkUtils2.forcesSystemEmoji()
                    || NetworkUtils2.requiresSystemEmoji()) {
                defaultEmojiStyle = "System";
            } else {
                defaultEmojiStyle = "Default";
            }
        }
        return defaultEmojiStyle;
    }

    /**
     * When system emoji are forced or required and no style has been stored yet, it picks
     * "System". Otherwise it reads the stored style, falling back to defaultEmojiStyle. Both paths
     * go through setEmojiStyle, so reading also stores the style and retries the package context.
     */
    public String getEmojiStyle() {
        String style = emojiStyle;
        if (style == null) {
            if (NetworkUtils2.forcesSystemEmoji() || NetworkUtils2.requiresSystemEmoji()) {
                if (!PrefUtils.containsKey(appContext, "list_emoji_style1")) {
                    style = "System";
                    setEmojiStyle(style);
                    return style;
                }
            }
            style = PrefUtils.getString(appContext, "list_emoji_style1", defaultEmojiStyle);
            setEmojiStyle(style);
        }
        return style;
    }

    public void resetEmojiStyle() {
        // Also stores the default style, so the stored choice is replaced and not just the cache.
        setEmojiStyle(defaultEmojiStyle);
    }

    public synchronized boolean isGestureInputEnabled() {
        // Gesture typing needs permission from InputFlags plus either auto-correction enabled or
        // suggestions shown for the current session orientation.
        return settingsValues().gestureInputAllowed && (isSuggestionEnabled() || shouldShowSuggestionsFor(KeyboardSessionState.getInstance().getOrientation()));
    }

    public boolean isSplitLayoutEnabled() {
        return settingsValues().splitLayoutEnabled;
    }

    public Context getContext() {
        // Resources should come from the emoji style's package when setEmojiStyle could open it,
        // otherwise from the application.
        return packageContext == null ? appContext : packageContext;
    }

    public boolean isLandSeparate() {
        // Defaults to false; setLandSeparate keeps the cache and the preference in step.
        if (landSeparateCache == -1) {
            landSeparateCache = PrefUtils.getBoolean(appContext, "PREF_KEYBORD_LAND_SEPARATE", false) ? 1 : 0;
            return landSeparateCache != 0;
        } else {
            return landSeparateCache > 0;
        }
    }

    /**
     * Synchronized so that concurrent callers share one InputFlags built from the current editor
     * info and LatinIME's fullscreen state. It requires a LatinIME instance when first used after
     * a reset.
     */
    public synchronized InputFlags settingsValues() {
        if (settingsValues == null) {
            settingsValues = new InputFlags(
                    InputEditorInfoHolder.getInstance().getCurrentEditorInfo(),
                    LatinIME.getInstance().isFullscreenMode());
        }
        return settingsValues;
    }

    public synchronized boolean isPreferenceShowSuggestions() {
        return settingsValues().showSuggestionsPreferred;
    }

    /**
     * setLongPressTimeout only changes this cache and does not store anything, so resetAll()
     * brings back the stored or default timeout.
     */
    public int getLongPressTimeout() {
        int timeout = longPressTimeout;
        if (timeout == -1) {
            timeout = prefs.getInt("pref_key_longpress_timeout", -1);
            // When invalid value (< 0) is stored, the default value is set.
            if (timeout < 0) {
                timeout = appContext.getResources().getInteger(R.integer.config_default_longpress_key_timeout);
            }
            longPressTimeout = timeout;
        }
        return timeout;
    }

    @Override
    public void prepare() {
        // Must run before any instance getter or start(), since they dereference appContext and
        // prefs. The default emoji style is computed here because getEmojiStyle in start() uses it
        // as its fallback.
        appContext = AppContext.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        getDefaultEmojiStyle();
        initFonts(appContext);
    }

    public void setKeypressVolume(final float pct) {
        // Stores the value, updates the cache, then resets the suggestion engine so the new volume
        // takes effect.
        PrefUtils.putFloat(appContext, "pref_keypress_sound_volume", pct);
        volume = pct;
        SuggestionEngine.getInstance().reset();
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setKeyboardOpen(final boolean open) {
        this.keyboardOpen = open;
    }

    /**
     * Sets {@link #legacyFlag}: true after a theme or font was applied, false once the keyboard
     * was refreshed for it.
     */
    public void setDefaultFlag(final boolean flag) {
        legacyFlag = flag;
    }

    /**
     * The sorted code points are built from resources on first use and kept across resetAll().
     */
    public boolean isSymbolPrecededBySpace(final int code) {
        if (symbolsPrecededBySpace == null) {
            symbolsPrecededBySpace = KeyboardUtils.toCodePoints(
                    appContext.getResources().getString(R.string.symbols_preceded_by_space));
            Arrays.sort(symbolsPrecededBySpace);
        }
        return Arrays.binarySearch(symbolsPrecededBySpace, code) >= 0;
    }

    /**
     * The first call caches ensureVoiceInputKey's result in numberKeyCache, and that call may
     * write preferences. It returns true only while a keyboard session is active, that cached
     * result is true, and the editor's input type is not special. A null editorInfo counts as
     * input type 0.
     */
    public boolean isSuggestionAllowed(final EditorInfo editorInfo) {
        boolean hasNumberKey = numberKeyCache > 0;
        if (numberKeyCache == -1) {
            hasNumberKey = KeyboardSettings.ensureVoiceInputKey(prefs, appContext.getResources());
            numberKeyCache = hasNumberKey ? 1 : 0;
        }
        boolean isInSession = KeyboardSession.getInstance().isSessionActive();
        if (isInSession && hasNumberKey) {
            int inputType = (editorInfo != null) ? editorInfo.inputType : 0;
            if (InputTypeUtils.isSpecialInputType(inputType)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean isLayoutTypeSymbol() {
        // True when emojiStyle is "Default", "0", "System" or "1"; a null emojiStyle gives false.
        return isDefaultSoundName(emojiStyle) || isSystemSoundName(emojiStyle);
    }

    /**
     * Warms the caches in a fixed order after prepare(). addDefaultEmojis runs here, so the recent
     * list is topped up at each start. The banner ad manager is initialized last, with the
     * application context.
     */
    @Override
    public void start() {
        getMessage();
        needShowEmojiStyleTip();
        getEmojiStyle();
        isLandSeparate();
        addDefaultEmojis(appContext);
        getSuggestedPunctuations();
        getSentenceSeparator();
        isAutoCapEnabled();
        hasSpacesInLanguage();
        getDoubleSpacePeriodTimeout();
        isVibrateOn();
        isSoundOn();
        isAnonymousMode();

        final BannerAdManager adManager = BannerAdManager.getInstance();
        adManager.initialize(appContext);
    }

    public void setEmojiStyle(final String style) {
        this.emojiStyle = style;
        // packageContext is cleared before the attempt, so a failed lookup leaves it null and
        // getContext() falls back to appContext.
        packageContext = null;
        PrefUtils.putString(appContext, "list_emoji_style1", style);
        // Any exception, for example when no package has the style's name, is swallowed; the style
        // is still cached and stored.
        try {
            packageContext = appContext.createPackageContext(style, Context.CONTEXT_IGNORE_SECURITY);
        } catch (final Exception ex) {
        }
    }

    public void setKeyboardSplit(boolean enabled) {
        this.keyboardSplit = enabled;
    }

    public boolean isSymbolFollowedBySpace(final int code) {
        if (symbolsFollowedBySpace == null) {
            symbolsFollowedBySpace = KeyboardUtils.toCodePoints(
                    appContext.getResources().getString(R.string.symbols_followed_by_space));
            Arrays.sort(symbolsFollowedBySpace);
        }
        return Arrays.binarySearch(symbolsFollowedBySpace, code) >= 0;
    }

    public synchronized boolean canShowSuggestions(final EditorInfo editorInfo) {
        // Delegates to the InputFlags snapshot, creating it first if needed.
        return settingsValues().allowsSuggestions(editorInfo);
    }

    /**
     * Clears the per-setting caches under the instance lock. anonymousMode, the code point tables,
     * wordSeparators, suggestedPunctuations, defaultEmojiStyle and packageContext keep their
     * values.
     */
    public synchronized void resetAll() {
        landSeparateCache = -1;
        blackAndWhiteCache = -1;
        emojiStyleTipCache = -1;
        emojiStyle = null;
        message = null;
        settingsValues = null;
        sentenceSeparatorCache = -1;
        spaceLanguageCache = -1;
        doubleSpacePeriodTimeoutCache = -1;
        vibrateCache = -1;
        numberKeyCache = -1;

        soundEnabled = -1;
        autoCapEnabled = -1;
        popupEnabled = -1;
        volume = -1;
        autoCorrectThreshold = -1;
        offensiveCache = -1;
        nextWordCache = -1;
        suggestionVisibilityCache = -1;
        autoCorrectCache = -1;
        doubleSpaceCache = -1;
        gestureInputCache = -1;
        gesturePreviewCache = -1;
        gestureSpaceCache = -1;
        longPressTimeout = -1;
        vibrationDuration = -1;
        slidingKeyPreview = -1;
    }

    public void setAutoCapEnabled(final boolean autoCapEnabled) {
        // Like the other setters, it updates the cache first and then stores with apply(), which
        // writes asynchronously, so a cached read never waits on disk.
        this.autoCapEnabled = autoCapEnabled ? 1 : 0;
        prefs.edit().putBoolean("auto_cap", autoCapEnabled).apply();
    }

    public boolean isWordConnector(final int code) {
        if (wordConnectors == null) {
            wordConnectors = KeyboardUtils.toCodePoints(
                    appContext.getResources().getString(R.string.symbols_word_connectors));
            Arrays.sort(wordConnectors);
        }
        return Arrays.binarySearch(wordConnectors, code) >= 0;
    }

    public void setBlockPotentiallyOffensive(final boolean enabled) {
        offensiveCache = enabled ? 1 : 0;
        prefs.edit().putBoolean("pref_key_block_potentially_offensive", enabled).apply();
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    public boolean isWordCharacter(int code) {
        // Character.isLetter takes the full int code point, so supplementary letters count as word
        // characters too.
        return Character.isLetter(code) || isWordConnector(code);
    }

    public void setNextWordPrediction(final boolean enabled) {
        nextWordCache = enabled ? 1 : 0;
        prefs.edit().putBoolean("next_word_prediction", enabled).apply();
    }

    public boolean isKeyboardSplit() {
        return keyboardSplit;
    }

    public boolean isWordSeparator(int code) {
        if (wordSeparators == null) {
            wordSeparators = appContext.getResources().getString(R.string.symbols_word_separators);
        }
        // The cast keeps only the low 16 bits of code, so 0x10041 is looked up as 0x0041.
        return wordSeparators.contains(String.valueOf((char) code));
    }

    /**
     * Built once from the suggested_punctuations resource and kept across resetAll().
     */
    public SuggestionInfo getSuggestedPunctuations() {
        if (suggestedPunctuations == null) {
            final String[] puncs = PunctuationParser.parsePunctuations(
                    appContext.getResources().getString(R.string.suggested_punctuations));
            suggestedPunctuations = buildSuggestedPunctuations(puncs);
        }
        return suggestedPunctuations;
    }

    public void setDoubleSpacePeriod(final boolean enabled) {
        doubleSpaceCache = enabled ? 1 : 0;
        prefs.edit().putBoolean("pref_key_use_double_space_period", enabled).apply();
    }

    public boolean isQwertyLayoutSeparate(final int keybordLayout) {
        // True only when the land-separate preference is on and the layout is the qwerty XML.
        return isLandSeparate() && keybordLayout == R.xml.kbd_qwerty;
    }

    public String getWordSeparators() {
        if (wordSeparators == null) {
            wordSeparators = appContext.getResources().getString(R.string.symbols_word_separators);
        }
        return wordSeparators;
    }

    public void setGestureInputEnabled(final boolean enabled) {
        this.gestureInputCache = enabled ? 1 : 0;
        prefs.edit().putBoolean("gesture_input", enabled).apply();
    }

    public boolean shouldShowSuggestionsFor(final int orientation) {
        int visibility = suggestionVisibilityCache;

        // When the stored string matches none of the ids, visibility stays -1 and nothing is
        // cached, so the method returns false and retries on the next call.
        if (visibility == -1) {
            final Resources res = appContext.getResources();
            final String asString = prefs.getString("show_suggestions_setting",
                    res.getString(R.string.prefs_suggestion_visibility_default_value));
            for (final int value : suggestionVisibilityValues) {
                if (asString.equals(res.getString(value))) {
                    visibility = value;
                    suggestionVisibilityCache = visibility;
                    break;
                }
            }
        }

        // && binds tighter than ||: "show" is true for every orientation, "show only portrait"
        // only for ORIENTATION_PORTRAIT, and any other value is false.
        return visibility == R.string.prefs_suggestion_visibility_show_value
                || visibility == R.string.prefs_suggestion_visibility_show_only_portrait_value
                && orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public int getSentenceSeparator() {
        // Read from resources once and kept until resetAll().
        int code = sentenceSeparatorCache;
        if (code == -1) {
            code = appContext.getResources().getInteger(R.integer.sentence_separator);
            sentenceSeparatorCache = code;
        }
        return code;
    }

    public void setGesturePreviewTrail(final boolean enabled) {
        gesturePreviewCache = enabled ? 1 : 0;
        prefs.edit().putBoolean("pref_gesture_preview_trail", enabled).apply();
    }

    public void setLongPressTimeout(final int timeout) {
        longPressTimeout = timeout;
    }

    public void setSlidingKeyInputPreview(final boolean slideKeyPreview) {
        this.slidingKeyPreview = slideKeyPreview ? 1 : 0;
        prefs.edit().putBoolean("pref_sliding_key_input_preview", slideKeyPreview).apply();
    }

    public boolean isAutoCapEnabled() {
        if (autoCapEnabled == -1) {
            // Defaults to true when never stored.
            autoCapEnabled = prefs.getBoolean("auto_cap", true) ? 1 : 0;
            return autoCapEnabled != 0;
        }
        return autoCapEnabled > 0;
    }

    public void setVibrateOn(final boolean vibrateOn) {
        this.vibrateCache = vibrateOn ? 1 : 0;
        prefs.edit().putBoolean("vibrate_on", vibrateOn).apply();
    }

    public boolean isBlockPotentiallyOffensive() {
        if (offensiveCache == -1) {
            // Defaults to the resource value when the user has never stored a choice.
            offensiveCache = prefs.getBoolean("pref_key_block_potentially_offensive",
                    appContext.getResources().getBoolean(R.bool.config_block_potentially_offensive)) ? 1 : 0;
            return offensiveCache != 0;
        } else {
            return offensiveCache > 0;
        }
    }

    public void setSoundOn(final boolean soundOn) {
        this.soundEnabled = soundOn ? 1 : 0;
        prefs.edit().putBoolean("sound_on", soundOn).apply();
        // The static setSoundEnabled then adjusts the key sound name or resets a previewable theme
        // to match.
        KeyboardSettings.setSoundEnabled(soundOn);
    }

    public boolean isNextWordPrediction() {
        if (nextWordCache == -1) {
            nextWordCache = prefs.getBoolean("next_word_prediction",
                    appContext.getResources().getBoolean(R.bool.config_default_next_word_prediction)) ? 1 : 0;
            return nextWordCache != 0;
        } else {
            return nextWordCache > 0;
        }
    }

    public void setAnonymousMode(final boolean enabled) {
        anonymousMode = enabled ? 1 : 0;
        PrefUtils.putBoolean(appContext, "pref_anonymous_mode", enabled);
    }

    public synchronized boolean isSuggestionEnabled() {
        if (autoCorrectCache == -1) {
            // True unless the stored threshold index equals the "off" index string or InputFlags
            // suppresses auto-correction. The exact Thai locale reads as index "0" here. The
            // result is cached until resetAll or resetSettingsCache.
            final boolean enabled = !getAutoCorrectionThresholdValue(prefs, appContext.getResources().getString(R.string.auto_correction_threshold_mode_index_modest))
                    .equals(appContext.getResources().getString(R.string.auto_correction_threshold_mode_index_off)) && !settingsValues().autoCorrectionSuppressed;
            autoCorrectCache = enabled ? 1 : 0;
            return autoCorrectCache != 0;
        } else {
            return autoCorrectCache > 0;
        }
    }

    public void resetSettingsCache() {
        autoCorrectCache = -1;
        autoCorrectThreshold = -1;
    }

    public void setPopupOn(final boolean popupOn) {
        this.popupEnabled = popupOn ? 1 : 0;
        prefs.edit().putBoolean("popup_on", popupOn).apply();
    }

    public void setNeedShowEmojiStyleTip(final boolean show) {
        this.emojiStyleTipCache = show ? 1 : 0;
        PrefUtils.putBoolean(AppContext.get(), "pref_need_show_emoji_style_tip", show);
    }

    public boolean isDoubleSpacePeriod() {
        if (doubleSpaceCache == -1) {
            doubleSpaceCache = prefs.getBoolean("pref_key_use_double_space_period", true) ? 1 : 0;
            return doubleSpaceCache != 0;
        } else {
            return doubleSpaceCache > 0;
        }
    }

    public void setLandSeparate(boolean isKeyboardLandSeparate) {
        landSeparateCache = isKeyboardLandSeparate ? 1 : 0;
        PrefUtils.putBoolean(appContext, "PREF_KEYBORD_LAND_SEPARATE", isKeyboardLandSeparate);
    }

    public boolean isGestureInputOn() {
        if (gestureInputCache == -1) {
            // The build config must allow gesture input as well; the preference alone cannot turn
            // it on.
            gestureInputCache = (isGestureInputEnabledByBuild(appContext.getResources())
                    && prefs.getBoolean("gesture_input", true)) ? 1 : 0;
            return gestureInputCache != 0;
        } else {
            return gestureInputCache > 0;
        }
    }

    public boolean isGesturePreviewTrail() {
        if (gesturePreviewCache == -1) {
            gesturePreviewCache = prefs.getBoolean("pref_gesture_preview_trail", true) ? 1 : 0;
            return gesturePreviewCache != 0;
        } else {
            return gesturePreviewCache > 0;
        }
    }

    public boolean isSlidingKeyInputPreview() {
        if (slidingKeyPreview == -1) {
            slidingKeyPreview = prefs.getBoolean("pref_sliding_key_input_preview", true) ? 1 : 0;
            return slidingKeyPreview != 0;
        } else {
            return slidingKeyPreview > 0;
        }
    }

    public boolean isGestureSpaceAware() {
        if (gestureSpaceCache == -1) {
            // Read through PrefUtils with a resource default, not through the prefs field.
            gestureSpaceCache = PrefUtils.getBoolean(appContext, "pref_gesture_space_aware",
                    appContext.getResources().getBoolean(R.bool.config_default_phrase_gesture_enabled)) ? 1 : 0;
            return gestureSpaceCache != 0;
        } else {
            return gestureSpaceCache > 0;
        }
    }

    public boolean hasSpacesInLanguage() {
        // These exact locales give false on every call, before the cache is checked, so a later
        // locale change takes effect at once.
        if (KeyboardUiUtil.isLocaleExact("th") || KeyboardUiUtil.isLocaleExact("lo_LA") || KeyboardUiUtil.isLocaleExact("km_KH")) {
            return false;
        }
        int cache = spaceLanguageCache;
        if (cache == -1) {
            cache = appContext.getResources().getBoolean(R.bool.current_language_has_spaces) ? 1 : 0;
            spaceLanguageCache = cache;
            return cache != 0;
        } else {
            return cache > 0;
        }
    }

    public long getDoubleSpacePeriodTimeout() {
        long doubleSpacePeriodTimeout = doubleSpacePeriodTimeoutCache;
        if (doubleSpacePeriodTimeout == -1) {
            doubleSpacePeriodTimeout = (long) appContext.getResources().getInteger(R.integer.config_double_space_period_timeout);
            doubleSpacePeriodTimeoutCache = doubleSpacePeriodTimeout;
        }
        return doubleSpacePeriodTimeout;
    }

    public boolean isVibrateOn() {
        if (vibrateCache == -1) {
            // If the suggestion engine is not ready at the first read, false is cached until
            // resetAll(), even when "vibrate_on" is true.
            vibrateCache = SuggestionEngine.getInstance().isReady() &&
                    prefs.getBoolean("vibrate_on", appContext.getResources().getBoolean(R.bool.config_default_vibration_enabled)) ? 1 : 0;
            return vibrateCache != 0;
        } else {
            return vibrateCache > 0;
        }
    }

    public boolean isSoundOn() {
        if (soundEnabled == -1) {
            soundEnabled = prefs.getBoolean("sound_on", appContext.getResources().getBoolean(R.bool.config_default_sound_enabled)) ? 1 : 0;
            return soundEnabled != 0;
        } else {
            return soundEnabled > 0;
        }
    }

    public boolean isAnonymousMode() {
        if (anonymousMode == -1) {
            anonymousMode = PrefUtils.getBoolean(appContext, "pref_anonymous_mode", false) ? 1 : 0;
            return anonymousMode != 0;
        } else {
            return anonymousMode > 0;
        }
    }

    public boolean isPopupOn() {
        if (popupEnabled == -1) {
            // Goes through isKeyPreviewPopupEnabled, so the stored "popup_on" value is ignored
            // while the option is hidden.
            popupEnabled = isKeyPreviewPopupEnabled(prefs, appContext.getResources()) ? 1 : 0;
            return popupEnabled != 0;
        } else {
            return popupEnabled > 0;
        }
    }

    public float getKeypressVolume() {
        float pct = volume;
        if (pct < 0.0f) {
            pct = PrefUtils.getFloat(appContext, "pref_keypress_sound_volume", -1.0f);
            // Written as !(pct >= 0) so that a NaN stored volume also falls back to the device
            // default.
            if (!(pct >= 0.0f)) {
                pct = KeyboardSettings.getKeypressVolumeDefault(appContext.getResources());
            }
            volume = pct;
        }
        return pct;
    }

    public boolean isUseContactsDict() {
        // Not cached; the preference is read on every call.
        return prefs.getBoolean("pref_key_use_contacts_dict", true);
    }
}
