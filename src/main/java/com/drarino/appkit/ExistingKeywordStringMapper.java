/*
 * Supplies the keyword strings of the previous occurrences, which findCompletelyNewKeywords
 * subtracts; one shared INSTANCE with no state serves every call.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Maps an occurrence to its keyword string
final class ExistingKeywordStringMapper extends Lambda<String> implements Function1<KeywordOccurrence, String> {
  public static final ExistingKeywordStringMapper INSTANCE = new ExistingKeywordStringMapper();

  ExistingKeywordStringMapper() {
    // The 1 is the arity reported to the Lambda base.
    super(1);
  }

  @Override
  public final String invoke(KeywordOccurrence it) {
    return it.getKeyword().getKeywordString();
  }
}
