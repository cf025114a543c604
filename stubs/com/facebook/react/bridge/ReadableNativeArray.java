// Stand-in for React Native's ReadableNativeArray (and WritableNativeArray): an array over plain
// Java values like ReadableNativeMap's; toString() gives JSON text.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mValues.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mValues) {
            list.add(ReadableNativeMap.toJava(value));
        }
        return list;
    }

    @Override
    public void pushMap(ReadableMap map) {
        mValues.add(map);
    }

    void add(Object value) {
        mValues.add(value);
    }

    @Override
    public String toString() {
        return ReadableNativeMap.json(mValues);
    }
}
