package com.fr.fs.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * An entry for a report process of the given type.
 */
public class ReportProcessEntry extends Entry {

    private int processType;
    private String mobileCoverId;

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("processType", processType).put("mobileCoverId", mobileCoverId);
    }
}
