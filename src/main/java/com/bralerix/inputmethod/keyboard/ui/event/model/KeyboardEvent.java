package com.bralerix.inputmethod.keyboard.ui.event.model;

/**
 * Keyboard-wide EventBus message: an event type plus an optional untyped object. Receivers must
 * know which object class goes with each type and cast it themselves.
 */
public class KeyboardEvent {

    public final EventType type;
    /**
     * Same value as type, for receivers that read it under this name.
     */
    public final EventType eventType;
    public final Object data;
    /**
     * Same object as data, for receivers that read it under this name.
     */
    public final Object payload;
    /**
     * Extra flag, e.g. the new switch state of FUN_UPDATE_TOP_SWITCH_ICON.
     */
    public boolean value;

    public KeyboardEvent(EventType type) {
        this(type, null);
    }

    public KeyboardEvent(EventType type, Object data) {
        this.type = type;
        this.eventType = type;
        this.data = data;
        this.payload = data;
    }

    /**
     * Key input carried by the KEYBOARD_CODE_* events.
     */
    public static class EventPayload {
        public int code;
        public String text;
        public int x;
        public int y;
        public boolean withFeedback;
        public int repeatCount;
        public boolean keepRepeating;
        public boolean down;

        public EventPayload(int code, String text, int x, int y, boolean withFeedback) {
            this.code = code;
            this.text = text;
            this.x = x;
            this.y = y;
            this.withFeedback = withFeedback;
        }

        public EventPayload(int code, int repeatCount, boolean keepRepeating) {
            this.code = code;
            this.repeatCount = repeatCount;
            this.keepRepeating = keepRepeating;
        }
    }

    /**
     * Names are grouped by prefix. Receivers dispatch on these values.
     */
    public enum EventType {
        DICTIONARY_AVAILABLE,

        EXTRA_FB_POP_SHOW,
        FEATURE_WORLD_CUP_CHANGE,

        FUNCTION_ANIM_OPTION,
        FUNCTION_CLEAN_NOTICE,
        FUNCTION_CLOSE_DRARINO_SEARCH,
        FUNCTION_CLOSE_SEARCH,
        FUNCTION_DRARINO_SEARCH,
        FUNCTION_DRARINO_SEARCH_PREPARE,
        FUNCTION_HIDE_MORE_SUGGESTION,
        FUNCTION_REQUEST_WORDVIEW_LAYOUT,
        FUNCTION_SWITCH_ENTRY,
        FUNCTION_SWITCH_SEARCH,

        FUN_BOTTOM_CHECK_RD,
        FUN_BOTTOM_CHECK_SELECT,
        FUN_CHANGE_KEYBOARD_HEIGHT,
        FUN_EMOJI_VIEW_HIDE,
        FUN_EMOJI_VIEW_SHOW,
        FUN_GIF_LOAD_UPDATE,
        FUN_REFRESH_EMOJI_THEME_RECOMMEND,
        FUN_SEND_EMOJI_COMBO,
        FUN_TOP_SWITCH_STATE_UPDATE,
        FUN_UNREAD_STICKERS_COUNT_UPDATE,
        FUN_UPDATE_TOP_SWITCH_ICON,
        FUN_WORD_VIEW_SHOW,

        KEYBOARD_ACTIVED,
        KEYBOARD_CODE_FEEDBACK,
        KEYBOARD_CODE_INPUT,
        KEYBOARD_CODE_PRESS,
        KEYBOARD_CODE_RELEASE,
        KEYBOARD_CODE_TEXT,
        KEYBOARD_EXIT_THEME_TRY,
        KEYBOARD_FUNCTION_INPUT_PRESS,
        KEYBOARD_HIDE_PANEL,
        KEYBOARD_INPUT_PRESS,
        KEYBOARD_MOVE_TASK,
        KEYBOARD_REFRESH,
        KEYBOARD_RM_LONG_PRESS,
        KEYBOARD_RM_REPEAT_KEY,
        KEYBOARD_SHOW_HIDE_SEARCH,
        KEYBOARD_SHOW_MORE,
        KEYBOARD_SHOW_PANEL,
        KEYBOARD_WINDOW_CLOTHES_SHOW,
        KEYBOARD_WINDOW_HIDE,
        KEYBOARD_WINDOW_SHOW
    }
}
