// Stand-in for React Native's Arguments: makes the plain-Java maps and arrays that pass between
// Java and JS. makeNativeMap/makeNativeArray turn parsed JSON (Map, List, String, Number,
// Boolean, null) into them, numbers as Double as in JS.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new ReadableNativeMap();
    }

    public static WritableArray createArray() {
        return new ReadableNativeArray();
    }

    public static ReadableNativeMap makeNativeMap(Map<String, Object> objects) {
        ReadableNativeMap map = new ReadableNativeMap();
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            map.put(entry.getKey(), fromJava(entry.getValue()));
        }
        return map;
    }

    public static ReadableNativeArray makeNativeArray(List<?> objects) {
        ReadableNativeArray array = new ReadableNativeArray();
        for (Object value : objects) {
            array.add(fromJava(value));
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJava(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return makeNativeArray((List<?>) value);
        }
        return value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
    }
}
