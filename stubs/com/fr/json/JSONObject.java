/* Stand-in for the report server's JSON object: hands its work on to org.json. */
package com.fr.json;

import java.io.Writer;
import java.util.Iterator;

public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String text) throws JSONException {
        try {
            this.json = new org.json.JSONObject(text);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            json.put(key, unwrap(value));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, (Object) value);
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, (Object) value);
    }

    /**
     * Puts every entry of the other object into this one.
     */
    public JSONObject join(JSONObject other) throws JSONException {
        if (other != null) {
            for (String key : other.json.keySet()) {
                json.put(key, other.json.get(key));
            }
        }
        return this;
    }

    public Object get(String key) throws JSONException {
        try {
            return wrap(json.get(key));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(String key) {
        return wrap(json.opt(key));
    }

    public String getString(String key) throws JSONException {
        try {
            return json.get(key).toString();
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(String key) throws JSONException {
        try {
            return json.getInt(key);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public long getLong(String key) throws JSONException {
        try {
            return json.getLong(key);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(key));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        try {
            return new JSONArray(json.getJSONArray(key));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public String optString(String key) {
        return json.optString(key);
    }

    public String optString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    public int optInt(String key) {
        return json.optInt(key);
    }

    public long optLong(String key) {
        return json.optLong(key);
    }

    public boolean optBoolean(String key) {
        return json.optBoolean(key);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public int length() {
        return json.length();
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Writer write(Writer writer) throws JSONException {
        try {
            return json.write(writer);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JSONObject && json.similar(((JSONObject) obj).json);
    }

    @Override
    public int hashCode() {
        return json.toString().hashCode();
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).json;
        }
        return value == null ? org.json.JSONObject.NULL : value;
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }
}
