/*
 * Converts JSON to and from objects with the shared Gson from CommUtil.
 */
package com.rallevel.yzy.utils;

import com.google.gson.JsonParseException;

/**
 * JSON 转换（Gson）
 */
public class JsonUtils {

    /**
     * JSON 格式错误时返回 null
     */
    public static <T> T object(String json, Class<T> clazz) {
        try {
            // Malformed JSON throws JsonSyntaxException, a subclass of JsonParseException, so it
            // returns null too; null input also yields null.
            return CommUtil.getGson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return CommUtil.getGson().toJson(obj);
    }
}
