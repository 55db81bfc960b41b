/*
 * A map from event type to that type's event pool, kept in insertion order. get(Type) creates a
 * missing pool on demand with that type's predicate, so content-view and match pools drop repeated
 * content events while other pools accept everything. putAll merges pool by pool through add, so
 * merged events pass the destination pool's predicate again. The overrides that take Object return
 * null, false or the given default for keys that are not types.
 */
package com.drarino.appkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function2;

public final class EventPools extends LinkedHashMap<EventPools.Type, EventPool> {

  public enum Type {

    /**
     * Each type carries a wire string and the predicate its pool is built with; types given only a
     * string accept every event.
     */
    EXPERIENCE_OPEN("exp-open"),
    EXPERIENCE_CLOSE("exp-close"),
    /**
     * CONTENT_VIEW and MATCH pools reject a content event when one for the same content and
     * experience is already pooled.
     */
    CONTENT_VIEW("con-view", EventPools.Companion.getDedupContentEventPredicate()),
    CONTENT_SELECT("con-select"),
    CONTENT_SHARE("con-share"),
    MATCH("kit-mr-match", EventPools.Companion.getDedupContentEventPredicate()),
    MESSAGE_SEND("message-send"),
    APP_ACTIVATE_EVENT("app-activate"),
    APP_DEACTIVATE_EVENT("app-deactivate"), ;

    @NonNull private final String value;
    @NonNull private final Function2<EventPool, NestedEvent, Boolean> acceptPredicate;

    Type(@NonNull String value, @NonNull Function2<EventPool, NestedEvent, Boolean> acceptPredicate) {
      this.value = value;
      this.acceptPredicate = acceptPredicate;
    }

    Type(@NonNull String value) {
      this(value, AcceptAllPredicate.INSTANCE);
    }

    @NonNull public final Function2<EventPool, NestedEvent, Boolean> getAcceptPredicate() {
      return acceptPredicate;
    }

    @NonNull public final String getValue() {
      return value;
    }
  }

  public final static Companion Companion = new Companion();

  private final static Function2<EventPool, NestedEvent, Boolean> dedupContentEventPredicate =
      DedupContentPredicate.INSTANCE;

  public static final class Companion {
    @NonNull public final Function2<EventPool, NestedEvent, Boolean> getDedupContentEventPredicate() {
      return dedupContentEventPredicate;
    }

    private Companion() {
    }
  }

  public boolean containsKey(Type key) {
    return super.containsKey(key);
  }

  @Override public final boolean containsKey(Object o) {
    if (o instanceof Type) {
      return containsKey((Type) o);
    }
    return false;
  }

  public boolean containsValue(EventPool value) {
    return super.containsValue(value);
  }

  @Override public final boolean containsValue(Object o) {
    if (o instanceof EventPool) {
      return containsValue((EventPool) o);
    }
    return false;
  }

  @NonNull public Set<Map.Entry<Type, EventPool>> getEntries() {
    return super.entrySet();
  }

  @Override public final Set<Map.Entry<Type, EventPool>> entrySet() {
    return getEntries();
  }

  // Creates and stores an empty pool for the type if there is none yet.
  @NonNull public EventPool get(Type key) {
    // Example: on an empty map, get(CONTENT_VIEW) builds a dedup pool, stores it and returns it,
    // and the size becomes 1, so even a plain lookup changes the map.
    EventPool pool = super.get(key);
    if (pool == null) {
      pool = new EventPool(key.getAcceptPredicate());
      put(key, pool);
    }
    return pool;
  }

  /**
   * Keys that are not types return null without creating any pool.
   */
  @Override public final EventPool get(Object o) {
    if (o instanceof Type) {
      return get((Type) o);
    }
    return null;
  }

  @NonNull public Set<Type> getKeys() {
    return super.keySet();
  }

  @Override public final Set<Type> keySet() {
    return getKeys();
  }

  public EventPool getOrDefault(Type key, EventPool defaultValue) {
    // Unlike get, this never creates a pool; a missing key yields the given default.
    return super.getOrDefault(key, defaultValue);
  }

  @Override public final EventPool getOrDefault(Object o, EventPool o1) {
    if (o instanceof Type) {
      return getOrDefault((Type) o, o1);
    }
    return o1;
  }

  @NonNull public Collection<EventPool> getValues() {
    return super.values();
  }

  @Override public final Collection<EventPool> values() {
    return getValues();
  }

  public int getSize() {
    return super.size();
  }

  @Override public final int size() {
    return getSize();
  }

  public final void putAll(@NonNull EventPools from) {
    for (Map.Entry<Type, EventPool> sourceEntry : from.entrySet()) {
      Type eventType = sourceEntry.getKey();
      EventPool eventPool = sourceEntry.getValue();
      // Destination pools are fetched through get, so missing ones are created with the
      // destination type's predicate.
      EventPool destinationPool = get(eventType);
      // Iterating a copy allows merging a map into itself without changing a pool while it is
      // being iterated. Events rejected by the destination predicate are dropped without notice;
      // for example, a repeated content-view event leaves one copy.
      for (NestedEvent event : new ArrayList<>(eventPool)) {
        destinationPool.add(event);
      }
    }
  }

  public boolean remove(Type key, EventPool value) {
    return super.remove(key, value);
  }

  @Override public final boolean remove(Object o, Object o1) {
    if (o instanceof Type && o1 instanceof EventPool) {
      return remove((Type) o, (EventPool) o1);
    }
    return false;
  }

  @Nullable public EventPool remove(Type key) {
    // Returns null when the type has no pool.
    return super.remove(key);
  }

  @Override public final EventPool remove(Object o) {
    if (o instanceof Type) {
      return remove((Type) o);
    }
    return null;
  }
}
