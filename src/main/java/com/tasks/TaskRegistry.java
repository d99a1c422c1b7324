package com.tasks;

import com.tasks.api.Releasable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tasks that are running, by name (a request path, for example), while they run.
 * Registering under a name already held replaces the earlier task.
 */
public class TaskRegistry {

    private static final TaskRegistry INSTANCE = new TaskRegistry();

    private final Map<String, Releasable> tasks = new HashMap<>();

    public static TaskRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, Releasable task) {
        tasks.put(name, task);
    }

    public synchronized void unregister(String name) {
        tasks.remove(name);
    }
}
