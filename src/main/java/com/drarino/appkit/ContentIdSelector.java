package com.drarino.appkit;

final class ContentIdSelector extends b.f.b.i implements b.f.a.b_2 {
  public static final ContentIdSelector INSTANCE;

  @Override
  public Object a(Object o) {
    return contentIdOf((b.l) o);
  }

  /**
   * Content id of a pair, the key for keeping one entry per id.
   */
  public final String contentIdOf(b.l<Content, MatchEventData> pair) {
    Content content = pair.c();
    return content.getContentId();
  }

  ContentIdSelector() {
    super(1);
  }

  static {
    INSTANCE = new ContentIdSelector();
  }
}
