/*
 * Carries a favorite during table-data sync, with a user name in place of a user ID.
 * getFavoriteNode rebuilds a FavoriteNode for a given user ID, keeping the original favorite ID,
 * type and entry ID.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.FavoriteNode;

/**
 * 表数据同步中的一个收藏: 按用户名记录, 取出时换成用户ID
 */
public class TableDataFavoriteNode {

    private long id;
    private String userName;
    private int type;
    private long entryid;

    /**
     * Only the ID is set; the user name stays null, and type and entry ID stay 0, until the
     * setters run.
     */
    public TableDataFavoriteNode(long id) {
        this.id = id;
    }

    public TableDataFavoriteNode(String userName, FavoriteNode node) {
        this(node.getId());
        this.userName = userName;
        this.type = node.getType();
        this.entryid = node.getEntryid();
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    public FavoriteNode getFavoriteNode(long userId) {
        FavoriteNode node = new FavoriteNode(userId, type, entryid);
        node.setId(id);
        return node;
    }
}
