package cn.sytarex.service.image;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache that holds strong references to a limited number of values. Each time
 * a value is accessed, it is moved to the head of a queue. When a value is
 * added to a full cache, the value at the end of that queue is evicted and may
 * become eligible for garbage collection.
 * <p>
 * <p>
 * If your cached values hold resources that need to be explicitly released,
 * override {@link #entryRemoved}.
 * <p>
 * <p>
 * If a cache miss should be computed on demand for the corresponding keys,
 * override {@link #create}. This simplifies the calling code, allowing it to
 * assume a value will always be returned, even when there's a cache miss.
 * <p>
 * <p>
 * By default, the cache size is measured in the number of entries. Override
 * {@link #sizeOf} to size the cache in different units.
 * <p>
 * <p>
 * This class is thread-safe. Perform multiple cache operations atomically by
 * synchronizing on the cache: <code>
 * <pre>
 * synchronized (cache)
 * {
 *     if (cache.get(key) == null)
 *     {
 *         cache.put(key, value);
 *     }
 * }
 * </pre>
 * </code>
 * <p>
 * <p>
 * This class does not allow null to be used as a key or value. A return value
 * of null from {@link #get}, {@link #put} or {@link #remove} is unambiguous: the key was
 * not in the cache.
 */
public class ObjectLruCache<K, V> {
    /**
     * Every key in the map appears in keys, ordered by recency: index 0 is the newest and the last
     * index is the eldest.
     */
    private final HashMap<K, CacheEntry<V>> map;

    private final ArrayList<K> keys;

    /**
     * Size of this object cache in units. Not necessarily the number of
     * elements.
     */
    private int currentSize;

    private final int trimSize;

    private final int maxSize;

    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    public ObjectLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // When the limit is passed, the cache is trimmed to 80% of maxSize, with a minimum of 1.
        // For example, maxSize 10 gives trimSize 8, and maxSize 1 gives 0, which is raised to 1.
        this.trimSize = Math.max(1, this.maxSize * 4 / 5);
        this.map = new HashMap<K, CacheEntry<V>>();
        this.keys = new ArrayList<K>();
    }

    /**
     * A hit moves the key to the front; the list removal is linear in the number of entries.
     */
    protected synchronized CacheEntry<V> getEntry(K key) {
        CacheEntry<V> entry = map.get(key);
        if (entry != null) {
            keys.remove(key);
            keys.add(0, key);
            hitCount++;
            return entry;
        }

        missCount++;
        return null;
    }

    /**
     * On replacement, the old entry's size is subtracted and entryRemoved runs inside the lock;
     * trimming happens after the lock is released.
     */
    protected CacheEntry<V> putEntry(K key, CacheEntry<V> entry) {
        CacheEntry<V> previous;
        synchronized (this) {
            putCount++;
            previous = map.put(key, entry);
            keys.remove(key);
            keys.add(0, key);

            if (previous != null) {
                currentSize -= previous.size;
                entryRemoved(false, key, previous, entry);
            }

            // The size is stored on the entry, so removal subtracts exactly what was added even if
            // sizeOf would now answer differently.
            entry.setSize(safeSizeOf(key, entry));
            currentSize += entry.size;
        }

        trimToSize(maxSize);
        return previous;
    }

    /**
     * Returns the value for {@code key} if it exists in the cache or can be
     * created by {@code #create}. If a value was returned, it is moved to the
     * head of the queue. This returns null if a value is not cached and cannot
     * be created.
     */
    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        CacheEntry<V> entry = getEntry(key);
        if (entry != null) {
            return entry.value;
        }

        // create runs without the lock, so other threads may use the cache meanwhile.
        CacheEntry<V> createdValue = create(key);
        if (createdValue == null) {
            return null;
        }

        synchronized (this) {
            createCount++;
            CacheEntry<V> previous = map.put(key, createdValue);
            keys.remove(key);
            keys.add(0, key);
            if (previous != null) {
                currentSize -= previous.size;
                entryRemoved(false, key, previous, createdValue);
            }

            createdValue.setSize(safeSizeOf(key, createdValue));
            currentSize += createdValue.size;
        }
        trimToSize(maxSize);
        return createdValue.value;
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        CacheEntry<V> previous = putEntry(key, createEntry(value));
        return previous == null ? null : previous.value;
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. Negative
     *                values are treated as 0.
     */
    public void trimToSize(int maxSize) {
        // For example, with maxSize 10 and a current size of 11, the cache is trimmed down to 8.
        // An explicit smaller request trims exactly to that size and may empty the cache.
        int count;
        // Once the cache is over its limit, trim down to trimSize but keep at least one entry.
        if (maxSize >= this.maxSize && currentSize > this.maxSize) {
            maxSize = trimSize;
            count = 1;
        } else {
            count = 0;
        }
        if (maxSize < 0) {
            maxSize = 0;
        }
        final ArrayList<K> keys = this.keys;
        final HashMap<K, CacheEntry<V>> map = this.map;
        while (true) {
            K key;
            CacheEntry<V> value;
            synchronized (this) {
                // A negative total, or a non-zero total with no entries, means sizeOf results
                // changed while entries were cached.
                if (currentSize < 0 || (map.isEmpty() && currentSize != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (currentSize <= maxSize || map.size() <= count) {
                    break;
                }

                // The eldest entry sits at the end of keys.
                key = keys.remove(keys.size() - 1);
                value = map.remove(key);
                if (value != null) {
                    currentSize -= value.size;
                }
                evictionCount++;
            }

            // Called outside the lock, so entryRemoved may see concurrent changes.
            entryRemoved(true, key, value, null);
        }
    }

    /**
     * Removes the entry for {@code key} if it exists.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        CacheEntry<V> previous;
        synchronized (this) {
            previous = map.remove(key);
            keys.remove(key);

            if (previous != null) {
                currentSize -= previous.size;
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }

        return previous == null ? null : previous.value;
    }

    /**
     * Called for entries that have been evicted or removed. This method is
     * invoked when a value is evicted to make space, removed by a call to
     * {@link #remove}, or replaced by a call to {@link #put}. The default
     * implementation does nothing.
     * <p>
     * <p>
     * Except for replacements by {@link #put}, the method is called without
     * synchronization: other threads may access the cache while this method is
     * executing.
     *
     * @param evicted  true if the entry is being removed to make space, false if
     *                 the removal was caused by a {@link #put} or {@link #remove}.
     * @param newValue the new value for {@code key}, if it exists. If non-null,
     *                 this removal was caused by a {@link #put}. Otherwise it was caused by
     *                 an eviction or a {@link #remove}.
     */
    protected void entryRemoved(boolean evicted, K key, CacheEntry<V> oldValue, CacheEntry<V> newValue) {
    }

    /**
     * Called after a cache miss to compute a value for the corresponding key.
     * Returns the computed value or null if no value can be computed. The
     * default implementation returns null.
     * <p>
     * <p>
     * The method is called without synchronization: other threads may access the
     * cache while this method is executing.
     */
    protected CacheEntry<V> create(K key) {
        return null;
    }

    protected CacheEntry<V> createEntry(V value) {
        return new CacheEntry<V>().setValue(value);
    }

    /**
     * An exception from sizeOf is logged and counted as size 0; a negative size throws.
     */
    private int safeSizeOf(K key, CacheEntry<V> value) {
        int result = 0;
        try {
            result = sizeOf(key, value);
        } catch (Throwable t) {
            Log.w("ObjectCache", "Meet Exceptin when compute size:" + key + "=" + value, t);
        }
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined units. The default implementation returns 1 so that size is
     * the number of entries and max size is the maximum number of entries.
     * <p>
     * <p>
     * An entry's size must not change while it is in the cache.
     */
    protected int sizeOf(K key, CacheEntry<V> value) {
        return 1;
    }

    /**
     * Clear the cache, calling {@link #entryRemoved} on each removed entry.
     */
    public final void evictAll() {
        // -1 is clamped to 0, and the keep-one rule does not apply, so every entry is removed.
        trimToSize(-1);
    }

    /**
     * For caches that do not override {@link #sizeOf}, this returns the number
     * of entries in the cache. For all other caches, this returns the sum of the
     * sizes of the entries in this cache.
     */
    public synchronized final int getSize() {
        return currentSize;
    }

    /**
     * For caches that do not override {@link #sizeOf}, this returns the maximum
     * number of entries in the cache. For all other caches, this returns the
     * maximum sum of the sizes of the entries in this cache.
     */
    public synchronized final int getMaxSize() {
        return maxSize;
    }

    /**
     * Returns the number of times {@link #get} returned a value that was already
     * present in the cache.
     */
    public synchronized final int getHitCount() {
        return hitCount;
    }

    /**
     * Returns the number of times {@link #get} returned null or required a new
     * value to be created.
     */
    public synchronized final int getMissCount() {
        return missCount;
    }

    /**
     * Returns the number of times {@link #create(Object)} returned a value.
     */
    public synchronized final int getCreateCount() {
        return createCount;
    }

    /**
     * Returns the number of times {@link #put} was called.
     */
    public synchronized final int getPutCount() {
        return putCount;
    }

    /**
     * Returns the number of values that have been evicted.
     */
    public synchronized final int getEvictionCount() {
        return evictionCount;
    }

    /**
     * Returns a copy of the current contents of the cache.
     */
    public synchronized final Map<K, CacheEntry<V>> snapshot() {
        return new HashMap<K, CacheEntry<V>>(map);
    }

    @Override
    public synchronized final String toString() {
        int accesses = hitCount + missCount;
        // An integer percentage, rounded down; it is 0 before any access.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize, hitCount, missCount,
                hitPercent);
    }

    /**
     * Only the cache sets size, through the private setter, and it reads the value back on
     * removal.
     */
    public static class CacheEntry<T> {
        protected T value;
        protected int size = 0;

        private CacheEntry<T> setSize(int size) {
            this.size = size;
            return this;
        }

        public CacheEntry<T> setValue(T value) {
            this.value = value;
            return this;
        }
    }
}
