/*
 * Looks up a post's name by ID through the post DAO of the currently configured user data control,
 * using one lazily created shared instance.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;

/**
 * 职务
 */
public class PostControl {
    private static PostControl instance;

    public static PostControl getInstance() {
        if (instance == null) {
            instance = new PostControl();
        }
        return instance;
    }

    /**
     * 职务名, 职务不存在时为null
     */
    public String getPostName(long postID) throws Exception {
        // Negative IDs skip the DAO and give null, as does an ID the DAO finds no post for.
        Post post = postID < 0 ? null : FSConfig.getProviderInstance().getControl().getPostDAO().findByID(postID);
        return post == null ? null : post.getPostname();
    }
}
