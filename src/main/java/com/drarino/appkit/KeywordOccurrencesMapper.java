/*
 * Expands a recognized keyword into a lazy sequence with one KeywordOccurrence for each start
 * position. KeywordsSorter passes the shared INSTANCE to flatMap.
 */
package com.drarino.appkit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

final class KeywordOccurrencesMapper extends Lambda<Sequence<? extends KeywordOccurrence>>
        implements Function1<EmRecognizedKeyword, Sequence<? extends KeywordOccurrence>> {
    public static final KeywordOccurrencesMapper INSTANCE = new KeywordOccurrencesMapper();

    KeywordOccurrencesMapper() {
        super(1);
    }

    @Override
    public final Sequence<KeywordOccurrence> invoke(EmRecognizedKeyword keyword) {
        Intrinsics.checkParameterIsNotNull(keyword, "keyword");
        // Nothing is built until the sequence is iterated. For example, start positions [3, 10]
        // give two occurrences of the same keyword.
        return SequencesKt.map(CollectionsKt.asSequence(keyword.getStartPositions()), new OccurrenceFactory(keyword));
    }
}
