package com.android.inputmethod.latin;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

/**
 * What the current editor's input type allows: suggestions, auto-correction, automatic spaces.
 */
public class InputFlags {

    /**
     * The editor accepts suggestions: it is not a password, e-mail, URI or filter field and did
     * not ask for no suggestions or for its own completions.
     */
    public final boolean gestureInputAllowed;
    /**
     * A text field that did not set {@link InputType#TYPE_TEXT_FLAG_NO_SUGGESTIONS}.
     */
    public final boolean showSuggestionsPreferred;
    /**
     * The editor asks for no auto-correction: a web field without the auto-correct flag, a
     * no-suggestions field, or a single-line field without the auto-correct flag.
     */
    public final boolean autoCorrectionSuppressed;
    /**
     * Spaces may be inserted automatically: a text field that is not a password, e-mail or URI
     * field.
     */
    public final boolean splitLayoutEnabled;
    private final int inputType;

    /**
     * @param editorInfo the editor, or null when there is none (then nothing is allowed)
     * @param isFullscreenMode whether the IME runs fullscreen; none of the flags depends on it
     */
    public InputFlags(EditorInfo editorInfo, boolean isFullscreenMode) {
        inputType = editorInfo != null ? editorInfo.inputType : InputType.TYPE_NULL;
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        boolean isText = inputClass == InputType.TYPE_CLASS_TEXT;
        boolean noSuggestions = (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
        boolean multiLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        boolean autoCorrect = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0;

        gestureInputAllowed = allowsSuggestions(inputType);
        showSuggestionsPreferred = isText && !noSuggestions;
        autoCorrectionSuppressed = (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT && !autoCorrect)
                || noSuggestions || (!autoCorrect && !multiLine);
        splitLayoutEnabled = isText && !isPassword(inputType) && !isEmailOrUri(variation);
    }

    /**
     * True when the given editor accepts suggestions (see {@link #gestureInputAllowed}).
     */
    public boolean allowsSuggestions(EditorInfo editorInfo) {
        return editorInfo != null && allowsSuggestions(editorInfo.inputType);
    }

    /**
     * True for an editor with input type TYPE_NULL: it takes key events, not text edits, so a
     * delete has to be sent as a key press.
     */
    public boolean isAutoSpaceOn() {
        return inputType == InputType.TYPE_NULL;
    }

    /**
     * True when the editor's private IME options list {@code packageName + "." + option} (or
     * just {@code option} when packageName is null).
     */
    public static boolean hasPrivateImeOption(String packageName, String option, EditorInfo editorInfo) {
        if (editorInfo == null || TextUtils.isEmpty(editorInfo.privateImeOptions)) {
            return false;
        }
        String key = packageName != null ? packageName + "." + option : option;
        for (String item : editorInfo.privateImeOptions.split(",")) {
            if (key.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean allowsSuggestions(int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return !isPassword(inputType) && !isEmailOrUri(variation)
                && variation != InputType.TYPE_TEXT_VARIATION_FILTER
                && (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0
                && (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) == 0;
    }

    private static boolean isPassword(int inputType) {
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        if (inputClass == InputType.TYPE_CLASS_NUMBER) {
            return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        return inputClass == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    private static boolean isEmailOrUri(int variation) {
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI;
    }
}
