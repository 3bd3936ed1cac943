/*
 * Base of the directory tree's entries. It holds the parent id, shown name, description and sort
 * index, and createJSONConfig writes them together with the DAO id into a JSON object, which
 * subclasses extend with their own keys.
 */
package com.fr.fs.web.platform.entry;

import com.fr.data.dao.DAOBean;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * An entry of the platform's directory tree, under the entry whose id is parentId.
 */
public abstract class Entry extends DAOBean {

    protected long parentId;
    protected String displayName;
    protected String description;
    protected long sortindex;

    public String getDisplayName() {
        return displayName;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("parentId", parentId);
        jo.put("text", displayName);
        jo.put("description", description);
        jo.put("sortindex", sortindex);
        return jo;
    }
}
