package cn.sytarex.support;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out ids that are unique within the process and never 0. The counter starts from the
 * clock, so ids from different runs are unlikely to repeat.
 */
public class IdGenerator {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    public static long nextId() {
        return NEXT.incrementAndGet();
    }
}
