/*
 * Records one input action: its kind, text or key code, touch coordinates, a label and flag bits,
 * timestamped at creation. The factory methods set the flag bits that the query methods test.
 * getOutputText turns the event into the text it inserts.
 */
package com.bralerix.inputmethod.keyboard.input;

import com.android.inputmethod.latin.common.text.KeyboardUtils;

public class InputEvent {
    public EventType type;
    public CharSequence text;
    /**
     * Bit 2 marks a modified key, bit 4 suppresses output, and bit 8 marks an event from the
     * keyboard.
     */
    public int flags;
    public int code;
    public int index;
    public int x;
    public int y;
    public String label;
    /**
     * Milliseconds from System.currentTimeMillis at construction.
     */
    public long timestamp;

    public InputEvent(EventType type, CharSequence text, String label, int flags, int code, int
            index, int x, int y) {
        this.type = type;
        this.text = text;
        this.flags = flags;
        this.code = code;
        this.index = index;
        this.x = x;
        this.y = y;
        this.label = label;
        this.timestamp = System.currentTimeMillis();
    }

    public static InputEvent createKeyPress(int code, int x, int y) {
        // Sets only the from-keyboard bit, with index 0.
        return new InputEvent(EventType.EVENT_KEYPRESS, null, null, 8, code, 0, x, y);
    }

    public static InputEvent createKeyPressWithLabel(int code, int index, String label, int x,
                                                     int y, boolean isModified) {
        // Sets only the modified bit, and only when isModified is true.
        return new InputEvent(EventType.EVENT_KEYPRESS, null, label, isModified ? 2 : 0, code,
                index, x, y);
    }

    public static InputEvent createSoftwareString(CharSequence text, int index) {
        // Key code -1 makes hasNoKeyCode true. Coordinates are -1.
        return new InputEvent(EventType.EVENT_SOFTWARE_GENERATED_STRING, text, null, 0, -1, index,
                -1, -1);
    }

    public boolean hasNoKeyCode() {
        return -1 == this.code;
    }

    public boolean isModified() {
        return (this.flags & 2) != 0;
    }

    public boolean hasSpecialFlag() {
        return (this.flags & 4) != 0;
    }

    public boolean isFromKeyboard() {
        return (this.flags & 8) != 0;
    }

    /**
     * The suppress bit wins over the type. Key presses convert their code to text, and gesture,
     * suggestion and software events return their stored text.
     */
    public CharSequence getOutputText() {
        if (hasSpecialFlag()) {
            return "";
        }
        switch (this.type) {
            case EVENT_KEYPRESS:
                return KeyboardUtils.toText(this.code);
            case EVENT_GESTURE:
            case EVENT_SUGGESTION_PICKED:
            case EVENT_SOFTWARE_GENERATED_STRING:
                return this.text;
            case EVENT_TOGGLE:
            case EVENT_NOT_HANDLED:
            case EVENT_MORE_KEY:
            case EVENT_CURSOR_MOVE:
                return "";
            default:
                return "";
        }
    }

    public enum EventType {
        EVENT_NOT_HANDLED,
        EVENT_KEYPRESS,
        EVENT_TOGGLE,
        EVENT_MORE_KEY,
        EVENT_GESTURE,
        EVENT_SUGGESTION_PICKED,
        EVENT_SOFTWARE_GENERATED_STRING,
        EVENT_CURSOR_MOVE
    }
}
