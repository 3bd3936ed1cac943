package com.fr.schedule.output;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * Something done with the files a schedule task outputs. Each kind is stored in its own table and
 * configured by its JSON config.
 */
public abstract class OutputFileAction extends DAOBean {

    /**
     * Prepares the action kind before it is used; nothing to do for the built-in kinds.
     */
    public void init() {
    }

    /**
     * Reads the action's settings from its JSON config.
     *
     * @return this action
     */
    public abstract OutputFileAction analyzeJSON(JSONObject jo) throws JSONException;

    public JSONObject createJSONConfig() throws JSONException {
        return new JSONObject().put("id", getId());
    }

    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        try {
            return createJSONConfig().equals(((OutputFileAction) obj).createJSONConfig());
        } catch (JSONException e) {
            return false;
        }
    }

    public int hashCode() {
        return (int) getId();
    }
}
