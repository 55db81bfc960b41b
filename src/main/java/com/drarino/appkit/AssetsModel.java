/*
 * Insertion-ordered map from String keys to Asset values. Each Object-typed override is final and
 * routes to a typed overload, so a non-String key or a non-Asset value never reaches the map.
 * Lookups with such arguments give false, null or the supplied default, and removals leave the map
 * unchanged. The key, value and entry views come from the superclass and stay backed by the map.
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AssetsModel extends LinkedHashMap {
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

  public boolean containsValue(Asset value) {
    return super.containsValue(value);
  }

  @Override
  public final boolean containsValue(Object value) {
    if (value instanceof Asset) {
      return containsValue((Asset) value);
    }
    return false;
  }

  @Override
  public final Set<Map.Entry<String, Asset>> entrySet() {
    return getEntries();
  }

  public Asset get(String key) {
    return (Asset) super.get(key);
  }

  @Override
  public final Object get(Object key) {
    if (key instanceof String) {
      return get((String) key);
    }
    return null;
  }

  /**
   * entrySet, keySet and values return these live views, so removing through one of them changes
   * the map.
   */
  public Set getEntries() {
    return super.entrySet();
  }

  public Set getKeys() {
    return super.keySet();
  }

  public Asset getOrDefault(String key, Asset defaultValue) {
    return (Asset) super.getOrDefault(key, defaultValue);
  }

  /**
   * With a String key, defaultValue must be an Asset or null, or the cast throws
   * ClassCastException.
   */
  @Override
  public final Object getOrDefault(Object key, Object defaultValue) {
    if (key instanceof String) {
      return getOrDefault((String) key, (Asset) defaultValue);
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

  public Asset remove(String key) {
    return (Asset) super.remove(key);
  }

  @Override
  public final Object remove(Object key) {
    if (key instanceof String) {
      return remove((String) key);
    }
    return null;
  }

  /**
   * Removes only when both argument types match and the key is currently mapped to an equal value.
   */
  @Override
  public final boolean remove(Object key, Object value) {
    if (key instanceof String && value instanceof Asset) {
      return remove((String) key, (Asset) value);
    }
    return false;
  }

  public boolean remove(String key, Asset value) {
    return super.remove(key, value);
  }

  @Override
  public final int size() {
    return getSize();
  }

  @Override
  public final Collection<Asset> values() {
    return getValues();
  }
}
