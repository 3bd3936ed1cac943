package com.fr.fs.base.entity;

import java.util.Set;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A custom role: a named role that users are put in. A role taken from the synchronised
 * table data is of type 0, one added by hand of type 1.
 */
public class CustomRole extends RoleBean {

    private String rolename;
    private Set users;
    private Set entryPrivileges;
    private boolean sync;

    public CustomRole() {
    }

    public CustomRole(long id) {
        this.id = id;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public int getCustomRoleType() {
        return sync ? 0 : 1;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("rolename", rolename);
        jo.put("text", rolename);
        jo.put("description", description);
        jo.put("sortindex", sortindex);
        return jo;
    }
}
