/*
 * Pool-admission predicate that keeps a second content event for the same content and experience
 * out of a pool. Each check scans the whole pool, so its cost grows with the pool size. Events
 * that are not content events are always accepted, and pooled events that are not content events
 * are never compared.
 */
package com.drarino.appkit;

import androidx.annotation.NonNull;

import java.util.Objects;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

// Rejects a content event when the pool already holds one for the same content id and
// the same experience id; every other event is accepted.
final class DedupContentPredicate extends Lambda<Boolean> implements Function2<EventPool, NestedEvent, Boolean> {
  static final DedupContentPredicate INSTANCE = new DedupContentPredicate();

  private DedupContentPredicate() {
    super(2);
  }

  public final boolean acceptsUniqueContent(@NonNull EventPool pool, @NonNull NestedEvent event) {
    if (event instanceof ContentEvent) {
      ContentEvent contentEvent = (ContentEvent) event;
      for (NestedEvent pooledEvent : pool) {
        if (pooledEvent instanceof ContentEvent) {
          ContentEvent pooledContentEvent = (ContentEvent) pooledEvent;
          // Both ids are compared with Objects.equals, so two null ids also count as a match. The
          // getter chain expects match, model and experience data to be present. Example: if the
          // pool holds content "a" in experience "x", adding "a" in "x" is rejected, while "a" in
          // "y" is accepted.
          if (Objects.equals(pooledContentEvent.getContentEventData().getContentId(),
                  contentEvent.getContentEventData().getContentId())
              && Objects.equals(pooledContentEvent.getContentEventData().getMatchEventData()
                  .getModelEventData().getExperience().getExperienceId(),
                  contentEvent.getContentEventData().getMatchEventData()
                  .getModelEventData().getExperience().getExperienceId())) {
            return false;
          }
        }
      }
    }
    return true;
  }

  @Override public Boolean invoke(EventPool o, NestedEvent o1) {
    return acceptsUniqueContent(o, o1);
  }
}
