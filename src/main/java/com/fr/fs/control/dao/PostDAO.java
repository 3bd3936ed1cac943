/*
 * Looks up a single post either by its name or by its ID.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Post;

/**
 * 职务的访问对象
 */
public interface PostDAO {

    Post findByPostName(String postName) throws Exception;

    Post findByID(long id) throws Exception;
}
