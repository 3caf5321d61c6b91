/*
 * String and UTF-8 byte conversions both go through the same default-configured Gson.
 */
package com.obletor.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Shared Gson instance for converting objects to and from JSON; byte forms are UTF-8.
 */
public class GsonUtil {

    /**
     * Gson is thread-safe, so one static instance can serve all callers.
     */
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static byte[] toJsonBytes(Object object) {
        return toJsonString(object).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Takes a Type so that generic targets such as a typed List can be read; the byte form takes
     * only a Class.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        // Decodes as UTF-8, matching toJsonBytes.
        return GSON.fromJson(new String(json, StandardCharsets.UTF_8), type);
    }
}
