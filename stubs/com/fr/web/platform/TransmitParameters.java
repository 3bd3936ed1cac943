/* Stand-in for the report server's parameters handed on to a template: named values, stored as the text of a JSON object. */
package com.fr.web.platform;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fr.base.Parameter;
import com.fr.data.dao.FCValueMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class TransmitParameters {

    /**
     * Stores the parameters as the text of createJSON() and reads them back from it.
     */
    public static final FCValueMapper<String, TransmitParameters> TRANPARAM_VALUE_MAPPER = new FCValueMapper<String, TransmitParameters>() {

        public String field2Value(TransmitParameters field) {
            try {
                return field == null ? null : field.createJSON().toString();
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public TransmitParameters value2Field(String value) {
            if (value == null || value.length() == 0) {
                return null;
            }
            try {
                JSONObject jo = new JSONObject(value);
                Parameter[] parameters = new Parameter[jo.length()];
                int i = 0;
                for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                    String name = it.next();
                    parameters[i++] = new Parameter(name, jo.get(name));
                }
                return new TransmitParameters(parameters);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    };

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public TransmitParameters(Parameter[] parameters) {
        for (Parameter p : parameters) {
            values.put(p.getName(), p.getValue());
        }
    }

    public Parameter[] toArray() {
        Parameter[] result = new Parameter[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result[i++] = new Parameter(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            jo.put(entry.getKey(), entry.getValue());
        }
        return jo;
    }
}
