/*
 * Expands one placement match into a lazy sequence of its contents, each paired with the match's
 * event data through a new ContentPairMapper. ContentsFinder flattens these sequences after
 * sorting, so contents follow the score order of their matches, and their own order within each
 * match.
 */
package com.drarino.appkit;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

final class PlacementContentsFlattener extends Lambda<Sequence<? extends Pair<? extends Content, ? extends MatchEventData>>>
    implements Function1<KeywordPlacementMatch, Sequence<? extends Pair<? extends Content, ? extends MatchEventData>>> {
  public static final PlacementContentsFlattener INSTANCE;

  @Override
  public final Sequence<? extends Pair<? extends Content, ? extends MatchEventData>> invoke(KeywordPlacementMatch match) {
    return SequencesKt.map(CollectionsKt.asSequence(match.getContents()), new ContentPairMapper(match));
  }

  PlacementContentsFlattener() {
    super(1);
  }

  static {
    INSTANCE = new PlacementContentsFlattener();
  }
}
