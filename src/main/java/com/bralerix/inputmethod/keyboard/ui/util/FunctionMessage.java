/*
 * A mutable message that pairs a FunctionEventType with an untyped payload; MessageArgs is one
 * such payload, holding a start point and an animated flag.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

public class FunctionMessage {

    public FunctionEventType type;
    /**
     * Receivers must cast payload according to type; nothing here ties an event type to a payload
     * class, and it may be null.
     */
    public Object payload;

    public FunctionMessage(FunctionEventType type,Object payload){
        this.type = type;
        this.payload = payload;
    }


    public static class MessageArgs {
        public boolean animated;
        public int startX;
        public int startY;

        public MessageArgs(int startX, int startY, boolean animated) {
            this.startX = startX;
            this.startY = startY;
            this.animated = animated;
        }
    }


    /**
     * Event kinds fall into blocks by prefix: FUNCTION_ animation and state changes, KEYBOARD_
     * actions and key-code steps, DICTIONARY_AVAILABLE, and FUN_ entries.
     */
    public enum FunctionEventType {

        FUNCTION_ANIM_KAPPI,
        FUNCTION_ANIM_OPTION,
        FUNCTION_ANIM_STICKER,
        FUNCTION_KAPPI_SHOW,
        FUNCTION_KAPPI_HIDE,

        FUNCTION_SWITCH_ENTRY,
        FUNCTION_MEME_STATE,
        FUNCTION_MAGIC_CHECK,

        FUNCTION_MAGIC_ICON_UPDATE,
        FUNCTION_MAGIC_ICON_LAYOUT_UPDATE,
        FUNCTION_HIDE_MORE_SUGGESTION,
        FUNCTION_SWITCH_STICKER,
        FUNCTION_CLEAN_NOTICE,

        KEYBOARD_REFRESH,
        KEYBOARD_RM_REPEAT_KEY,
        KEYBOARD_RM_LONG_PRESS,
        KEYBOARD_SHOW_MORE,
        KEYBOARD_SHOW_PANEL,
        KEYBOARD_HIDE_PANEL,
        KEYBOARD_MOVE_TASK,
        KEYBOARD_SWITCH_BG_NORMAL,
        KEYBOARD_SWITCH_TO_SYMBOL,
        KEYBOARD_BACK_FROM_SYMBOL,
        KEYBOARD_CODE_PRESS,
        KEYBOARD_CODE_INPUT,
        KEYBOARD_CODE_RELEASE,
        KEYBOARD_CODE_TEXT,
        KEYBOARD_CODE_FEEDBACK,

        DICTIONARY_AVAILABLE,

        FUN_BOTTOM_CHECK_SELECT,
        FUN_BOTTOM_CHECK_RD,
        FUN_REFRESH_AD,
        FUN_GIF_LOAD_UPDATE
    }
}
