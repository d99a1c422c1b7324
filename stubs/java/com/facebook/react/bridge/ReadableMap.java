// Stand-in for React Native's ReadableMap: a map of values that came from JS.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    boolean getBoolean(String name);
}
