package com.bralerix.stickerbar;

import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

/**
 * Whether the sticker bar is shown over the sticker board. Once the user closes it, it stays
 * hidden.
 */
public class StickerBarManager {

    private static final String PREF_CLOSED = "pref_sticker_bar_closed";

    private static StickerBarManager instance;

    public static synchronized StickerBarManager getInstance() {
        if (instance == null) {
            instance = new StickerBarManager();
        }
        return instance;
    }

    public boolean shouldShow() {
        return !PrefUtils.getBoolean(AppContext.getContext(), PREF_CLOSED, false);
    }

    void setClosed() {
        PrefUtils.putBoolean(AppContext.getContext(), PREF_CLOSED, true);
    }
}
