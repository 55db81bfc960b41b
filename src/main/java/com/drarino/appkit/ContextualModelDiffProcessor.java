/*
 * Compares the ordered keyword occurrences of a previous and a current model to find which part of
 * the current list is new, which index should be the main one, and which keyword strings did not
 * appear before at all. findNewKeywordOccurrences scans the common prefix and, on the first
 * mismatch, hands off to findFirstDifference, which trims the matching suffix and builds its
 * result through buildTailRange. findCompletelyNewKeywords works on keyword strings alone. Index
 * results pass through validIndexOrMinusOne, so they are either inside the current list or -1.
 */
package com.drarino.appkit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

import java.util.List;
import java.util.Set;

public final class ContextualModelDiffProcessor {

    // Returns the index when it points into the list, otherwise -1
    private final int validIndexOrMinusOne(Integer num, List<KeywordOccurrence> list) {
        if (num != null) {
            int value = num.intValue();
            if (value < 0 || value >= list.size()) {
                num = null;
            }
            if (num != null) {
                return num.intValue();
            }
        }
        return -1;
    }

    /**
     * Returns the list items from start to end inclusive, paired with start, or with -1 when start
     * lies outside the list; when end is start - 1 the sublist is empty.
     */
    private final Pair<List<KeywordOccurrence>, Integer> buildTailRange(int start, int end, List<KeywordOccurrence> list) {
        return TuplesKt.to(list.subList(start, end + 1), Integer.valueOf(validIndexOrMinusOne(Integer.valueOf(start), list)));
    }

    // Walks both lists backwards from their ends until the keywords differ
    private final Pair<List<KeywordOccurrence>, Integer> findFirstDifference(int start, List<KeywordOccurrence> oldList, List<KeywordOccurrence> newList) {
        // Example: old [a,b,c] and new [a,x,c] with start 1: c matches at 2, both indexes step to
        // 1, b and x differ, so the range is [x] at index 1. With new [a,x,c,d] the last items c
        // and d differ at once, and the range is [x,c,d].
        int oldIndex = oldList.size() - 1;
        int newIndex = newList.size() - 1;
        while (true) {
            KeywordOccurrence keywordOccurrence = oldList.get(oldIndex);
            String keywordString = keywordOccurrence.getKeyword().getKeywordString();
            KeywordOccurrence keywordOccurrence2 = newList.get(newIndex);
            if (!(!Intrinsics.areEqual((Object) keywordString, (Object) keywordOccurrence2.getKeyword().getKeywordString()))) {
                oldIndex--;
                newIndex--;
                // Stopping once below start keeps the range from beginning before the first mismatch
                // found by the caller.
                if (oldIndex < start || newIndex < start) {
                    break;
                }
            } else {
                return buildTailRange(start, newIndex, newList);
            }
        }
        return buildTailRange(start, newIndex, newList);
    }

    public final Set<String> findCompletelyNewKeywords(List<KeywordOccurrence> newNow, List<KeywordOccurrence> list2) {
        // Takes the keyword strings of newNow and removes every string found in list2, treating a
        // null list2 as empty; the set collapses duplicates. Example: new [x,c,d] against old
        // [a,b,c] gives {x, d}.
        return SequencesKt.toSet(SequencesKt.minus(SequencesKt.map(CollectionsKt.asSequence(newNow), KeywordStringMapper.INSTANCE), SequencesKt.map(CollectionsKt.asSequence(list2 == null ? CollectionsKt.<KeywordOccurrence>emptyList() : list2), ExistingKeywordStringMapper.INSTANCE)));
    }

    public final Pair<List<KeywordOccurrence>, Integer> findNewKeywordOccurrences(List<KeywordOccurrence> list, List<KeywordOccurrence> now, int previousMainIndex) {
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        // The loop records the last index where both lists agree, and any mismatch returns at once
        // through findFirstDifference.
        int commonSize = Math.min(list.size(), now.size());
        int lastMatchIndex = -1;
        for (int index = 0; index < commonSize; index++) {
            if (!Intrinsics.areEqual((Object) list.get(index).getKeyword().getKeywordString(), (Object) now.get(index).getKeyword().getKeywordString())) {
                return findFirstDifference(index, list, now);
            }
            lastMatchIndex = index;
        }
        if (lastMatchIndex < 0) {
            // Reached only when commonSize is 0, so one list is empty. The whole current list
            // counts as new, with main index 0, or -1 when now is empty.
            return TuplesKt.to(now, validIndexOrMinusOne(0, now));
        }
        // The new list is a shortened prefix of the old one
        if (lastMatchIndex == now.size() - 1 && lastMatchIndex < list.size() - 1) {
            return TuplesKt.to(CollectionsKt.<KeywordOccurrence>emptyList(), -1);
        }
        // The new list extends the old one
        if (lastMatchIndex == list.size() - 1 && lastMatchIndex < now.size() - 1) {
            // Example: old [a,b] and new [a,b,c] give start 2 and the pair ([c], 2).
            int start = lastMatchIndex + 1;
            return TuplesKt.to(CollectionsKt.drop(now, start), validIndexOrMinusOne(start, now));
        }
        // The keyword sequences are identical, so nothing is new, and the previous main index is
        // kept only if it still fits inside now.
        return TuplesKt.to(CollectionsKt.<KeywordOccurrence>emptyList(), validIndexOrMinusOne(previousMainIndex, now));
    }
}
