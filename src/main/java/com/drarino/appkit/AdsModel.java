/*
 * Insertion-ordered map from String keys to Advertisement values. Every Object-typed override is
 * final and routes to a typed overload, so a key that is not a String, or a value that is not an
 * Advertisement, never reaches the map. In that case lookups return false, null or the given
 * default, and removals do nothing. The collection views come from the superclass and stay backed
 * by the map.
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AdsModel extends LinkedHashMap {
  @Override
  public final boolean containsKey(Object key) {
    if (key instanceof String) {
      return containsKey((String) key);
    }
    return false;
  }

  public boolean containsKey(String key) {
    return super.containsKey(key);
  }

  public boolean containsValue(Advertisement value) {
    return super.containsValue(value);
  }

  @Override
  public final boolean containsValue(Object value) {
    if (value instanceof Advertisement) {
      return containsValue((Advertisement) value);
    }
    return false;
  }

  @Override
  public final Set<Map.Entry<String, Advertisement>> entrySet() {
    return getEntries();
  }

  public Advertisement get(String key) {
    return (Advertisement) super.get(key);
  }

  @Override
  public final Object get(Object key) {
    if (key instanceof String) {
      return get((String) key);
    }
    return null;
  }

  /**
   * entrySet, keySet and values return these live views, so removing through a view changes the
   * map.
   */
  public Set getEntries() {
    return super.entrySet();
  }

  public Set getKeys() {
    return super.keySet();
  }

  public Advertisement getOrDefault(String key, Advertisement defaultValue) {
    return (Advertisement) super.getOrDefault(key, defaultValue);
  }

  /**
   * With a String key, defaultValue must be an Advertisement or null, or the cast throws
   * ClassCastException.
   */
  @Override
  public final Object getOrDefault(Object key, Object defaultValue) {
    if (key instanceof String) {
      return getOrDefault((String) key, (Advertisement) defaultValue);
    }
    return defaultValue;
  }

  public int getSize() {
    return super.size();
  }

  public Collection getValues() {
    return super.values();
  }

  @Override
  public final Set<String> keySet() {
    return getKeys();
  }

  public Advertisement remove(String key) {
    return (Advertisement) super.remove(key);
  }

  @Override
  public final Object remove(Object key) {
    if (key instanceof String) {
      return remove((String) key);
    }
    return null;
  }

  /**
   * Removes only when both argument types match and the key currently maps to an equal value.
   */
  @Override
  public final boolean remove(Object key, Object value) {
    if (key instanceof String && value instanceof Advertisement) {
      return remove((String) key, (Advertisement) value);
    }
    return false;
  }

  public boolean remove(String key, Advertisement value) {
    return super.remove(key, value);
  }

  @Override
  public final int size() {
    return getSize();
  }

  @Override
  public final Collection<Advertisement> values() {
    return getValues();
  }
}
