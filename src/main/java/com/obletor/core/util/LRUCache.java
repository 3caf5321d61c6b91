/*
 * Bounded map that evicts the least recently used entry after an insert takes it over capacity and
 * reports each evicted pair to a callback.
 */
package com.obletor.core.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class LRUCache<K, V> extends LinkedHashMap<K,V> {

    private final int capacity;
    private final BiConsumer<K, V> removedCallback;

    public LRUCache(int capacity, BiConsumer<K, V> removedCallback) {
        // Access order true makes get and put move an entry to the tail, so the eldest entry is
        // the least recently used one.
        super(capacity, 0.75f, true);
        this.capacity = capacity;
        this.removedCallback = removedCallback;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked by LinkedHashMap after each insertion; at most one entry goes per insert, and
        // the callback runs before that entry is removed.
        if (size() > capacity) {
            removedCallback.accept(eldest.getKey(), eldest.getValue());
            return true;
        } else {
            return false;
        }
    }
}
