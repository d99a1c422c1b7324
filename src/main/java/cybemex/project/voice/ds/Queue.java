package cybemex.project.voice.ds;

import java.util.LinkedList;

/**
 * A first-in first-out queue, safe to use from several threads. poll() gives null when empty.
 */
public class Queue<T> {

    private final LinkedList<T> items = new LinkedList<>();

    public synchronized void enQueue(T item) {
        items.addLast(item);
    }

    public synchronized T poll() {
        return items.pollFirst();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }
}
