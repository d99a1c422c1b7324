/*
 * A first-in, first-out queue in which every operation holds one private lock, so threads can push
 * and pop concurrently.
 */
package cybemex.project.common.utils;

import java.util.ArrayList;

public class MessageCache<T> {

    private Object cacheLock;
    private ArrayList<T> cache;

    public MessageCache() {
        cacheLock = new Object();
        cache = new ArrayList<T>();
    }

    /**
     * Removes from the head. On an empty cache, ArrayList.remove(0) throws
     * IndexOutOfBoundsException, and an earlier isEmpty check takes the lock separately, so
     * another thread may empty the cache in between.
     */
    public T pop() {
        synchronized (cacheLock) {
            return cache.remove(0);
        }
    }

    public void push(T object) {
        synchronized (cacheLock) {
            cache.add(object);
        }
    }

    public boolean isEmpty() {
        synchronized (cacheLock) {
            return cache.isEmpty();
        }
    }

    public void clear() {
        synchronized (cacheLock) {
            cache.clear();
        }
    }

    public int size() {
        synchronized (cacheLock) {
            return cache.size();
        }
    }
}
