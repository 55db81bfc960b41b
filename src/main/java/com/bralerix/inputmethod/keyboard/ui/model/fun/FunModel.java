package com.bralerix.inputmethod.keyboard.ui.model.fun;

import com.bralerix.pushmsg.PushMessageUtils;

/**
 * One tab of the fun panel's bottom bar: its type, its icon and the red dot it listens to. Tabs
 * with content (emojis, stickers, GIFs) are FunContentModel subclasses; FunModelBuilder picks the
 * class.
 */
public class FunModel {

    public enum FunType {
        FUN_TYPE_ALPHA,
        FUN_TYPE_EMOJI,
        FUN_TYPE_STICKER,
        FUN_TYPE_GIF,
        FUN_TYPE_EMOTICON,
        FUN_TYPE_DELETE
    }

    FunType funType;
    String iconThemeAttr;
    int darkIconResId;
    int lightIconResId;
    PushMessageUtils.PushMessage redDotsType;

    FunModel() {
    }

    public FunType getFunType() {
        return funType;
    }

    /**
     * Theme drawable name of the icon, or null when the icon comes from the resource ids.
     */
    public String getIconThemeAttr() {
        return iconThemeAttr;
    }

    public int getDarkIconResId() {
        return darkIconResId;
    }

    public int getLightIconResId() {
        return lightIconResId;
    }

    /**
     * The push message whose red dot this tab shows, or null for no dot.
     */
    public PushMessageUtils.PushMessage getRedDotsType() {
        return redDotsType;
    }

    public static class FunModelBuilder {
        private final FunType funType;
        private String iconThemeAttr;
        private int darkIconResId;
        private int lightIconResId;
        private PushMessageUtils.PushMessage redDotsType;

        public FunModelBuilder(FunType funType) {
            this.funType = funType;
        }

        public FunModelBuilder setIconThemeAttr(String iconThemeAttr) {
            this.iconThemeAttr = iconThemeAttr;
            return this;
        }

        public FunModelBuilder setIconDarkResId(int darkIconResId) {
            this.darkIconResId = darkIconResId;
            return this;
        }

        public FunModelBuilder setIconLightResId(int lightIconResId) {
            this.lightIconResId = lightIconResId;
            return this;
        }

        public FunModelBuilder setRedDot(PushMessageUtils.PushMessage redDotsType) {
            this.redDotsType = redDotsType;
            return this;
        }

        /**
         * Emoji, sticker and GIF tabs get their content model; every other type a plain FunModel.
         */
        public FunModel build() {
            FunModel model;
            switch (funType) {
                case FUN_TYPE_EMOJI:
                    model = new EmojiModel();
                    break;
                case FUN_TYPE_STICKER:
                    model = new StickerModel();
                    break;
                case FUN_TYPE_GIF:
                    model = new GifModel();
                    break;
                default:
                    model = new FunModel();
                    break;
            }
            model.funType = funType;
            model.iconThemeAttr = iconThemeAttr;
            model.darkIconResId = darkIconResId;
            model.lightIconResId = lightIconResId;
            model.redDotsType = redDotsType;
            return model;
        }
    }
}
