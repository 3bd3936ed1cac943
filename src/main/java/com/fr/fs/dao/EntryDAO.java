/*
 * Subclasses name an entry class, and findAll lists that class through a new platform session.
 */
package com.fr.fs.dao;

import java.util.List;

/**
 * 一类节点(Entry)的访问对象
 */
public abstract class EntryDAO extends PlatformDataAccessObject {

    protected abstract Class getEntryClass();

    public List findAll() throws Exception {
        return createSession().list(getEntryClass());
    }
}
