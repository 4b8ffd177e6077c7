package com.renvoza.onewayvideo.utils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

/**
 * Gson with its default field naming: the JSON keys are the Java field names.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Text that is not JSON of the given shape gives null, as empty text does.
     */
    public static <T> T fromJson2Object(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * An object that Gson can't read field by field (an OkHttp Response, say) gives its own text.
     */
    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (JsonIOException e) {
            return String.valueOf(object);
        }
    }
}
