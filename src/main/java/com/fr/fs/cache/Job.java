/*
 * One department and post pair of a user; two jobs are equal when both ids match.
 */
package com.fr.fs.cache;

import java.io.Serializable;

/**
 * 用户的一个职务: 部门与岗位
 */
public class Job implements Serializable {

    private long departmentID;
    private long postID;

    public Job(long departmentID, long postID) {
        this.departmentID = departmentID;
        this.postID = postID;
    }

    public long getDepartmentID() {
        return departmentID;
    }

    public long getPostID() {
        return postID;
    }

    public boolean equals(Object obj) {
        return obj instanceof Job
                && ((Job) obj).departmentID == departmentID
                && ((Job) obj).postID == postID;
    }

    public int hashCode() {
        // Example: department 3 and post 7 give 3*31+7 = 100.
        return (int) (departmentID * 31 + postID);
    }
}
