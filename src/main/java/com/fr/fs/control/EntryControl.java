/*
 * Loads tree entries through FSDAOManagerImpl sessions, mapping each numeric type code to an
 * entity class through ENTRY_CLASSES. getFolderNode builds a folder's whole subtree, recursing
 * into child folders first and then adding the leaf entries of each other type.
 */
package com.fr.fs.control;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.cache.decision.category.impl.memory.EntryTreeFolderNode;
import com.fr.fs.dao.FSDAOManagerImpl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;

/**
 * 目录树的节点(Entry), 按类型存于平台数据库的各表中
 */
public class EntryControl {
    public static final int FOLDER = 0;
    public static final int REPORTLET = 1;
    public static final int FILE = 2;
    public static final int URL = 3;
    /**
     * The type codes double as indexes into ENTRY_CLASSES, so code 8 leaves slots 4 to 7 empty.
     */
    public static final int REPORT_PROCESS = 8;

    // 按类型号排列的节点类, 没有节点类的类型号为null
    private static final Class[] ENTRY_CLASSES = new Class[]{
            FolderEntry.class, ReportletEntry.class, FileEntry.class, URLEntry.class, null, null, null, null, ReportProcessEntry.class};

    private static EntryControl instance;

    public static EntryControl getInstance() {
        if (instance == null) {
            instance = new EntryControl();
        }
        return instance;
    }

    public Entry getEntry(int type, long id) throws Exception {
        // Codes outside the array or on an empty slot, such as 5, give null.
        if (type < 0 || type >= ENTRY_CLASSES.length || ENTRY_CLASSES[type] == null) {
            return null;
        }
        return (Entry) FSDAOManagerImpl.getInstance().createSession().load(ENTRY_CLASSES[type], id);
    }

    /**
     * 目录及其下所有的子目录与节点, id为负时是根目录
     */
    public EntryTreeFolderNode getFolderNode(long id) {
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        // A negative id gives a node with no folder, whose children are entries with parentId
        // equal to that id.
        Entry folder = id < 0 ? null : (Entry) session.load(FolderEntry.class, id);
        EntryTreeFolderNode node = new EntryTreeFolderNode(FOLDER, folder);
        for (Object child : session.listByFieldValue(FolderEntry.class, "parentId", Long.valueOf(id))) {
            // Each recursive call opens its own session.
            node.addChild(getFolderNode(((Entry) child).getId()));
        }
        // Starts after FOLDER, so folders are not added a second time as leaves; empty slots are
        // skipped.
        for (int type = REPORTLET; type < ENTRY_CLASSES.length; type++) {
            if (ENTRY_CLASSES[type] == null) {
                continue;
            }
            for (Object child : session.listByFieldValue(ENTRY_CLASSES[type], "parentId", Long.valueOf(id))) {
                node.addChild(type, (Entry) child);
            }
        }
        return node;
    }
}
