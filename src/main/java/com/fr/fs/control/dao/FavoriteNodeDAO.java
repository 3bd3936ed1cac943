/*
 * Saves, deletes and lists favorite nodes, which belong to a user through their user ID.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.FavoriteNode;

import java.util.List;

/**
 * 收藏夹节点的访问对象
 */
public interface FavoriteNodeDAO {

    void save(FavoriteNode node) throws Exception;

    boolean deleteByID(long id) throws Exception;

    List<FavoriteNode> findByUserID(long userId) throws Exception;
}
