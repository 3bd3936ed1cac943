/*
 * Finds posts in the platform database by name or by ID, each call on a new session.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.dao.PlatformDataAccessObject;

import java.util.List;

/**
 * 平台数据库中的职务
 */
public class HSQLPostDAO extends PlatformDataAccessObject implements PostDAO {

    /**
     * Built eagerly when the class loads.
     */
    private static HSQLPostDAO instance = new HSQLPostDAO();

    public static HSQLPostDAO getInstance() {
        return instance;
    }

    /**
     * Takes the first post with that name, or null if none has it; a repeated name is not
     * reported.
     */
    public Post findByPostName(String postName) throws Exception {
        List list = createSession().listByFieldValue(Post.class, EntityDAOConstants.POST.FIELD_NAME_NAME, postName);
        return list.isEmpty() ? null : (Post) list.get(0);
    }

    public Post findByID(long id) throws Exception {
        return (Post) createSession().load(Post.class, id);
    }
}
