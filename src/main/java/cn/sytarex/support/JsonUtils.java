/*
 * Wraps one shared Gson instance, with HTML escaping turned off, for converting objects to and
 * from JSON, including lists of a given class and maps or lists of maps with string keys.
 */
package cn.sytarex.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return gson;
    }

    public static String toJson(Object obj) {
        return getGson().toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> klass) {
        return getGson().fromJson(json, klass);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> klass) {
        // Parsing into JsonObjects first and then converting each one with klass works around
        // erasure, because ArrayList<T> has no concrete runtime type here.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> objects = getGson().fromJson(json, type);
        ArrayList<T> results = new ArrayList<T>();
        for (JsonObject object : objects) {
            results.add(getGson().fromJson(object, klass));
        }
        return results;
    }

    public static <T> List<Map<String, T>> fromJsonToMapList(String json) {
        // T is a type variable here, so Gson gets no concrete value type and fills the values by
        // its own default mapping.
        return getGson().fromJson(json,
                (new TypeToken<List<Map<String, T>>>() {
                }).getType());
    }

    public static <T> Map<String, T> fromJsonToMap(String json) {
        return getGson().fromJson(json,
                (new TypeToken<Map<String, T>>() {
                }).getType());
    }
}
