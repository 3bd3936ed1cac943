/*
 * A department identified by id, with a parent id, a name and a description. Equality and hashing
 * use only the id, so such departments work as set or map keys regardless of their other fields.
 */
package com.fr.fs.base.entity;

import java.util.Set;

import com.fr.data.dao.DAOBean;

/**
 * A department, under the department whose id is pid. Two departments are equal when they have
 * the same id.
 */
public class Department extends DAOBean {

    private long pid;
    private String name;
    private String description;
    private Set userAndPosts;
    private String parentName;

    public Department() {
    }

    public Department(long id) {
        this.id = id;
    }

    public Department(long id, String name, String description, long pid) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.pid = pid;
    }

    public long getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The only place parentName is set; no constructor fills it.
     */
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * Only the id is compared, so two departments with different names but the same id are equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof Department && ((Department) obj).getId() == getId();
    }

    /**
     * Folds the 64-bit id into an int. For example, id 5 gives 5, while id 2^32 gives (2^32 ^ 1)
     * cast to int, which is 1.
     */
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }
}
