package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.PostDAO;

/**
 * 基于数据集的职务DAO
 */
public class TableDataPostDAO implements PostDAO {
    private static TableDataPostDAO tpd;

    public static TableDataPostDAO getInstance() {
        if (tpd == null) {
            tpd = new TableDataPostDAO();
        }
        return tpd;
    }

    public Post findByPostName(String postName) throws Exception {
        return TableDataSyncDB.getInstance().findPostByPostName(postName);
    }

    public Post findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findPostById(id);
    }
}
