// Stand-in for React Native's NativeModule: a Java module JS reaches by getName().
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
