/*
 * Sets up and serves the database-synchronised data access layer: every DAO getter hands out an
 * HSQL-backed singleton, and `init` prepares the platform database before synchronising with the
 * table data. `init` first runs a one-time migration of old sync data, guarded by the `FSConfig`
 * sync-transferred flag. It then checks role initialisation, releases the `TableDataSyncDB`
 * connection, and runs a `TableDataSyncAction` either on the sync thread or inline. Finally it
 * resets the shared timer. `syncDataFromTDControl` copies the data set name, column indices,
 * timing and every role, privilege and entity table data from the `TableDataDAOControl` instance
 * onto this one, including the flag that picks the sync path in `init`.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.tabledata.TableDataSyncAction;
import com.fr.fs.cache.tabledata.TableDataSyncAndPersistenceThreadHolder;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCompanyRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLDepartmentDAO;
import com.fr.fs.control.dao.hsqldb.HSQLFavoriteNodeDAO;
import com.fr.fs.control.dao.hsqldb.HSQLPostDAO;
import com.fr.fs.control.dao.hsqldb.HSQLUserDAO;
import com.fr.fs.control.dao.transfer.SyncDataTransManager;
import com.fr.general.FRLogger;
import com.fr.stable.bridge.StableFactory;

/**
 * 与数据库同步的Dao
 */
public class SyncDaoControl extends TableDataDAOControl {

    /**
     * Created on first use in `getInstance`, which is synchronized so concurrent first calls still
     * see one instance.
     */
    private static SyncDaoControl instance;

    //单例
    public static synchronized SyncDaoControl getInstance() {
        if (instance == null) {
            instance = new SyncDaoControl();
        }
        return instance;
    }

    /**
     * 获得Dao管理类类型
     */
    @Override
    public int getControlType() {
        return 2;
    }

    /**
     * 获得角色Dao
     */
    @Override
    public CompanyRoleDAO getCompanyRoleDAO() {
        return HSQLCompanyRoleDAO.getInstance();
    }

    /**
     * 获得自定义角色Dao
     */
    @Override
    public CustomRoleDAO getCustomRoleDAO() {
        return HSQLCustomRoleDAO.getInstance();
    }

    /**
     * 获得用户Dao
     */
    @Override
    public UserDAO getUserDAO() {
        return HSQLUserDAO.getInstance();
    }

