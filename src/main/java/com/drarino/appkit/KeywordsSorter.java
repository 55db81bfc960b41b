/*
 * Flattens recognized keywords into one occurrence per start position. It sorts them by end
 * position, latest first, and breaks ties with the longer keyword first.
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class KeywordsSorter {
    public final List<KeywordOccurrence> sort(Collection<EmRecognizedKeyword> keywords) {
        Intrinsics.checkParameterIsNotNull(keywords, "keywords");
        Sequence occurrences = SequencesKt.flatMap(CollectionsKt.asSequence(keywords), KeywordOccurrencesMapper.INSTANCE);
        // Later end position first
        final Comparator<KeywordOccurrence> lengthComparator = new Comparator<KeywordOccurrence>() {
            @Override
            public final int compare(KeywordOccurrence a, KeywordOccurrence b) {
                // End is start plus keyword length. For example, "cat" at position 4 ends at 7.
                Integer secondEnd = b.component2() + b.component1().getKeywordString().length();
                int firstEnd = a.component2() + a.component1().getKeywordString().length();
                // The arguments are passed in reverse order so that larger end positions sort
                // first.
                return ComparisonsKt.compareValues(secondEnd, firstEnd);
            }
        };
        // Then longer keyword first
        return SequencesKt.toList(SequencesKt.sortedWith(occurrences, new Comparator<KeywordOccurrence>() {
            @Override
            public final int compare(KeywordOccurrence a, KeywordOccurrence b) {
                // Example: "new york" at 0 and "york" at 4 both end at 8. The tie goes to length,
                // so "new york" comes first.
                int result = lengthComparator.compare(a, b);
                if (result == 0) {
                    int secondLength = b.component1().getKeywordString().length();
                    int firstLength = a.component1().getKeywordString().length();
                    // Occurrences with the same end and length keep the order they came in, since
                    // sorting is stable.
                    result = ComparisonsKt.compareValues(secondLength, firstLength);
                }

                return result;
            }
        }));
    }
}
