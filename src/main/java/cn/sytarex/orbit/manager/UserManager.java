/*
 * Process-wide holder of the current User. Get and set synchronize on the same lock, so a reader
 * sees the most recent set.
 */
package cn.sytarex.orbit.manager;

import cn.sytarex.sdk.model.User;

public enum UserManager {
    INSTANCE;

    private User user;
    private Object userLock = new Object();

    public void setUser(User user) {
        synchronized (userLock) {
            this.user = user;
        }
    }

    public User getUser() {
        synchronized (userLock) {
            return this.user;
        }
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }
}
