/*
 * Cached value for one entry privilege, keyed by entry type and id, carrying view, authorize and
 * edit values that can be changed after creation. equals and hashCode look only at type and id, so
 * a set holds one record per entry whatever its values. The two-argument factory leaves view at 1
 * and the other values at 0.
 */
package com.fr.fs.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 入口权限: 入口的类型与ID, 以及查看, 授权(设计)和编辑的权限值.
 * 两个实例的类型与ID相同即视为同一入口.
 */
public class EntryTypeAndID implements Serializable {

    private int type;
    private long id;
    /**
     * Starts at 1, while authorized and edit start at 0.
     */
    private long view = 1;
    private long authorized;
    private long edit;

    private EntryTypeAndID(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public static EntryTypeAndID getInstance(int type, long id) {
        return new EntryTypeAndID(type, id);
    }

    public static EntryTypeAndID getInstance(int type, long id, long view, long authorized, long edit) {
        EntryTypeAndID entry = new EntryTypeAndID(type, id);
        entry.view = view;
        entry.authorized = authorized;
        entry.edit = edit;
        return entry;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }

    public long getEdit() {
        return edit;
    }

    public void setEdit(long edit) {
        this.edit = edit;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", type);
        jo.put("id", id);
        jo.put("view", view);
        // The authorize value goes out under the key design.
        jo.put("design", authorized);
        jo.put("edit", edit);
        return jo;
    }

    public boolean equals(Object obj) {
        return obj instanceof EntryTypeAndID
                && ((EntryTypeAndID) obj).type == type
                && ((EntryTypeAndID) obj).id == id;
    }

    public int hashCode() {
        // Example: type 2 and id 10 give 10*31+2 = 312.
        return (int) (id * 31 + type);
    }

    public String toString() {
        // Prints the type, then the id, with no separator: type 1 with id 23 gives 123.
        return String.valueOf(type) + id;
    }
}
