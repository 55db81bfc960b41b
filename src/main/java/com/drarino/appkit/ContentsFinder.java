/*
 * Turns a recognized keyword occurrence into the ordered list of contents to show for it, built
 * from its placements. A null occurrence, keyword or placement collection gives an empty list.
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

public final class ContentsFinder {
  public final List<EmContent> getContents(KeywordOccurrence occurrence, ModelEventData modelEventData) {
    if (occurrence != null) {
      EmRecognizedKeyword keyword = occurrence.getKeyword();
      if (keyword != null) {
        Collection<MatchedPlacement> placements = keyword.getPlacements();
        // Example: placement A with score 0.9 and contents c1, c2, and placement B with score 0.5
        // and contents c2, c3, give c1, c2, c3 at indexes 0, 1, 2. c2 keeps A's event data,
        // because the first pair with each id is the one kept.
        if (placements != null) {
          // Placement matches by descending score, expanded to their contents,
          // one per content id, each built with its position.
          return SequencesKt.toList(SequencesKt.mapIndexed(SequencesKt.distinctBy(SequencesKt.flatMap(SequencesKt.sortedWith(SequencesKt.map(CollectionsKt.asSequence(placements),
              new PlacementMatchMapper(occurrence, modelEventData)),
              new MatchScoreComparator()), PlacementContentsFlattener.INSTANCE),
              ContentIdSelector.INSTANCE), IndexedContentBuilder.INSTANCE));
        }
      }
    }
    return CollectionsKt.emptyList();
  }
}
