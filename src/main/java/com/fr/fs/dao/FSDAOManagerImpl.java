/*
 * Eagerly created singleton that hands out DataAccessObjectSession objects on PlatformDB; the
 * no-argument form uses DatabaseAction.NORMAL.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAction;
import com.fr.fs.FSHelper;
import com.fr.web.core.db.PlatformDB;

/**
 * 平台数据库的会话:先注册平台的映射, 再在平台数据库上开会话
 */
public class FSDAOManagerImpl {

    private static FSDAOManagerImpl instance = new FSDAOManagerImpl();

    public static FSDAOManagerImpl getInstance() {
        return instance;
    }

    public DataAccessObjectSession createSession() {
        return createSession(DatabaseAction.NORMAL);
    }

    public DataAccessObjectSession createSession(DatabaseAction action) {
        // Runs on each session request, before the session is built, so each new session is
        // created after the platform mappers are registered.
        FSHelper.registerPlatformMappers();
        return new DataAccessObjectSession(PlatformDB.getDB(), action);
    }
}
