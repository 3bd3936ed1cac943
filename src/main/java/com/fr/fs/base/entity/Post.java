/*
 * A post with a name and a description. Equality and hashing use only the id, as in Department.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * A post (job title). Two posts are equal when they have the same id.
 */
public class Post extends DAOBean {

    private String postname;
    private String description;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    public Post(String postname, String description) {
        this.postname = postname;
        this.description = description;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    /**
     * Only the id is compared, so two posts with different names but the same id are equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof Post && ((Post) obj).getId() == getId();
    }

    /**
     * Folds the 64-bit id into an int by XOR of its high and low halves. For example, id 7 gives
     * 7.
     */
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }
}
