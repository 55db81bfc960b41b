package com.drarino.appkit;

/**
 * Wraps a placement with the occurrence's keyword string, its start and the event data; the
 * keyword must be non-null.
 */
final class PlacementMatchMapper extends b.f.b.i<KeywordPlacementMatch>
    implements b.f.a.b_2<MatchedPlacement, KeywordPlacementMatch> {
  final KeywordOccurrence occurrence;
  final ModelEventData modelEventData;

  @Override
  public final KeywordPlacementMatch a(MatchedPlacement aPlacementForKeyword) {
    return new KeywordPlacementMatch(this.occurrence.getKeyword().getKeywordString(), aPlacementForKeyword, this.occurrence.getStart(), this.modelEventData);
  }

  PlacementMatchMapper(KeywordOccurrence occurrence, ModelEventData modelEventData) {
    super(1);
    this.occurrence = occurrence;
    this.modelEventData = modelEventData;
  }
}
