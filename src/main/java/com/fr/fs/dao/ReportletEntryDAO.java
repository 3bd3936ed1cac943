/*
 * Data access for template entries. A shared instance supplies ReportletEntry as the entry class
 * to EntryDAO and reads rows by id or by template path.
 */
package com.fr.fs.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

import java.util.List;

/**
 * 模板节点的访问对象
 */
public class ReportletEntryDAO extends EntryDAO {

    private static ReportletEntryDAO instance = new ReportletEntryDAO();

    public static ReportletEntryDAO getInstance() {
        return instance;
    }

    protected Class getEntryClass() {
        return ReportletEntry.class;
    }

    public ReportletEntry findByID(long id) throws Exception {
        // Loads by primary key through the session that createSession returns on each call.
        return (ReportletEntry) createSession().load(ReportletEntry.class, id);
    }

    /**
     * 模板路径为path的节点
     */
    public List findByPath(String path) throws Exception {
        // Matches on the entity field webletPath, so several entries that point at the same
        // template can all be returned.
        return createSession().listByFieldValue(ReportletEntry.class, "webletPath", path);
    }
}
