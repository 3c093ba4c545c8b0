package com.lorvenor.socket.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Gson helpers that answer null or the default on bad input instead of throwing. */
public class JSONUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJsonString(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** The string value of key in a JSON object's text, or def. */
    public static String getString(String json, String key, String def) {
        try {
            JsonElement v = JsonParser.parseString(json).getAsJsonObject().get(key);
            return v == null || v.isJsonNull() ? def : v.isJsonPrimitive() ? v.getAsString() : v.toString();
        } catch (Exception e) {
            return def;
        }
    }

    public static String optToJsonString(Object o) {
        try {
            return GSON.toJson(o);
        } catch (Exception e) {
            return "";
        }
    }
}
