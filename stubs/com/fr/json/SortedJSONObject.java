/* Stand-in for the report server's JSON object that keeps its keys in the order they were put. */
package com.fr.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SortedJSONObject extends JSONObject {
    private final List<String> order = new ArrayList<String>();

    public static JSONObject create() {
        return new SortedJSONObject();
    }

    @Override
    public JSONObject put(String key, Object value) throws JSONException {
        super.put(key, value);
        if (!order.contains(key)) {
            order.add(key);
        }
        return this;
    }

    @Override
    public Iterator<String> keys() {
        return new ArrayList<String>(order).iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : order) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(org.json.JSONObject.quote(key)).append(':')
                    .append(org.json.JSONObject.valueToString(json.opt(key)));
        }
        return sb.append('}').toString();
    }
}
