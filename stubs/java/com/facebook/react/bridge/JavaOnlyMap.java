// Stand-in for React Native's JavaOnlyMap: the WritableMap Arguments.createMap() gives, kept in a
// LinkedHashMap; toString() prints it as JSON.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return (Integer) values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public Map<String, Object> toHashMap() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        // Prints JSON in insertion order here; React Native's JavaOnlyMap returns its backing
        // map's toString(), in {key=value} form.
        return new JSONObject(values).toString();
    }
}
