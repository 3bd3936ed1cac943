/*
 * A company role identified by a department id and a post id, with the description and sort index
 * inherited from RoleBean. It is turned into a JSON object for clients.
 */
package com.fr.fs.base.entity;

import java.util.Set;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A company role: the pair of a department and a post.
 */
public class CompanyRole extends RoleBean {

    private long departmentId;
    private long postId;
    private Set entryPrivileges;

    public CompanyRole() {
    }

    public CompanyRole(long id) {
        this.id = id;
    }

    /**
     * postId comes before departmentId here, which is the reverse of the field order. Callers must
     * keep this order, because both arguments are long and a swap would still compile.
     */
    public CompanyRole(long postId, long departmentId, String description) {
        this.postId = postId;
        this.departmentId = departmentId;
        this.description = description;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    /**
     * Writes id, departmentid, postid, description and sortindex. The keys departmentid and postid
     * match the column names in FSHelper, and the entry privileges are left out.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("departmentid", departmentId);
        jo.put("postid", postId);
        jo.put("description", description);
        jo.put("sortindex", sortindex);
        return jo;
    }
}
