/*
 * Persisted record of one role's view value on one home page, built empty for the DAO layer or
 * filled through the three-argument constructor. The role id takes no part in equals or hashCode.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A role's privilege on a home page. Two are equal when they grant the same value on the same
 * home page.
 */
public class RoleHomePagePrivilege extends DAOBean {

    protected long roleid;
    protected long homepageid;
    protected long view;

    public RoleHomePagePrivilege() {
    }

    public RoleHomePagePrivilege(long roleId, long homePageId, long view) {
        this.roleid = roleId;
        this.homepageid = homePageId;
        this.view = view;
    }

    public long getRoleId() {
        return roleid;
    }

    public void setRoleId(long roleId) {
        this.roleid = roleId;
    }

    public long getHomePageId() {
        return homepageid;
    }

    public void setHomePageId(long homePageId) {
        this.homepageid = homePageId;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RoleHomePagePrivilege)) {
            return false;
        }
        RoleHomePagePrivilege other = (RoleHomePagePrivilege) obj;
        return homepageid == other.homepageid && view == other.view;
    }

    /**
     * The home page id is truncated to int. Equal records always share this hash, because equals
     * requires the same home page.
     */
    public int hashCode() {
        return (int) homepageid;
    }
}
