// Stand-in for React Native's ReadableArray: a JS array passed to native code.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    boolean getBoolean(int index);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
