/*
 * Compares items, cast to KeywordPlacementMatch, by the score in their match event data.
 */
package com.drarino.appkit;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class MatchScoreComparator<T> implements Comparator<T> {
  // Higher scores come first.
  @Override
  public final int compare(T first, T second) {
    // The arguments are swapped: with first at 0.9 and second at 0.5, compareValues(0.5, 0.9) is
    // negative.
    return ComparisonsKt.compareValues(((KeywordPlacementMatch) second).getMatchEventData().getScore(), ((KeywordPlacementMatch) first).getMatchEventData().getScore());
  }
}
