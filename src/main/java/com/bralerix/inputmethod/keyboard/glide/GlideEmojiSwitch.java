/*
 * Lazily created singleton caching the remote-config switch "emoji_load_by_glide", true only when
 * its value is "1" (default "0"). The value is read once at creation and again only when refresh
 * is called.
 */
package com.bralerix.inputmethod.keyboard.glide;

import com.kikatech.config.RemoteConfig;

public class GlideEmojiSwitch {

    private static class InstanceHolder {
        public static GlideEmojiSwitch instance = new GlideEmojiSwitch();
    }

    private final String glideKey = "emoji_load_by_glide";
    private boolean enabled;

    private GlideEmojiSwitch() {
        enabled = "1".equals(RemoteConfig.getInstance().getString(glideKey, "0"));
    }

    public static GlideEmojiSwitch getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void refresh() {
        enabled = "1".equals(RemoteConfig.getInstance().getString(glideKey, "0"));
    }

}
