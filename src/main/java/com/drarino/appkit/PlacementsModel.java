/*
 * Implements an insertion-ordered map from placement key to Placement that gives each Map method a
 * typed overload. Each Object-typed override checks the argument's runtime type and forwards to
 * the typed version, which calls the LinkedHashMap implementation. An argument of another type
 * yields false, null or the given default without touching the map. The size, key, value and entry
 * views are routed the same way through getter-style methods.
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PlacementsModel extends LinkedHashMap<String, Placement> {
  public final boolean containsKey(String key) {
    return super.containsKey(key);
  }
  @Override
  public final boolean containsKey(Object key) {
    if (key instanceof String) {
      // The cast selects the String overload, which calls super, so the call does not recurse back
      // into this method.
      return containsKey((String) key);
    }
    return false;
  }

  public final boolean containsValue(Placement value) {
    return super.containsValue(value);
  }
  @Override
  public final boolean containsValue(Object value) {
    if (value instanceof Placement) {
      return containsValue((Placement) value);
    }
    return false;
  }

  @Override
  public final Set<Map.Entry<String, Placement>> entrySet() {
    // getEntries calls super.entrySet directly, so the override and the getter do not loop into
    // each other.
    return getEntries();
  }

  public final Set getEntries() {
    return super.entrySet();
  }

  public final Placement get(String key) {
    return super.get(key);
  }
  @Override
  public final Placement get(Object key) {
    if (key instanceof String) {
      return get((String) key);
    }
    return null;
  }

  public final Set getKeys() { return super.keySet(); }

  @Override
  public final Set<String> keySet() {
    return getKeys();
  }

  public final Placement getOrDefault(String key, Placement defaultValue) {
    return super.getOrDefault(key, defaultValue);
  }
  @Override
  public final Placement getOrDefault(Object key, Placement defaultValue) {
    if (key instanceof String) {
      return getOrDefault((String) key, defaultValue);
    }
    // A non-String key returns the caller's default rather than null.
    return defaultValue;
  }

  public final int getSize() {
    return super.size();
  }

  @Override
  public final int size() {
    return getSize();
  }

  public final Collection getValues() {
    return super.values();
  }

  @Override
  public final Collection<Placement> values() {
    return getValues();
  }

  public final Placement remove(String key) {
    return super.remove(key);
  }
  @Override
  public final Placement remove(Object key) {
    if (key instanceof String) {
      return remove((String) key);
    }
    return null;
  }

  public final boolean remove(String key, Placement value) {
    return super.remove(key, value);
  }
  @Override
  public final boolean remove(Object key, Object value) {
    // Both arguments must match; a String key with a non-Placement value returns false and removes
    // nothing.
    if (key instanceof String && value instanceof Placement) {
      return remove((String) key, (Placement) value);
    }
    return false;
  }
}
