/*
 * Saves, deletes and lists favorite nodes in the platform database, each call on its own new
 * session.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.dao.PlatformDataAccessObject;

import java.util.List;

/**
 * 平台数据库中用户的收藏夹节点
 */
public class HSQLFavoriteNodeDAO extends PlatformDataAccessObject implements FavoriteNodeDAO {

    /**
     * Built eagerly when the class loads.
     */
    private static HSQLFavoriteNodeDAO instance = new HSQLFavoriteNodeDAO();

    public static HSQLFavoriteNodeDAO getInstance() {
        return instance;
    }

    public void save(FavoriteNode node) throws Exception {
        createSession().save(node);
    }

    public boolean deleteByID(long id) throws Exception {
        return createSession().delete(FavoriteNode.class, id);
    }

    /**
     * Lists the nodes whose user ID field equals userId, in the order the session returns them.
     */
    public List<FavoriteNode> findByUserID(long userId) throws Exception {
        return createSession().listByFieldValue(FavoriteNode.class, EntityDAOConstants.FAVORITENODE.FIELD_USERID, userId);
    }
}