    /**
     * 初始化
     */
    @Override
    public boolean init() {
        //未迁移时把设置中旧的同步数据迁移到平台数据库, 只做一次
        if (!FSConfig.getProviderInstance().isSyncTransferred()) {
            // The flag is set before the attempt, so a migration that throws is not retried by a
            // later `init` in this run. `writeResource` at the end, which stores the settings, is
            // reached only if every earlier step succeeds.
            FSConfig.getProviderInstance().setSyncTransferred(true);
            try {
                //先建好平台表, 免得迁移中途建表时补上的角色与迁来的ID冲突
                HSQLCompanyRoleDAO.getInstance().checkAllJobInit();
                // The sync database is released and built again after the tables exist, so the
                // transfer works on a fresh `TableDataSyncDB` instance.
                TableDataSyncDB.release();
                TableDataSyncDB.getInstance().reinit();
                SyncDataTransManager.getInstance().transferSyncData();
                FSConfig.getProviderInstance().writeResource();
            } catch (Exception e) {
                // Migration failures are only logged; `init` goes on with synchronisation and
                // still returns true.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        //已迁移时检查角色初始化
        if (FSConfig.getProviderInstance().isSyncTransferred()) {
            HSQLCompanyRoleDAO.getInstance().checkAllJobInit();
        }
        //同步前释放连接
        TableDataSyncDB.release();
        // This is this object's own copy of the new-version flag, filled by
        // `syncDataFromTDControl`. When true, the sync is queued on the background sync thread and
        // `init` returns without waiting. Otherwise the sync runs inline and `init` blocks until
        // it finishes.
        if (isNewVersion()) {
            //交给同步线程处理
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataSyncThread().triggerWork(new TableDataSyncAction());
        } else {
            //在当前线程直接同步
            new TableDataSyncAction().work();
        }
        // Both timer arguments are the same gap, read from the shared `TableDataDAOControl`
        // instance rather than from this object's copied `InitGapTime`.
        TableDataSyncAndPersistenceThreadHolder.getInstance().resetTimer(TableDataDAOControl.getInstance().getInitGapTimeAsMillisecond(), TableDataDAOControl.getInstance().getInitGapTimeAsMillisecond());
        // Always true, whether or not the migration succeeded.
        return true;
    }

    /**
     * 从TD控制类中同步数据
     */
    public void syncDataFromTDControl() {
        // Copies each setting one by one. A setting that `TableDataDAOControl` gains but this list
        // lacks keeps whatever value this instance already held.
        setDsName(TableDataDAOControl.getInstance().getDsName());
        setUserNameIndex(TableDataDAOControl.getInstance().getUserNameIndex());
        setPasswordIndex(TableDataDAOControl.getInstance().getPasswordIndex());
        setDepartmentIndex(TableDataDAOControl.getInstance().getDepartmentIndex());
        setPostIndex(TableDataDAOControl.getInstance().getPostIndex());
        setRoleIndex(TableDataDAOControl.getInstance().getRoleIndex());
        setNameIndex(TableDataDAOControl.getInstance().getNameIndex());
        setEmailIndex(TableDataDAOControl.getInstance().getEmailIndex());
        setMobileIndex(TableDataDAOControl.getInstance().getMobileIndex());
        setInitGapTime(TableDataDAOControl.getInstance().getInitGapTime());
        setTimeout(TableDataDAOControl.getInstance().getTimeout());
        setNewVersion(TableDataDAOControl.getInstance().isNewVersion());
        setjRoleTableData(TableDataDAOControl.getInstance().getJRoleTableData());
        setjRolePrivilegeTableData(TableDataDAOControl.getInstance().getJRolePrivilegeTableData());
        setjRoleESPrivilegeTableData(TableDataDAOControl.getInstance().getJRoleESPrivilegeTableData());
        setjRole_ModuleTableData(TableDataDAOControl.getInstance().getJRole_ModuleTableData());
        setjRole_DataConnectionPrivilegeTableData(TableDataDAOControl.getInstance().getJRoleDataConnectionPrivilegeTableData());
        setjRole_TemplatePrivilegeTableData(TableDataDAOControl.getInstance().getJRoleTemplatePrivilegeTableData());
        setjRole_HomePageTableData(TableDataDAOControl.getInstance().getCompanyRoleHomePageTableData());
        setCompanyRole_DepAndCRolePrivilegeTableData(TableDataDAOControl.getInstance().getCompanyRoleDepAndCRolePrivilegeTableData());
        setCompanyRoleAndUserRelation(TableDataDAOControl.getInstance().getCompanyRoleAndUserRelation());
        setsRoleTableData(TableDataDAOControl.getInstance().getSRoleTableData());
        setsRole_DataConnectionPrivilegeTableData(TableDataDAOControl.getInstance().getSRoleDataConnectionPrivilegeTableData());
        setsRole_UserTableData(TableDataDAOControl.getInstance().getSRole_UserTableData());
        setsRolePrivilegeTableData(TableDataDAOControl.getInstance().getSRolePrivilegeTableData());
        setsRole_ModuleTableData(TableDataDAOControl.getInstance().getSRole_ModuleTableData());
        setsRole_TemplatePrivilegeTableData(TableDataDAOControl.getInstance().getSRoleTemplatePrivilegeTableData());
        setsRoleESPrivilegeTableData(TableDataDAOControl.getInstance().getSRoleESPrivilegeTableData());
        setCustomRoleAndUserRelation(TableDataDAOControl.getInstance().getCustomRoleAndUserRelation());
        setsRole_HomePageTableData(TableDataDAOControl.getInstance().getCustomRoleHomePageTableData());
        setCustomRole_DepAndCRolePrivilegeTableData(TableDataDAOControl.getInstance().getCustomRoleDepAndCRolePrivilegeTableData());
        setBIReportTableData(TableDataDAOControl.getInstance().getBIReportTabledata());
        setFavoriteNodeTableData(TableDataDAOControl.getInstance().getFavoriteNodeTableData());
        setBISharedReportTableData(TableDataDAOControl.getInstance().getBISharedReportTableData());
        setPostTableData(TableDataDAOControl.getInstance().getPostTableData());
        setDepartmentTableData(TableDataDAOControl.getInstance().getDepartmentTableData());
        setUserTableData(TableDataDAOControl.getInstance().getUserTableData());
        setCompanyRole_PlateTableData(TableDataDAOControl.getInstance().getCompanyRole_PlateTableData());
        setCustomRole_PlateTableData(TableDataDAOControl.getInstance().getCustomRole_PlateTableData());
        setPv(TableDataDAOControl.getInstance().getPv());
    }

    @Override
    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return HSQLFavoriteNodeDAO.getInstance();
    }

    @Override
    public DepartmentDAO getDepartmentDAO() {
        return HSQLDepartmentDAO.getInstance();
    }

    @Override
    public PostDAO getPostDAO() {
        return HSQLPostDAO.getInstance();
    }

    /**
     * 按类型获取标记的DAO
     */
    @Override
    public <T> T getOpenDAO(Class<? extends T> clazz) {
        // Looks up the object registered under this class's name for the given type. The cast is
        // unchecked, so a mismatched `T` fails only where the caller uses the result.
        return (T) StableFactory.getMarkedObject(SyncDaoControl.class.getName(), clazz);
    }
}
