package com.util;

import java.util.HashMap;
import java.util.Map;

/** Makes shallow copies of maps. */
public final class MapCopier {
    private MapCopier() {
    }

    /** Returns a new HashMap with the same entries, or null when map is null. */
    public static <K, V> HashMap<K, V> copy(Map<K, V> map) {
        return map == null ? null : new HashMap<>(map);
    }
}
