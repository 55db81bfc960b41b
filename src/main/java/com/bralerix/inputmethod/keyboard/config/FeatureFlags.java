/*
 * Answers two remote-config feature switches, the sticker ad and the new GIF height, each on only
 * when its stored string is exactly "1", with "0" as the default.
 */
package com.bralerix.inputmethod.keyboard.config;

import com.kikatech.config.RemoteConfig;

public class FeatureFlags {

    public final static class StickerAndGifFlags {

        /**
         * Null means not read yet; once set, the cached value hides any later remote-config change
         * for the rest of the process.
         */
        private static Boolean stickerAdCache;
        private static Boolean gifNewHeightCache;

        public static boolean isStickerAdEnabled() {
            if (stickerAdCache == null) {
                stickerAdCache = "1".equals(RemoteConfig.getInstance().getString("fun_top_sticker_ad", "0"));
            }
            return stickerAdCache;
        }

        public static boolean isGifNewHeightEnabled() {
            if (gifNewHeightCache == null) {
                gifNewHeightCache = RemoteConfig.getInstance().getString("fun_top_gif_new_height", "0").equals("1");
            }
            return gifNewHeightCache;
        }

    }

}
