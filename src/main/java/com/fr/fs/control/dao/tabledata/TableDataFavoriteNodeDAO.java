/*
 * Saves, deletes and lists a user's favorite nodes by forwarding to TableDataSyncDB.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.FavoriteNodeDAO;

import java.util.List;

/**
 * 基于数据集的收藏夹DAO
 */
public class TableDataFavoriteNodeDAO implements FavoriteNodeDAO {
    private static TableDataFavoriteNodeDAO instance;

    /**
     * Builds the single instance on first use and returns it afterwards.
     */
    public static TableDataFavoriteNodeDAO getInstance() {
        if (instance == null) {
            instance = new TableDataFavoriteNodeDAO();
        }
        return instance;
    }

    public void save(FavoriteNode node) throws Exception {
        TableDataSyncDB.getInstance().saveFavoriteNode(node);
    }

    public boolean deleteByID(long id) throws Exception {
        // The node is looked up first because deleteFavoriteNode takes the object; an unknown ID
        // returns false, and true means the node existed, since deleteFavoriteNode gives no
        // result.
        FavoriteNode node = TableDataSyncDB.getInstance().findFavoriteById(id);
        if (node == null) {
            return false;
        }
        TableDataSyncDB.getInstance().deleteFavoriteNode(node);
        return true;
    }

    public List<FavoriteNode> findByUserID(long userId) throws Exception {
        return TableDataSyncDB.getInstance().findFavoriteNodes(userId);
    }
}
