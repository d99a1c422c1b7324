/*
 * Singleton that hands out TaskExecutor instances. createExecutor builds a new one on each call,
 * while getSingleExecutor builds one lazily and then reuses it.
 */
package cn.sytarex.orbit;

import cn.sytarex.orbit.manager.TaskExecutor;

/**
 * * Orbit使用到一些工具类 可以通过 {@link #KIT} 获取一些工具
 */
public enum OrbitTools {
    KIT;

    private TaskExecutor singleExecutor = null;

    public TaskExecutor createExecutor() {
        return new TaskExecutor();
    }

    public TaskExecutor getSingleExecutor() {
        // Built on the first call; every later call returns that same instance.
        if(singleExecutor == null) {
            singleExecutor = new TaskExecutor();
        }

        return singleExecutor;
    }
}
