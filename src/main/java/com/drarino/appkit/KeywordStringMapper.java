/*
 * Supplies the keyword strings of the current occurrences for findCompletelyNewKeywords; the
 * shared INSTANCE holds no state.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Maps an occurrence to its keyword string
final class KeywordStringMapper extends Lambda<String> implements Function1<KeywordOccurrence, String> {
  public static final KeywordStringMapper INSTANCE = new KeywordStringMapper();

  KeywordStringMapper() {
    super(1);
  }

  @Override
  public final String invoke(KeywordOccurrence it) {
    return it.getKeyword().getKeywordString();
  }
}
