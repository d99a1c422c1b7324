package com.datasource;

import com.common.lifecycle.Destroyable;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects that live longer than one screen (a room's context, for example), kept by name so that
 * whoever needs one finds it, and destroyed through the registry when their time is over.
 */
public class ObjectRegistry {

    private static final ObjectRegistry INSTANCE = new ObjectRegistry();

    private final Map<String, Object> objects = new HashMap<>();

    public static ObjectRegistry getInstance() {
        return INSTANCE;
    }

    /** Replaces an object already kept under the name, without destroying it. */
    public synchronized void register(String name, Object object) {
        objects.put(name, object);
    }

    public synchronized boolean contains(String name) {
        return objects.containsKey(name);
    }

    /** Forgets the object kept under the name, and leaves it alive. */
    public synchronized Object remove(String name) {
        return objects.remove(name);
    }

    /** Forgets the object kept under the name and, if it is Destroyable, destroys it. */
    public void destroy(String name) {
        Object object = remove(name);
        if (object instanceof Destroyable) {
            ((Destroyable) object).destroy();
        }
    }
}
