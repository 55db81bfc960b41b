package com.android.inputmethod.latin.common.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Classifies an editor's inputType and imeOptions.
 */
public final class InputTypeUtils {
    /** Action id used when the editor gives its own action label (EditorInfo.actionLabel). */
    private static final int IME_ACTION_CUSTOM_LABEL = EditorInfo.IME_MASK_ACTION + 1;

    /** Categories returned by getInputCategory. */
    private static final int CATEGORY_NONE = 0;
    private static final int CATEGORY_TEXT = 1;
    private static final int CATEGORY_URI = 2;
    private static final int CATEGORY_WEB_TEXT = 3;
    private static final int CATEGORY_EMAIL = 4;
    private static final int CATEGORY_PASSWORD = 5;
    private static final int CATEGORY_NUMBER = 6;

    private static final int TEXT_PASSWORD =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int TEXT_VISIBLE_PASSWORD =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    private static final int TEXT_WEB_PASSWORD =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    private static final int NUMBER_PASSWORD =
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

    private InputTypeUtils() {
    }

    private static int classAndVariation(final int inputType) {
        return inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
    }

    public static boolean isPasswordInputType(final int inputType) {
        final int maskedInputType = classAndVariation(inputType);
        return maskedInputType == TEXT_PASSWORD || maskedInputType == TEXT_VISIBLE_PASSWORD
                || maskedInputType == TEXT_WEB_PASSWORD || maskedInputType == NUMBER_PASSWORD;
    }

    public static boolean isEmailTextInputType(final int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    public static boolean isUriEditInputType(final int inputType) {
        return classAndVariation(inputType)
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    private static boolean isWebEditTextInputType(final int inputType) {
        return classAndVariation(inputType)
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
    }

    /**
     * Plain text fields: the text class with a variation that takes ordinary words (messages,
     * names, addresses, subjects, web text, filters).
     */
    public static boolean isNormalInputType(final int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        switch (inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_NORMAL:
            case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
            case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
            case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
            case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
            case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
            case InputType.TYPE_TEXT_VARIATION_FILTER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Fields that do not take words: passwords, email addresses, URIs, phonetic text and the
     * number, phone and date/time classes.
     */
    public static boolean isSpecialInputType(final int inputType) {
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE
                || inputClass == InputType.TYPE_CLASS_DATETIME) {
            return true;
        }
        if (inputClass != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        return isPasswordInputType(inputType) || isEmailTextInputType(inputType)
                || isUriEditInputType(inputType)
                || (inputType & InputType.TYPE_MASK_VARIATION)
                        == InputType.TYPE_TEXT_VARIATION_PHONETIC;
    }

    /**
     * One of the CATEGORY_ constants. Password comes first, so a web password is a password and
     * not web text.
     */
    public static int getInputCategory(final EditorInfo editorInfo) {
        if (editorInfo == null || editorInfo.inputType == InputType.TYPE_NULL) {
            return CATEGORY_NONE;
        }
        final int inputType = editorInfo.inputType;
        if (isPasswordInputType(inputType)) {
            return CATEGORY_PASSWORD;
        }
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass != InputType.TYPE_CLASS_TEXT) {
            return CATEGORY_NUMBER;
        }
        if (isUriEditInputType(inputType)) {
            return CATEGORY_URI;
        }
        if (isWebEditTextInputType(inputType)) {
            return CATEGORY_WEB_TEXT;
        }
        if (isEmailTextInputType(inputType)) {
            return CATEGORY_EMAIL;
        }
        return CATEGORY_TEXT;
    }

    /**
     * The editor's action: IME_ACTION_NONE when it asks for no enter action, IME_ACTION_CUSTOM_LABEL
     * when it gives an action label, otherwise the action bits of imeOptions.
     */
    public static int getImeAction(final EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return IME_ACTION_CUSTOM_LABEL;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }
}
