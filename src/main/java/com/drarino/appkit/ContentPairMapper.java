package com.drarino.appkit;

final class ContentPairMapper extends b.f.b.i<b.l<? extends Content, ? extends MatchEventData>>
    implements b.f.a.b_2<Content, b.l<? extends Content, ? extends MatchEventData>> {

  @Override
  public final b.l<Content, MatchEventData> a(Content content) {
    // Every content of one placement gets that match's event data.
    return b.p.a(content, ContentPairMapper.this.match.getMatchEventData());
  }

  final KeywordPlacementMatch match;

  ContentPairMapper(KeywordPlacementMatch match) {
    super(1);

    this.match = match;
  }
}
