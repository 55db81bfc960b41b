package com.bralerix.font;

/**
 * Callbacks of FontManager.
 */
public class FontCallbacks {

    /**
     * Told when FontManager has read its font list again.
     */
    public interface Callback {
        void onReloaded(boolean available);
    }
}
