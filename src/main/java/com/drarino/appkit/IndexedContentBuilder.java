/*
 * Builds the final EmContent from a content, its match event data and its zero-based position.
 * mapIndexed in ContentsFinder supplies the position after duplicates are removed, so positions
 * run 0, 1, 2 with no gaps. INSTANCE is a shared stateless singleton.
 */
package com.drarino.appkit;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class IndexedContentBuilder extends Lambda implements Function2 {
  public static final IndexedContentBuilder INSTANCE;

  public final EmContent buildContent(int idx, Pair<Content, MatchEventData> pair) {
    Content content = pair.component1();
    MatchEventData data = pair.component2();
    return new EmContent(content, data, idx);
  }

  @Override
  public Object invoke(Object o, Object o1) {
    return buildContent(((Number) o).intValue(), (Pair) o1);
  }

  IndexedContentBuilder() {
    super(2);
  }

  static {
    INSTANCE = new IndexedContentBuilder();
  }
}
