/*
 * Wraps each matched placement in a KeywordPlacementMatch, together with the occurrence's keyword
 * string, the occurrence's start and the model event data. ContentsFinder creates one mapper per
 * call, and only after checking that the occurrence's keyword is not null.
 */
package com.drarino.appkit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PlacementMatchMapper extends Lambda<KeywordPlacementMatch>
    implements Function1<MatchedPlacement, KeywordPlacementMatch> {
  final KeywordOccurrence occurrence;
  final ModelEventData modelEventData;

  @Override
  public final KeywordPlacementMatch invoke(MatchedPlacement aPlacementForKeyword) {
    return new KeywordPlacementMatch(this.occurrence.getKeyword().getKeywordString(), aPlacementForKeyword, this.occurrence.getStart(), this.modelEventData);
  }

  PlacementMatchMapper(KeywordOccurrence occurrence, ModelEventData modelEventData) {
    super(1);
    this.occurrence = occurrence;
    this.modelEventData = modelEventData;
  }
}
