// Stand-in for React Native's Promise: the JS promise a @ReactMethod settles (see PromiseImpl).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
