package com.drarino.appkit;

final class PlacementContentsFlattener extends b.f.b.i<b.j.e_2<? extends b.l<? extends Content, ? extends MatchEventData>>>
    implements b.f.a.b_2<KeywordPlacementMatch, b.j.e_2<? extends b.l<? extends Content, ? extends MatchEventData>>> {
  public static final PlacementContentsFlattener INSTANCE;

  @Override
  public final b.j.e_2<b.l<Content, MatchEventData>> a(KeywordPlacementMatch match) {
    // Expands one match into content and event-data pairs, in the order getContents returns them.
    return b.j.f.c(b.a.k.g(match.getContents()), new ContentPairMapper(match));
  }

  PlacementContentsFlattener() {
    super(1);
  }

  static {
    INSTANCE = new PlacementContentsFlattener();
  }
}
