/*
 * Base class whose helpers let DAOs open platform sessions through FSDAOManagerImpl and end them;
 * rollback and close both accept null, so they can run in cleanup code even when opening the
 * session failed.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAction;
import com.fr.general.FRLogger;

/**
 * 平台数据库的访问对象
 */
public abstract class PlatformDataAccessObject {

    protected DataAccessObjectSession createSession() {
        return FSDAOManagerImpl.getInstance().createSession();
    }

    protected DataAccessObjectSession createSession(DatabaseAction action) {
        return FSDAOManagerImpl.getInstance().createSession(action);
    }

    protected void rollbackSession(DataAccessObjectSession session) {
        if (session != null) {
            // A failed rollback is logged, not rethrown, so it cannot hide the exception that
            // caused the rollback.
            try {
                session.rollback();
            } catch (Exception e) {
                FRLogger.getLogger().error("RollBack Failed : " + e.getMessage(), e);
            }
        }
    }

    protected void closeSession(DataAccessObjectSession session) {
        if (session != null) {
            session.closeTransaction();
        }
    }
}
