package com.solterix.rds.library.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON conversion with Gson. Dates are written and read as "yyyy-MM-dd HH:mm:ss".
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String ToJson(Object o) {
        return gson.toJson(o);
    }
}
