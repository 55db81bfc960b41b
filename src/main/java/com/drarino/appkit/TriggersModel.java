/*
 * String-keyed map of TriggerExpression values that keeps LinkedHashMap insertion order while
 * offering typed overloads of the map operations. Each Object-typed override checks the argument
 * types and forwards to the typed version, which calls the LinkedHashMap method. A key that is not
 * a String reports as absent, giving false, null or the supplied default. The public size, key,
 * value and entry views come from getSize, getKeys, getValues and getEntries, which read the
 * backing map directly.
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class TriggersModel extends LinkedHashMap {
    @Override
    public final boolean containsKey(Object key) {
        return key instanceof String ? containsKey((String) key) : false;
    }

    public boolean containsKey(String str) {
        return super.containsKey(str);
    }

    public boolean containsValue(TriggerExpression triggerExpression) {
        return super.containsValue(triggerExpression);
    }

    @Override
    public final boolean containsValue(Object value) {
        return value instanceof TriggerExpression ? containsValue((TriggerExpression) value) : false;
    }

    @Override
    public final Set<Map.Entry<String, TriggerExpression>> entrySet() {
        return getEntries();
    }

    public TriggerExpression get(String str) {
        return (TriggerExpression) super.get(str);
    }

    @Override
    public final Object get(Object key) {
        return key instanceof String ? get((String) key) : null;
    }

    public Set getEntries() {
        return super.entrySet();
    }

    public Set getKeys() {
        return super.keySet();
    }

    public TriggerExpression getOrDefault(String str, TriggerExpression triggerExpression) {
        return (TriggerExpression) super.getOrDefault(str, triggerExpression);
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        // With a String key, the default must be a TriggerExpression or null, because it is cast
        // before the lookup.
        return key instanceof String ? getOrDefault((String) key, (TriggerExpression) defaultValue) : defaultValue;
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

    public TriggerExpression remove(String str) {
        return (TriggerExpression) super.remove(str);
    }

    @Override
    public final Object remove(Object key) {
        return key instanceof String ? remove((String) key) : null;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Removes only when both types match and the key currently maps to an equal value;
        // otherwise returns false without touching the map.
        return (key instanceof String) && (value instanceof TriggerExpression) && remove((String) key, (TriggerExpression) value);
    }

    public boolean remove(String str, TriggerExpression triggerExpression) {
        return super.remove(str, triggerExpression);
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final Collection<TriggerExpression> values() {
        return getValues();
    }
}
