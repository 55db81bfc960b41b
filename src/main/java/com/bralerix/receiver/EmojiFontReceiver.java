/*
 * Handles the emoji-font-setting broadcast by switching the keyboard's emoji style to "System" and
 * forcing EmojiLoader to reload. Nothing happens when FeatureFlags.emojiDisabled is set or the
 * context has no resources.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.EmojiLoader;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

public class EmojiFontReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The feature flag is checked first, before the context is validated or AppContext is
        // initialised.
        if (FeatureFlags.emojiDisabled) {
            return;
        }
        if (context == null || context.getResources() == null) {
            return;
        }
        AppContext.init(context.getApplicationContext());
        String action = intent.getAction();
        if ("android.intent.qisi.action.EMOJI_FONT_SETTING".equals(action)) {
            // The style is changed before the reload, so reloadEmojis(true) runs with "System"
            // already set.
            KeyboardSettings settings =
                    (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
            settings.setEmojiStyle("System");
            EmojiLoader emojiLoader =
                    (EmojiLoader) ServiceManager.getService(ServiceType.SERVICE_EMOJI);
            emojiLoader.reloadEmojis(true);
        }
    }
}
