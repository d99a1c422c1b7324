/*
 * Maps each key to a collection of values whose type a subclass supplies through createCollection.
 * Every public method synchronizes on the instance. Both value-removal methods drop a key once its
 * collection becomes empty, so removing values never leaves a key mapped to an empty collection.
 */
package cn.sytarex.support;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MultiValueMap<K, V, E extends Collection<V>> {
    private HashMap<K, E> map;

    public MultiValueMap() {
        map = new HashMap<K, E>();
    }

    /**
     * Creates the key's collection on first use. For example, put("a",1) then put("a",2) leaves
     * one collection for "a" holding both values, unless the subclass collection rejects
     * duplicates.
     */
    public synchronized void put(K key, V value) {
        Collection<V> collection = map.get(key);
        if (collection == null) {
            collection = createCollection();
            map.put(key, (E) collection);
        }
        collection.add(value);
    }

    /**
     * Returns the key's whole collection, or null if the key is absent.
     */
    public synchronized E removeKey(K key) {
        return map.remove(key);
    }

    /**
     * Returns false for an unknown key. Removing the last value also removes the key, so a later
     * put starts a fresh collection.
     */
    public synchronized boolean removeValue(K key, V value) {
        Collection<V> collection = map.get(key);
        if (collection == null) {
            return false;
        }

        boolean removed = collection.remove(value);
        if (removed && collection.isEmpty()) {
            map.remove(key);
        }
        return removed;
    }

    /**
     * Removes the value from every key's collection, and drops the keys left empty. Null
     * collections met along the way are removed.
     */
    public synchronized boolean removeValueFromAll(V val) {
        boolean removed = false;
        Iterator<Map.Entry<K, E>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<K, E> entry = iter.next();
            Collection<V> collection = entry.getValue();
            if (collection == null) {
                iter.remove();
                continue;
            }

            if (collection.remove(val)) {
                removed = true;
                if (collection.isEmpty()) {
                    iter.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    protected abstract E createCollection();

    public synchronized void clear() {
        map.clear();
    }
}
