/*
 * Looks up posts by name or by ID through TableDataSyncDB; no write method is offered.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.PostDAO;

/**
 * 基于数据集的职务DAO
 */
public class TableDataPostDAO implements PostDAO {
    private static TableDataPostDAO instance;

    /**
     * Creates the instance once, on the first call.
     */
    public static TableDataPostDAO getInstance() {
        if (instance == null) {
            instance = new TableDataPostDAO();
        }
        return instance;
    }

    public Post findByPostName(String postName) throws Exception {
        return TableDataSyncDB.getInstance().findPostByPostName(postName);
    }

    public Post findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findPostById(id);
    }
}
