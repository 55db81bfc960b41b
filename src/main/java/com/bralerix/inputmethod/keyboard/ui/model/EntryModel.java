package com.bralerix.inputmethod.keyboard.ui.model;

/**
 * One entry (button) of the function strip: its type, side, red dot and how its icon is drawn.
 * Built with EntryBuilder.
 */
public class EntryModel {

    public enum EntryType {
        ENTRY_AD,
        ENTRY_CLOSE_SUGGESTION,
        ENTRY_CUSTOM_THEME,
        ENTRY_DRARINO,
        ENTRY_DRARINO_SUGGESTION,
        ENTRY_FB,
        ENTRY_FLASH_POP,
        ENTRY_HIDE,
        ENTRY_LOGO,
        ENTRY_MORE_OPTION,
        ENTRY_SEARCH,
        ENTRY_STICKER,
        ENTRY_SUGGEST_WORD_FLASH_POP,
        ENTRY_THEME_SHORTCUT,
        ENTRY_VIP,
        ENTRY_VOICE,
        ENTRY_VOICE_SUGGESTION,
        ENTRY_WORD_FB
    }

    public enum EntryPos {
        POS_LEFT,
        POS_CENTER,
        POS_RIGHT
    }

    private final EntryType type;
    private EntryPos pos;
    private boolean mRedDot;
    private boolean supportTheme;
    private String themeImageName;
    private String themeBackground;
    private int themeImageId;
    private int customViewId;

    private EntryModel(EntryBuilder builder) {
        type = builder.type;
        pos = builder.pos;
        mRedDot = builder.redDot;
        supportTheme = builder.supportTheme;
        themeImageName = builder.themeImageName;
        themeBackground = builder.themeBackground;
        themeImageId = builder.themeImageId;
        customViewId = builder.customViewId;
    }

    public EntryType entryType() {
        return type;
    }

    /**
     * The side of the strip the entry sits on, or null when the builder set none.
     */
    public EntryPos getPos() {
        return pos;
    }

    public boolean isRedDot() {
        return mRedDot;
    }

    public void setmRedDot(boolean redDot) {
        mRedDot = redDot;
    }

    /**
     * Whether the icon and background come from the keyboard theme (by name) rather than only from
     * getThemeImageId.
     */
    public boolean isSupportTheme() {
        return supportTheme;
    }

    /**
     * Theme drawable name of the icon, or null.
     */
    public String getThemeImageName() {
        return themeImageName;
    }

    /**
     * Theme drawable name of the background, or null.
     */
    public String getThemeBackground() {
        return themeBackground;
    }

    /**
     * Icon resource, also the fallback when the theme has no image of getThemeImageName.
     */
    public int getThemeImageId() {
        return themeImageId;
    }

    /**
     * Layout inflated over the button, or 0 for none.
     */
    public int getCustomViewId() {
        return customViewId;
    }

    public static class EntryBuilder {
        private final EntryType type;
        private EntryPos pos;
        private boolean redDot;
        private boolean supportTheme = true;
        private String themeImageName;
        private String themeBackground;
        private int themeImageId;
        private int customViewId;

        public EntryBuilder(EntryType type) {
            this.type = type;
        }

        public EntryBuilder setPos(EntryPos pos) {
            this.pos = pos;
            return this;
        }

        public EntryBuilder setRedDot(boolean redDot) {
            this.redDot = redDot;
            return this;
        }

        public EntryBuilder setSupportTheme(boolean supportTheme) {
            this.supportTheme = supportTheme;
            return this;
        }

        public EntryBuilder setThemeImageName(String themeImageName) {
            this.themeImageName = themeImageName;
            return this;
        }

        public EntryBuilder setThemeBackground(String themeBackground) {
            this.themeBackground = themeBackground;
            return this;
        }

        public EntryBuilder setThemeImageId(int themeImageId) {
            this.themeImageId = themeImageId;
            return this;
        }

        public EntryBuilder setCustomViewId(int customViewId) {
            this.customViewId = customViewId;
            return this;
        }

        public EntryModel builder() {
            return new EntryModel(this);
        }
    }
}
