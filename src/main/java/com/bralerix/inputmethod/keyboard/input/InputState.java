package com.bralerix.inputmethod.keyboard.input;

/**
 * Represents the current input state.
 */
public enum InputState {
    /**
     * no special state.
     */
    NONE,
    DOUBLE,
    SWAP_PUNCTUATION,
    WEAK,
    /**
     * Set after an auto-commit or a gesture start. An automatic space is owed before the next
     * commit.
     */
    PHANTOM
}
