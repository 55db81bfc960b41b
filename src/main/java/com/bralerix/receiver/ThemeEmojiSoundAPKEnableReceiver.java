/*
 * Applies one theme, emoji or sound pack named in the broadcast extras, trying in order a valid
 * theme package, then an installed emoji pack, and otherwise the sound pack. The "show_toast"
 * extra, stored in the static showToast, selects the mode: without it the chosen item is applied
 * silently, and with it only a confirmation toast is shown. The static themeEnabled carries the
 * result of the last silent theme apply over to a later toast-mode broadcast, so a theme toast
 * appears only if that apply succeeded.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeChecker;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.EmojiPackageManager;
import com.bralerix.modularization.Sound;
import com.bralerix.sound.SoundPackListener;
import com.bralerix.sound.manager.SoundManager;

public class ThemeEmojiSoundAPKEnableReceiver extends BroadcastReceiver {

    /**
     * Set from every broadcast before dispatch; true means show a confirmation instead of
     * applying.
     */
    private static boolean showToast;
    /**
     * Whether the last apply-mode theme broadcast succeeded; reset to false at the start of each
     * such attempt.
     */
    private static boolean themeEnabled;

    /**
     * Apply mode loads the package's themes through ThemeManager, applies the second element of
     * the returned pair and sets themeEnabled. A missing package is printed and leaves
     * themeEnabled false.
     */
    public void enableTheme(Context context, String themeName, String themePackName) {
        String defaultThemeName = "Theme";

        if (!showToast) {
            themeEnabled = false;
            try {
                Context packageContext = context.createPackageContext(
                        themePackName,
                        Context.CONTEXT_IGNORE_SECURITY);

                if (packageContext != null) {
                    // pair.second is cast to BaseKeyboardTheme; a null pair or a null second
                    // element leaves the current theme unchanged.
                    Pair pair = ThemeManager.getInstance().loadInstalledThemes(packageContext);
                    if (pair != null && pair.second != null) {
                        ThemeManager.getInstance().applyTheme((BaseKeyboardTheme) pair.second, false);
                        themeEnabled = true;
                        if (showToast) {
                            showEnabledToast(context, themeName, defaultThemeName);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // In toast mode nothing is loaded, and whether a toast appears depends on the previous
            // apply-mode result.
            if (themeEnabled) {
                showEnabledToast(context, themeName, defaultThemeName);
            }
        }
    }

    /**
     * Apply mode sets the sound only when sound packs are supported and soundPackName is a sound
     * package. It stores the key sound name, turns sound on and, if the suggestion engine is
     * ready, installs a SoundPackListener for the pack. Toast mode shows the toast without
     * checking whether the sound was applied.
     */
    public void enableSound(
            Context context, String soundName, String soundPackName,
            KeyboardSettings settings) {
        String defaultSoundName = "Sound";
        if (!showToast) {
            if (Sound.isSupport() && SoundManager.isSoundPackage(soundPackName)) {
                KeyboardSettings.setKeySoundName(context, soundPackName);
                settings.setSoundOn(true);
                // When the engine is not ready, only the stored settings change.
                if (com.android.inputmethod.latin.SuggestionEngine.getInstance().isReady()) {
                    SoundPackListener listener = new SoundPackListener(soundPackName);
                    com.android.inputmethod.latin.SuggestionEngine.getInstance().setKeySound(listener);
                }
            }
        } else {
            showEnabledToast(context, soundName, defaultSoundName);
        }
    }

    /**
     * Builds "<name> <enabled text>" from the localized R.string.enabled. An empty or null name
     * falls back to the default, so an unnamed theme shows "Theme" followed by that text.
     */
    public void showEnabledToast(Context context, String modeName, String defaultName) {
        String result;
        String enabledText = context.getString(R.string.enabled);
        if (TextUtils.isEmpty(modeName)) {
            result = defaultName + " " + enabledText;
        } else {
            result = modeName + " " + enabledText;
        }
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * enable emoji
     * @param context               context
     * @param emojiName             emoji name
     * @param emojiPackName       emoji pack apk package name
     * @param settings KeyboardSettings
     */
    public void enableEmoji(Context context, String emojiName, String emojiPackName,
                            KeyboardSettings settings) {
        // Apply mode stores the pack as the emoji style, and emojis are reloaded only if the
        // loader has already loaded; otherwise only the setting changes.
        String defaultEmojiName = "Emoji";
        if (!showToast) {
            settings.setEmojiStyle(emojiPackName);
            EmojiLoader mEmojiLoader =
                    (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            if (mEmojiLoader.isLoaded()) {
                mEmojiLoader.reloadEmojis(true);
            }
        } else {
            showEnabledToast(context, emojiName, defaultEmojiName);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every input comes from the intent extras, so a null intent ends the broadcast here.
        if (context == null || context.getResources() == null || intent == null) {
            return;
        }
        AppContext.init(context.getApplicationContext());

        String themeName = intent.getStringExtra("themename");
        String themePackName = intent.getStringExtra("themepackname");
        String emojiName = intent.getStringExtra("emojiname");
        String emojiPackName = intent.getStringExtra("emojipackname");
        String soundName = intent.getStringExtra("soundname");
        String soundPackName = intent.getStringExtra("soundpackname");
        // Stored in a static before dispatch, so the enable methods read this broadcast's mode.
        showToast = intent.getBooleanExtra("show_toast", false);

        KeyboardSettings settings =
                (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);

        // The theme branch wins whenever the flag is on and themePackName is valid, even if emoji
        // or sound extras are also present; the sound branch handles every other case.
        if (FeatureFlags.apkThemeEnabled && ThemeChecker.isValidTheme(themePackName)) {
            enableTheme(context, themeName, themePackName);
        } else if (!FeatureFlags.emojiDisabled && emojiPackName != null
                && EmojiPackageManager.isPackageInstalled(emojiPackName)) {
            enableEmoji(context, emojiName, emojiPackName, settings);
        } else {
            enableSound(context, soundName, soundPackName, settings);
        }
    }
}
