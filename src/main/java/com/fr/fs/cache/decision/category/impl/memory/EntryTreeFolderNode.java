/*
 * Tree node for a folder of entries. It is built by adding child folders and typed entries, then
 * turned into a nested JSON array for one user. Subfolders are emitted before direct entries, and
 * each list keeps insertion order.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录树中的一个目录节点: 目录入口本身(根目录为null)与其下的子目录和入口
 */
public class EntryTreeFolderNode {

    private final int type;
    private final Entry folder;
    /**
     * Each element pairs the entry type (an Integer) with the Entry; the casts in
     * createAllEntryJSONArray rely on that order.
     */
    private final List<Object[]> entries = new ArrayList<Object[]>();
    private final List<EntryTreeFolderNode> folders = new ArrayList<EntryTreeFolderNode>();

    public EntryTreeFolderNode(int type, Entry folder) {
        this.type = type;
        this.folder = folder;
    }

    public void addChild(int entryType, Entry entry) {
        entries.add(new Object[]{entryType, entry});
    }

    public void addChild(EntryTreeFolderNode node) {
        folders.add(node);
    }

    /**
     * 目录下所有的子目录与入口, 需检查权限时只给出用户能查看的入口以及含有这些入口的目录
     */
    public JSONArray createAllEntryJSONArray(long userId, boolean checkPrivilege) throws Exception {
        JSONArray ja = new JSONArray();
        for (EntryTreeFolderNode node : folders) {
            // Recurses first. A folder is shown when privilege is not checked, when any descendant
            // survived the filter, or when the user holds privilege on the folder itself.
            JSONArray children = node.createAllEntryJSONArray(userId, checkPrivilege);
            boolean visible = !checkPrivilege || children.length() > 0
                    || UserControl.getInstance().hasEntryPrivilege(userId, node.type, node.folder.getId());
            if (visible) {
                JSONObject jo = node.folder.createJSONConfig();
                jo.put("type", node.type);
                jo.put("isFolder", true);
                // An empty folder gets neither the hasChildren key nor the ChildNodes key.
                if (children.length() > 0) {
                    jo.put("hasChildren", true);
                    jo.put("ChildNodes", children);
                }
                ja.put(jo);
            }
        }
        for (Object[] item : entries) {
            int entryType = (Integer) item[0];
            Entry entry = (Entry) item[1];
            if (!checkPrivilege || UserControl.getInstance().hasEntryPrivilege(userId, entryType, entry.getId())) {
                JSONObject jo = entry.createJSONConfig();
                jo.put("type", entryType);
                ja.put(jo);
            }
        }
        return ja;
    }
}
