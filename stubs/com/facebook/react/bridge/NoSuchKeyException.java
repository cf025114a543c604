// Stand-in for React Native's NoSuchKeyException: a ReadableMap has no such key.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
