package com.fr.fs.base.entity;

import java.util.Comparator;

import com.fr.data.dao.DAOBean;

/**
 * A role (company role or custom role): a stored bean with a description and a sort index.
 * Two roles are equal when they are of the same kind and have the same id.
 */
public abstract class RoleBean extends DAOBean {

    protected String description;
    protected long sortindex;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSortindex() {
        return sortindex;
    }

    public void setSortindex(long sortindex) {
        this.sortindex = sortindex;
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((RoleBean) obj).getId() == getId();
    }

    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }

    /**
     * Orders roles by their sort index.
     */
    public static class RoleSORTComparator implements Comparator<RoleBean> {

        private static final RoleSORTComparator INSTANCE = new RoleSORTComparator();

        public static RoleSORTComparator getInstance() {
            return INSTANCE;
        }

        public int compare(RoleBean o1, RoleBean o2) {
            return o1.getSortindex() < o2.getSortindex() ? -1 : (o1.getSortindex() == o2.getSortindex() ? 0 : 1);
        }
    }
}
