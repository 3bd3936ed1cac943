/* Stand-in for the report server's JSON array: hands its work on to org.json. */
package com.fr.json;

import java.util.Collection;

public class JSONArray {
    final org.json.JSONArray json;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    public JSONArray(String text) throws JSONException {
        try {
            this.json = new org.json.JSONArray(text);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray(Collection<?> values) {
        this();
        for (Object value : values) {
            json.put(JSONObject.unwrap(value));
        }
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    public int length() {
        return json.length();
    }

    public Object get(int index) throws JSONException {
        try {
            return JSONObject.wrap(json.get(index));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) throws JSONException {
        try {
            return json.get(index).toString();
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
