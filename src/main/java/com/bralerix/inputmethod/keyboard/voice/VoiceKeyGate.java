/*
 * Decides whether the keyboard shows a voice key by checking feature flags, a promotion state and
 * the current editor's options in a fixed priority order.
 */
package com.bralerix.inputmethod.keyboard.voice;

import com.android.inputmethod.latin.InputFlags;
import com.android.inputmethod.latin.LatinIME;
import com.drarino.flags.FeatureFlags;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.manager.MauiManager;

public class VoiceKeyGate {

    /**
     * Whether the voice key is enabled, based on feature flags, promotions and the current editor.
     */
    public static boolean isVoiceKeyEnabled() {
        // Order matters: the block flag beats everything, an active promotion beats the force
        // flag, and the force flag skips both the enabled flag and the editor checks. For example,
        // with force on and the editor asking for no microphone key, the result is still true.
        if (FeatureFlags.flagBlockVoice) {
            return false;
        }

        if (MauiManager.getInstance().isMauiReady() && MauiManager.getInstance().getPromotion() != null) {
            return false;
        }

        if (FeatureFlags.flagForceVoice) {
            return true;
        }

        if (!FeatureFlags.flagVoiceEnabled) {
            return false;
        }

        return isVoiceAvailable();
    }

    /**
     * Whether the settings and the current editor allow voice input.
     */
    private static boolean isVoiceAvailable() {
        return isServiceAllowed()
                && isMicrophoneNotBlocked();
    }

    private static boolean isServiceAllowed() {
        return ((KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING))
                .isSuggestionAllowed(LatinIME.getInstance().getCurrentInputEditorInfo());
    }

    private static boolean isMicrophoneNotBlocked() {
        // Either private IME option, the unprefixed "nm" or the package-prefixed
        // "noMicrophoneKey", disables voice for the current editor.
        boolean noMic = InputFlags.hasPrivateImeOption(null, "nm", LatinIME.getInstance().getCurrentInputEditorInfo());
        boolean noMicrophoneKey = InputFlags.hasPrivateImeOption("com.mittit.coolkeyboard.emoji", "noMicrophoneKey", LatinIME.getInstance().getCurrentInputEditorInfo());
        return !(noMicrophoneKey || noMic);
    }
}
