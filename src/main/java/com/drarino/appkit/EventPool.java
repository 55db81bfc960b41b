/*
 * A list of events that admits only what its predicate accepts; the predicate is called on each
 * add with the pool and the candidate event. The overrides that take Object return a not-found
 * result for arguments that are not events and otherwise route to the typed versions. remove(int)
 * and size route through removeAt and getSize.
 */
package com.drarino.appkit;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

public final class EventPool extends ArrayList<NestedEvent> {

  private final Function2<EventPool, NestedEvent, Boolean> acceptPredicate;

  public EventPool(Function2<? super EventPool, ? super NestedEvent, Boolean> acceptPredicate) {
    super();
    // The cast is unchecked; it holds because the predicate is only ever called with an EventPool
    // and a NestedEvent.
    this.acceptPredicate = (Function2<EventPool, NestedEvent, Boolean>) acceptPredicate;
  }

  public boolean contains(NestedEvent element) {
    return super.contains(element);
  }

  @Override public final boolean contains(Object o) {
    if (o instanceof NestedEvent) {
      return contains((NestedEvent) o);
    }

    return false;
  }

  public int indexOf(NestedEvent element) {
    return super.indexOf(element);
  }

  @Override public final int indexOf(Object o) {
    if (o instanceof NestedEvent) {
      return indexOf((NestedEvent) o);
    }

    return -1;
  }

  // Only events accepted by the pool's predicate are added.
  @Override public boolean add(NestedEvent element) {
    // Only this single-argument add asks the predicate. A rejected event returns false, just like
    // a refused insert, and the other insertion methods inherited from ArrayList are not
    // overridden here.
    if (acceptPredicate.invoke(this, element)) {
      return super.add(element);
    } else {
      return false;
    }
  }

  public int lastIndexOf(NestedEvent element) {
    return super.lastIndexOf(element);
  }

  @Override public final int lastIndexOf(Object o) {
    if (o instanceof NestedEvent) {
      return lastIndexOf((NestedEvent) o);
    }

    return -1;
  }

  public boolean remove(NestedEvent element) {
    return super.remove(element);
  }

  @Override public final boolean remove(Object o) {
    if (o instanceof NestedEvent) {
      return remove((NestedEvent) o);
    }

    return false;
  }

  public NestedEvent removeAt(int index) {
    return super.remove(index);
  }

  @Override public final NestedEvent remove(int index) {
    return removeAt(index);
  }

  public int getSize() {
    return super.size();
  }

  @Override public final int size() {
    return getSize();
  }
}
