/*
 * Maps a start position to a KeywordOccurrence of the keyword given to the constructor.
 * KeywordOccurrencesMapper uses one instance per keyword.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OccurrenceFactory extends Lambda implements Function1 {
    final EmRecognizedKeyword keyword;

    OccurrenceFactory(EmRecognizedKeyword keyword) {
        super(1);
        this.keyword = keyword;
    }

    public final KeywordOccurrence createOccurrence(int startPosition) {
        return new KeywordOccurrence(this.keyword, startPosition);
    }

    @Override
    public Object invoke(Object startPosition) {
        // The argument must be a Number; anything else throws ClassCastException. Any numeric type
        // is truncated to an int.
        return createOccurrence(((Number) startPosition).intValue());
    }
}
