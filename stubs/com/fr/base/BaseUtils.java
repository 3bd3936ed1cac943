/* Stand-in for the report server's base helpers: JSON text decoding and the licence file check. */
package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class BaseUtils {

    /**
     * The JSON array or object that the text holds; null for blank text.
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed);
    }

    /**
     * No licence file is ever found: the licence check stays closed.
     */
    public static boolean checkLicExist() {
        return false;
    }
}
