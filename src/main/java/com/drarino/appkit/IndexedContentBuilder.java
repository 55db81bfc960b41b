package com.drarino.appkit;

final class IndexedContentBuilder extends b.f.b.i implements b.f.a.m {
  public static final IndexedContentBuilder INSTANCE;

  /**
   * idx comes from the indexed step and is stored on the EmContent as its position.
   */
  public final EmContent buildContent(int idx, b.l<Content, MatchEventData> pair) {
    Content content = pair.c();
    MatchEventData data = pair.d();
    return new EmContent(content, data, idx);
  }

  @Override
  public Object invoke(Object o, Object o1) {
    return buildContent(((Number) o).intValue(), (b.l) o1);
  }

  IndexedContentBuilder() {
    super(2);
  }

  static {
    INSTANCE = new IndexedContentBuilder();
  }
}
