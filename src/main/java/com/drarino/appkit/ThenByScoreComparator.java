/*
 * Wraps a primary comparator and breaks its ties by descending score, with both elements cast to
 * EmPlasetTopic. For example, among topics of equal class, one scoring 0.9 precedes one scoring
 * 0.4.
 */
package com.drarino.appkit;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class ThenByScoreComparator<T> implements Comparator<T> {
    final Comparator comparator;

    public ThenByScoreComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public final int compare(T t, T t2) {
        int compare = this.comparator.compare(t, t2);
        return compare == 0 ? ComparisonsKt.compareValues(Double.valueOf(((EmPlasetTopic) t2).getScore()), Double.valueOf(((EmPlasetTopic) t).getScore())) : compare;
    }
}
