package com.android.inputmethod.latin.common.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory methods for the collections used across the keyboard. Each call returns a new, empty
 * (or copied) and mutable collection.
 */
public final class DomainListFactory {

    private DomainListFactory() {
    }

    public static <E> ArrayList<E> createList() {
        return new ArrayList<>();
    }

    public static <E> ArrayList<E> createEmpty() {
        return new ArrayList<>();
    }

    public static <E> ArrayList<E> emptyList() {
        return new ArrayList<>();
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    /**
     * Copies the elements in iteration order; a null source gives an empty list.
     */
    public static <E> ArrayList<E> toList(Iterable<? extends E> source) {
        final ArrayList<E> list = new ArrayList<>();
        if (source != null) {
            for (E element : source) {
                list.add(element);
            }
        }
        return list;
    }

    public static <K, V> ConcurrentHashMap<K, V> create() {
        return new ConcurrentHashMap<>();
    }

    public static <K, V> WeakHashMap<K, V> newWeakHashMap() {
        return new WeakHashMap<>();
    }

    public static <E> ArrayDeque<E> createDeque() {
        return new ArrayDeque<>();
    }
}
