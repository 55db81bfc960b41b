package com.bralerix.inputmethod.keyboard.sticker;

import com.bralerix.widget.viewpagerindicator.IndicatorItem;

/**
 * The data the sticker panel passes around: what a sticker list shows ({@link StickerInfo}) and
 * one tab of the sticker group strip ({@link StickerGroup}).
 */
public class StickerView {

    /**
     * One sticker list: the keyword or group name it shows, its source type (5 is a sticker pack
     * installed as an app, whose drawables are looked up in packageName; other local types are
     * files in category) and its display mode.
     */
    public static class StickerInfo {
        public String name;
        public int type;
        public int mode;
        public String packageName;
        /**
         * For stickers stored as files, the folder that holds them.
         */
        public String category;
        /**
         * What opened the list, for example the SupportAppItem of a supported app.
         */
        public Object extra;
    }

    /**
     * One tab of the group strip. Text groups show their name; the others show icon, which for
     * type 2 with format 5 is a drawable name inside packageName and otherwise an image address.
     */
    public static class StickerGroup extends IndicatorItem {
        public String name;
        public String icon;
        public String packageName;
        public int type;
        public int format;
        public boolean isText;
    }
}
