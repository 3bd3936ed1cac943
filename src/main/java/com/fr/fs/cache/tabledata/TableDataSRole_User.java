/*
 * Holds one link between a custom role and a user name for table-data sync, with all three values
 * fixed by the constructor.
 */
package com.fr.fs.cache.tabledata;

/**
 * 表数据同步中自定义角色与用户(按用户名)的一条关系
 */
public class TableDataSRole_User {

    private long id;
    private long sRoleId;
    private String userName;

    public TableDataSRole_User(long id, long sRoleId, String userName) {
        this.id = id;
        this.sRoleId = sRoleId;
        this.userName = userName;
    }

    public long getId() {
        return id;
    }

    public long getsRoleId() {
        return sRoleId;
    }

    public String getUserName() {
        return userName;
    }
}
