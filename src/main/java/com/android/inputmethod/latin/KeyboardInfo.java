package com.android.inputmethod.latin;

/**
 * What an engine is told about the word that was committed last, when it builds a dictionary
 * group (see WordEngine.getDictionaryGroup).
 */
public interface KeyboardInfo {
}
