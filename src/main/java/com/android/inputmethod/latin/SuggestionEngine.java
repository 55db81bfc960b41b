package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.sound.KeySound;
import com.bralerix.sound.SoundEvent;

/**
 * Key press feedback: the key click sound and the vibration. Settings are read from
 * KeyboardSettings when a key is first pressed and again whenever a caller says they changed.
 */
public final class SuggestionEngine {

    private static final SuggestionEngine INSTANCE = new SuggestionEngine();

    private AudioManager audioManager;
    private Vibrator vibrator;
    private View keyboardView;
    /**
     * The chosen key sound, or null for the system click.
     */
    private KeySound keySound;
    private boolean settingsLoaded;
    private boolean ringerAllowsSound = true;
    private boolean soundOn;
    private float volume;
    private boolean vibrateOn;
    private int vibrationDuration;

    private SuggestionEngine() {
    }

    public static SuggestionEngine getInstance() {
        return INSTANCE;
    }

    /**
     * True when the device can vibrate.
     */
    public boolean isReady() {
        initServices();
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * The view that gives the default haptic feedback.
     */
    public void setKeyboardView(View keyboardView) {
        this.keyboardView = keyboardView;
    }

    /**
     * Gives the feedback for a key press: vibration, then sound.
     */
    public void handleKey(int code, Key key) {
        if (!settingsLoaded) {
            loadSettings();
        }
        vibrate();
        playSound(code);
    }

    /**
     * Sound plays only while the ringer is in normal mode.
     */
    public void onRingerModeChanged() {
        initServices();
        ringerAllowsSound = audioManager == null
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void setKeySound(KeySound keySound) {
        this.keySound = keySound;
    }

    public void setSoundListener(KeySound keySound) {
        this.keySound = keySound;
    }

    /**
     * Rereads the sound settings after a new key sound was set.
     */
    public void reloadKeySound() {
        loadSettings();
    }

    /**
     * Rereads all feedback settings, for example after the settings were reloaded.
     */
    public void reset() {
        loadSettings();
    }

    /**
     * The stored key sound name changed: "Sound Off" and the default names drop the chosen sound
     * in favour of the system click. The other settings are reread.
     */
    public void refreshSuggestions() {
        Context context = AppContext.getContext();
        if (context != null) {
            String name = KeyboardSettings.getKeySoundName(context, "Default");
            if (TextUtils.equals(name, "Sound Off") || KeyboardSettings.isDefaultSoundName(name)
                    || KeyboardSettings.isSystemSoundName(name)) {
                keySound = null;
            }
        }
        loadSettings();
    }

    /**
     * Stops a running vibration and rereads the settings, for example after sound was turned off.
     */
    public void clearSuggestions() {
        initServices();
        if (vibrator != null) {
            vibrator.cancel();
        }
        loadSettings();
    }

    /**
     * A new sound was applied (for example a theme's sound): rereads the settings and plays it
     * once.
     */
    public void post(SoundEvent event) {
        loadSettings();
        playSound(0);
    }

    private void initServices() {
        if (audioManager != null) {
            return;
        }
        Context context = AppContext.getContext();
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    private void loadSettings() {
        onRingerModeChanged();
        KeyboardSettings settings = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        if (settings == null) {
            return;
        }
        soundOn = settings.isSoundOn();
        volume = settings.getKeypressVolume();
        vibrateOn = settings.isVibrateOn();
        vibrationDuration = settings.getVibrationDuration();
        settingsLoaded = true;
    }

    private void vibrate() {
        if (!vibrateOn) {
            return;
        }
        if (vibrationDuration < 0) {
            // No duration set: the view's standard key tap.
            if (keyboardView != null) {
                keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else if (vibrator != null) {
            vibrator.vibrate(vibrationDuration);
        }
    }

    private void playSound(int code) {
        if (!soundOn || !ringerAllowsSound) {
            return;
        }
        if (keySound != null) {
            keySound.play(code, volume);
            return;
        }
        // A volume of 0 or less means the system's default key click volume.
        KeySound.playSystemClick(audioManager, code, volume > 0 ? volume : -1.0f);
    }
}
