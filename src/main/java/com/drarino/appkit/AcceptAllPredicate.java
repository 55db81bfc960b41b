/*
 * Pool-admission predicate that accepts every event, whatever the pool holds; one shared instance
 * serves as the default for pool types that need no filtering.
 */
package com.drarino.appkit;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class AcceptAllPredicate extends Lambda<Boolean> implements Function2<EventPool, NestedEvent, Boolean> {

  static final AcceptAllPredicate INSTANCE = new AcceptAllPredicate();

  private AcceptAllPredicate() {
    // The 2 passed to Lambda is the function's arity, matching the two arguments of invoke.
    super(2);
  }

  public final boolean acceptAll(@NonNull EventPool eventPool, @NonNull NestedEvent event) {
    return true;
  }

  @Override public Boolean invoke(EventPool o, NestedEvent o1) {
    return acceptAll(o, o1);
  }
}
