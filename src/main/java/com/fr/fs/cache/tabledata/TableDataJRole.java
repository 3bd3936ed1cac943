/*
 * Holds one job role for table-data sync, named by department and post name, plus department ID,
 * mark value, parent ID and description. Only the ID is fixed at construction; every other field
 * is set afterwards.
 */
package com.fr.fs.cache.tabledata;

/**
 * 表数据同步中的一个岗位角色: 按部门名与岗位名记录
 */
public class TableDataJRole {

    private long id;
    private String dpName;
    private String postName;
    private String description;
    /**
     * Boxed, so getDpId returns null until setDpId is called; the setter takes a primitive, so the
     * field cannot be set back to null.
     */
    private Long dpId;
    private String dpMarkValue;
    /**
     * Stays 0 unless setParentId is called.
     */
    private long parentId;

    public TableDataJRole(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getDpId() {
        return dpId;
    }

    public void setDpId(long dpId) {
        this.dpId = dpId;
    }

    public String getDpMarkValue() {
        return dpMarkValue;
    }

    public void setDpMarkValue(String dpMarkValue) {
        this.dpMarkValue = dpMarkValue;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
