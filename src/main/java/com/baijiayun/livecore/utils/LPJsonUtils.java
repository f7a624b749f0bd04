/*
 * Wraps one shared Gson instance that turns objects into JSON trees or strings and parses them
 * back into model classes.
 */
package com.baijiayun.livecore.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson for the models: their wire names are in their {@code @SerializedName}s.
 */
public class LPJsonUtils {

    public static final Gson gson = new Gson();

    public static JsonObject toJsonObject(Object object) {
        // Throws IllegalStateException when the result is not a JSON object, as with an array, or
        // with null, which becomes JsonNull.
        return gson.toJsonTree(object).getAsJsonObject();
    }

    public static JsonObject toJsonObject(String json) {
        // Array or primitive text throws IllegalStateException here, and malformed text throws
        // from the parser.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static String toString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> type) {
        return gson.fromJson(jsonObject, type);
    }

    public static <T> T parseString(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
