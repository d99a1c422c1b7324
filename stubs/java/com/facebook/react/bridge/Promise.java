// Stand-in for React Native's Promise: a native method settles it once, with a value or an error.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);

    void reject(String code, String message, Throwable e);

    void reject(String message);

    void reject(Throwable e);
}
