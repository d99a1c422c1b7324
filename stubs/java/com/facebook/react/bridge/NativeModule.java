// Stand-in for React Native's NativeModule: a native module JS looks up by getName().
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
