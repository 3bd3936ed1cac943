/*
 * A node of the management page module tree. It points to its parent by id and carries a name, a
 * description and a priority.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A module of the platform's management page, under the module whose id is parentId.
 */
public class PlatformManageModule extends DAOBean {

    private long parentId;
    private String name;
    private String description;
    private int priority;

    public PlatformManageModule() {
    }

    /**
     * The id is the third argument and is set directly. PlateController.supportModules reads it
     * back through getId.
     */
    public PlatformManageModule(String name, String description, long id, long parentId, int priority) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.parentId = parentId;
        this.priority = priority;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }
}
