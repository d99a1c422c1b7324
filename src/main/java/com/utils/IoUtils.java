package com.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Null-safe iteration helpers over collections and maps, plus the current thread id for logs. */
public final class IoUtils {

    /** Receives one element. */
    public interface Each<T> {
        void on(T item);
    }

    /** Receives one key and its value. */
    public interface EachEntry<K, V> {
        void on(K key, V value);
    }

    private IoUtils() {
    }

    /** Calls action for each item, in order, over a copy (so the action may change items); null does nothing. */
    public static <T> void forEach(Collection<T> items, Each<T> action) {
        if (items == null || action == null) {
            return;
        }
        for (T item : new ArrayList<>(items)) {
            action.on(item);
        }
    }

    /** Calls action for each entry, over a copy of the entries; a null map does nothing. */
    public static <K, V> void forEach(Map<K, V> map, EachEntry<K, V> action) {
        if (map == null || action == null) {
            return;
        }
        for (Map.Entry<K, V> entry : new ArrayList<>(map.entrySet())) {
            action.on(entry.getKey(), entry.getValue());
        }
    }

    /** Same as {@link #forEach(Collection, Each)}. */
    public static <T> void travel(Collection<T> items, Each<T> action) {
        forEach(items, action);
    }

    /** Same as {@link #forEach(Map, EachEntry)}. */
    public static <K, V> void travel(Map<K, V> map, EachEntry<K, V> action) {
        forEach(map, action);
    }

    /** Calls action with each team name and its member list. */
    public static <T> void forEachTeam(Map<String, List<T>> teams, EachEntry<String, List<T>> action) {
        forEach(teams, action);
    }

    public static long currentThreadId() {
        return Thread.currentThread().getId();
    }
}
