/*
 * A user's favourite entry, given by type and entry id. The fields are set only through the
 * constructor, and only getters are shown.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A user's favourite: the entry of the given type and id.
 */
public class FavoriteNode extends DAOBean {

    private long userId;
    private int type;
    private long entryid;

    public FavoriteNode() {
    }

    public FavoriteNode(long userId, int type, long entryid) {
        this.userId = userId;
        this.type = type;
        this.entryid = entryid;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public long getEntryid() {
        return entryid;
    }
}
