package com.baijiayun.livecore.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Gson for the models: their wire names are in their {@code @SerializedName}s.
 */
public class LPJsonUtils {

    public static final Gson gson = new Gson();

    public static JsonObject toJsonObject(Object object) {
        return gson.toJsonTree(object).getAsJsonObject();
    }

    public static String toString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> type) {
        return gson.fromJson(jsonObject, type);
    }
}
