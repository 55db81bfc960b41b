/*
 * Pairs each content of one placement match with that match's event data, giving the pairs that
 * PlacementContentsFlattener emits. The match is captured at construction and read again on every
 * call.
 */
package com.drarino.appkit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ContentPairMapper extends Lambda<Pair<? extends Content, ? extends MatchEventData>>
    implements Function1<Content, Pair<? extends Content, ? extends MatchEventData>> {

  @Override
  public final Pair<Content, MatchEventData> invoke(Content content) {
    return TuplesKt.to(content, ContentPairMapper.this.match.getMatchEventData());
  }

  final KeywordPlacementMatch match;

  ContentPairMapper(KeywordPlacementMatch match) {
    super(1);

    this.match = match;
  }
}
