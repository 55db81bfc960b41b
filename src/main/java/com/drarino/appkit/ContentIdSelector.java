/*
 * Supplies the key that ContentsFinder uses to drop duplicate content–match pairs: the id of the
 * pair's content. The single stateless INSTANCE is shared by every call.
 */
package com.drarino.appkit;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ContentIdSelector extends Lambda implements Function1 {
  public static final ContentIdSelector INSTANCE;

  @Override
  public Object invoke(Object o) {
    return contentIdOf((Pair) o);
  }

  public final String contentIdOf(Pair<Content, MatchEventData> pair) {
    Content content = pair.component1();
    return content.getContentId();
  }

  ContentIdSelector() {
    super(1);
  }

  static {
    INSTANCE = new ContentIdSelector();
  }
}
