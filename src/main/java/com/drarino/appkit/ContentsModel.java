/*
 * Types a LinkedHashMap as String keys to Content values, so iteration follows insertion order.
 * Each Object-typed override checks the type of the key or value and, on a match, calls the
 * String- or Content-typed overload, which calls the superclass. Any other type gives false, null
 * or the given default without touching the map. keySet, size, values and entrySet go through
 * getKeys, getSize, getValues and getEntries, which read the superclass directly, so there is no
 * recursion.
 */
package com.drarino.appkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ContentsModel extends LinkedHashMap {

    public Content get(String key) {
        return (Content) super.get(key);
    }

    public Set getKeys() {
        return super.keySet();
    }

    @Override
    public final Set<String> keySet() {
        return this.getKeys();
    }

    public int getSize() {
        return super.size();
    }

    @Override
    public final int size() {
        return this.getSize();
    }

    public Collection getValues() {
        return super.values();
    }

    @Override
    public final Collection<Content> values() {
        return this.getValues();
    }

    public Content remove(String key) {
        return (Content) super.remove(key);
    }

    public boolean remove(String key, Content value) {
        return super.remove(key, value);
    }

    public boolean containsValue(Content value) {
        return super.containsValue(value);
    }

    public Content getOrDefault(String key, Content defaultValue) {
        return (Content) super.getOrDefault(key, defaultValue);
    }

    public Set getEntries() {
        return super.entrySet();
    }

    @Override
    public final Set<Map.Entry<String, Content>> entrySet() {
        return this.getEntries();
    }

    @Override
    public final boolean containsKey(Object key) {
        return key instanceof String ? this.containsKey((String)key):false;
    }

    @Override
    public final Object get(Object key) {
        return key instanceof String ? this.get((String)key):null;
    }

    @Override
    public final Object remove(Object key) {
        return key instanceof String ? this.remove((String)key):null;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        return key instanceof String && value instanceof Content ? this.remove((String)key, (Content)value):false;
    }

    @Override
    public final boolean containsValue(Object value) {
        return value instanceof Content ? this.containsValue((Content)value):false;
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        // With a String key the default is cast to Content, so a default that is not a Content
        // throws ClassCastException. With any other key the default is returned as it is.
        return key instanceof String ? this.getOrDefault((String)key, (Content)defaultValue):defaultValue;
    }

    public boolean containsKey(String key) {
        return super.containsKey(key);
    }
}
