/*
 * Reads and changes the rows that grant a role access to entries, ES items, modules, home pages,
 * templates, data connections, departments or custom roles, and plate-specific items. Concrete
 * subclasses supply the entity classes and relation mappers, and so pick the tables. Reads pass a
 * role id and a relation mapper to one shared helper that builds a DAOHashSet on a short-lived
 * session. Most public writers open a session and begin a transaction, then hand it to a public
 * session-taking variant that deletes removed rows before saving added ones. They then commit, or
 * roll back and rethrow, and close the session in every case. Transfer methods copy whole
 * privilege sets in one transaction, and sortByEntryID rotates the entry ids of privilege rows
 * through a caller's session.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAction;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.PlateController;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.fs.dao.PlatformDataAccessObject;
import com.fr.general.FRLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 与角色相关的表的访问对象
 */

public abstract class HSQLRoleDAO extends PlatformDataAccessObject implements RoleDAO {

    /**
     * 根据角色ID,获取其拥有的权限
     *
     * @param roleId 角色ID
     * @return 角色拥有的权限
     */
    public Set<RoleEntryPrivilege> getEntryPrivileges(long roleId) throws Exception {
        // Like every getter below, this delegates to getPrivileges, so a negative role id yields
        // null rather than an empty set.
        return getPrivileges(roleId, getEntryRelation());
    }

    /**
     * Subclasses return the relation mapper for each privilege kind; the mapper decides which
     * linked rows getPrivileges collects for the role.
     */
    protected abstract RelationFCMapper getEntryRelation();

    /**
     * 根据角色ID,获取其拥有的部门或自定义角色权限
     * @param roleId 角色ID
     * @return 部门或自定义角色权限
     * @throws Exception
     */
    public Set<RoleDepAndCRolePrivilege> getDepAndCrolePrivileges(long roleId) throws Exception {
        return getPrivileges(roleId, getDepAndCroleRelation());
    }

    /**
     * 根据角色ID,获取其拥有的ES权限
     *
     * @param roleId 角色ID
     * @return 角色拥有的权限
     */
    public Set<RoleESPrivilege> getESPrivileges(long roleId) throws Exception {
        return getPrivileges(roleId, getESRelation());
    }

    /**
     * 根据角色id拿到模块权限
     * @param roleId roleId
     * @return 角色
     * @throws Exception e
     */
    public Set<RoleModulePrivilege> getModulePrivileges(long roleId) throws Exception {
        return getPrivileges(roleId, getModuleRelation());
    }

    /**
     * 根据角色id拿到首页权限
     * @param roleId roleId
     * @return 角色
     * @throws Exception e
     */
    public Set<RoleHomePagePrivilege> getHomePagePrivileges(long roleId) throws Exception {
        return getPrivileges(roleId, getHomePageRelation());
    }

    /**
     * 根据角色ID，获取其拥有的特定平台的权限
     * @param roleId
     * @param plateName
     * @return
     * @throws Exception
     */
    public Set<RelationObject> getPrivilegesWithPlateName(long roleId, String plateName) throws Exception {
        // The mapper is resolved on each call from the plate name, and updatePlatePrivileges
        // resolves it the same way, so reads and writes for one plate go through the same
        // relation.
        return getPrivileges(roleId, getRelationFCMapperWithPlateName(plateName));
    }

    /**
     * 根据角色id,获取角色模板权限
     *
     * @param roleId roleId
     * @return 角色模板权限
     */
    public Set<RoleTemplatePrivilege> getTemplatePrivileges(long roleId) throws Exception {
        return getPrivileges(roleId, getTemplateRelation());
    }

    /**
     * 根据角色ID，获取角色拥有的数据连接权限
     * @param roleId 角色ID
     * @return 拥有权限的角色
     * @throws Exception e
     */
    public Set<RoleDataConnectionPrivilege> getDataConnectionPrivileges(long roleId) throws Exception {
        return getPrivileges(roleId, getDataConnectionRelation());
    }

    protected abstract RelationFCMapper getESRelation();

    protected abstract RelationFCMapper getModuleRelation();

    protected abstract RelationFCMapper getHomePageRelation();

    protected abstract RelationFCMapper getTemplateRelation();

    protected abstract RelationFCMapper getDataConnectionRelation();

    protected abstract RelationFCMapper getDepAndCroleRelation();

    /**
     * This is the only mapper getter that takes an argument; both the plate read and the plate
     * update depend on it.
     */
    protected abstract RelationFCMapper getRelationFCMapperWithPlateName(String plateName);

    /**
     * 根据关联映射查询角色的权限
     *
     * @param roleId 角色ID
     * @throws Exception e
     * @return 查出的权限
     */
    private Set getPrivileges(long roleId, RelationFCMapper relation) throws Exception {
        // Negative ids are rejected before any session opens, and the caller gets null, so every
        // public getter above can return null.
        if (roleId < 0) {
            return null;
        }
        // Opened outside the try, so if createSession throws there is no session to close and the
        // finally block is never entered.
        DataAccessObjectSession session = createSession();
        try {
            // toSet runs inside the try, so the set is filled before closeSession in the finally
            // block releases the session; the role id is passed boxed as a Long.
            return new DAOHashSet(session,
                    relation, getRoleClass(), new Long(roleId)).toSet();
        } finally {
            closeSession(session);
        }
    }

    /**
     * 更新角色拥有的部门或自定义角色的权限
     *
     * @param roleId      角色ID
     * @param addPrivileges        添加的部门或自定义角色
     * @param removePrivileges       删除的部门或自定义角色
     * @throws java.lang.Exception e
     */
    public void updateDepAndCrolePrivilege(long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        // A negative role id makes this a silent no-op; no exception tells the caller that nothing
        // was written.
        if (roleId < 0) {
            return;
        }

        DataAccessObjectSession session = null;
        try {
            // Created inside the try, so if createSession itself throws, rollbackSession and
            // closeSession are still reached with session still null.
            session = createSession();
            session.beginTransaction();
            // The session variant checks that the role exists and throws DAOException if it does
            // not, which lands in the catch below and rolls back.
            updateDepAndCrolePrivilege(session, roleId, addPrivileges, removePrivileges);
            session.commit();
        } catch (Exception e) {
            // Rolling back first keeps partial removes or adds from persisting; the same exception
            // is then rethrown so the caller sees the original cause.
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 更新角色的权限
     *
     * @param roleId      角色ID
     * @param addPrivileges        添加的权限
     * @param removePrivileges     删除的权限
     */
    public void updateEntryPrivileges(long roleId, List<EntryTypeAndID> addPrivileges,
                                      List<EntryTypeAndID> removePrivileges) throws Exception {
        // The session variant repeats this guard, so a negative id never reaches the database on
        // either path.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // Inside the variant, removals run before additions, so an entry listed in both lists
            // ends up granted.
            updateEntryPrivileges(session, roleId, addPrivileges, removePrivileges);
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 更新角色的权限
     *
     * @param roleId      角色ID
     * @param addPrivileges        添加的权限
     * @param removePrivileges     删除的权限
     */
    public void updateESPrivileges(long roleId, List<EntryTypeAndID> addPrivileges,
                                   List<EntryTypeAndID> removePrivileges) throws Exception {
        // This check overlaps createDAOSession, which also rejects ids that RoleCheckUtils marks
        // as not normal.
        if (roleId < 0) {
            return;
        }
        // createDAOSession returns an open session with a begun transaction and a role already
        // found, or null when RoleCheckUtils rejects the id; on null this method returns without
        // writing.
        DataAccessObjectSession session = createDAOSession(roleId);
        if (session == null) {
            return;
        }
        try {
            // The variant loads the role a second time in the same transaction before changing
            // rows.
            updateESPrivileges(session, roleId, addPrivileges, removePrivileges);
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            // Closing here is required because createDAOSession hands ownership of the session to
            // this method.
            closeSession(session);
        }
    }

    /**
     * 让角色拥有或禁止某些数据连接的权限
     * @param roleId 角色ID
     * @param addPrivileges 添加或更新的数据连接表
     * @param removePrivileges 禁止的连接
     * @throws Exception e
     */
    public void updateDataConnectionPrivileges(long roleId, List<String> addPrivileges, List<String> removePrivileges)
            throws Exception {
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();

            // Data connection privileges are keyed by name; the variant only ever grants view
            // access, stored as 1.
            updateDataConnPrivileges(session, roleId,  addPrivileges, removePrivileges);


            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     *
     * @param roleId  roleId
     * @param addPrivileges   addPrivileges
     * @param removePrivileges removePrivileges
     * @throws Exception Exception
     */
    public void updateTemplatePrivileges(long roleId, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges)
            throws Exception {
        // There is no roleId < 0 check here; the RoleCheckUtils test inside createDAOSession is
        // the only id guard on this path.
        DataAccessObjectSession session = createDAOSession(roleId);
        if (session == null) {
            return;
        }
        try {
            updateTemplatePrivileges(session, roleId, addPrivileges, removePrivileges);
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Deletes every template privilege row of every role in one transaction, with no role check.
     */
    public void removeAllTemplatePrivileges() throws Exception {
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            session.delete(getRoleTemplatePrivilegeClass());
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }




    /**
     * Unlike removeAllTemplatePrivileges, this first requires the role to exist, through
     * createDAOSession.
     */
    public void removeTemplatePrivileges(long roleId) throws Exception {
        DataAccessObjectSession session = createDAOSession(roleId);
        if (session == null) {
            return;
        }
        try {
            // deleteByFields matches rows on the entries of this map, and the only entry is the
            // role id, so every template row of the role is deleted.
            HashMap fields = new HashMap(1);
            fields.put("roleId", roleId);
            session.deleteByFields(getRoleTemplatePrivilegeClass(), fields);
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Runs in a transaction where the role has already been found; the variant removes rows
     * matching all four fields before saving new ones.
     */
    public void updateModulePrivileges(long roleId, List<RoleModulePrivilege> addPrivileges, List<RoleModulePrivilege> removePrivileges) throws Exception {
        DataAccessObjectSession session = createDAOSession(roleId);
        if (session == null) {
            return;
        }
        try {
            updateModulePrivileges(session, roleId, addPrivileges, removePrivileges);
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }

    }

    /**
     * Same session pattern; the home page variant saves additions with saveOrUpdateByFields keyed
     * on role and home page id.
     */
    public void updateHomePagePrivileges(long roleId, List<RoleHomePagePrivilege> addPrivileges,
                                         List<RoleHomePagePrivilege> removePrivileges) throws Exception {
        DataAccessObjectSession session = createDAOSession(roleId);
        if (session == null) {
            return;
        }
        try {
            updateHomePagePrivileges(session, roleId, addPrivileges, removePrivileges);
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }


    /**
     * Resolves the plate's relation mapper and also passes the plate name on, because each
     * privilege object is rebuilt for that plate.
     */
    public void updatePlatePrivileges(long roleId, List<RoleEntryPrivilege> addPlates,
                                      List<RoleEntryPrivilege> removePlates, String plateName) throws Exception {
        updatePrivilegesWithPlateName(roleId, getRelationFCMapperWithPlateName(plateName), addPlates, removePlates, plateName);
    }

    /**
     * 与平台相关的权限更新
     * @param roleId
     * @param relation
     * @param added
     * @param removed
     * @param plateName
     * @throws Exception
     */
    private void updatePrivilegesWithPlateName(long roleId,
                                 RelationFCMapper relation,
                                 List added,
                                 List removed,
                                 String plateName) throws Exception{
        // The role is checked in the same transaction in which the set changes run.
        DataAccessObjectSession session = createDAOSession(roleId);
        if(session == null){
            return;
        }
        try {
            // The set is bound to this session, the plate relation and this role, so add and
            // remove act on the role's plate rows inside the open transaction.
            DAOHashSet daoSet = new DAOHashSet(session,
                    relation, getRoleClass(), new Long(roleId));
            if (added != null) {
                int addSize = added.size();
                for (int i = 0; i < addSize; i++) {
                    // Only getEntryid is read from each element; PlateController builds the
                    // plate-specific object from it and the plate name. Elements are cast, so an
                    // element of another type throws ClassCastException and rolls everything back.
                    daoSet.add(PlateController.createPrivilegeObject4Plate(((RoleEntryPrivilege) added.get(i)).getEntryid(), plateName));
                }
            }
            if (removed != null) {
                int removeSize = removed.size();
                for (int i = 0; i < removeSize; i++) {
                    // Here additions run before removals, the reverse of the other update methods,
                    // so for an entry in both lists the removal is applied last.
                    daoSet.remove(PlateController.createPrivilegeObject4Plate(((RoleEntryPrivilege) removed.get(i)).getEntryid(), plateName));
                }
            }
            // One commit covers all adds and removes, so a failure part way through keeps none of
            // them.
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }


    /**
     * 新增角色-RoleEntryPrivilege
     *
     * @param roleId roleId
     * @param privileges 新增的权限
     */
    public void transferEntryPrivileges(long roleId, Set<RoleEntryPrivilege> privileges) throws Exception {
        // roleId is used only for this guard; each privilege is transferred as it is, carrying its
        // own role id.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            // Opened with DatabaseAction.TRANSFER, unlike the plain createSession used by the
            // update methods.
            session = createSession(DatabaseAction.TRANSFER);
            session.beginTransaction();

            if (privileges != null) {
                for (RoleEntryPrivilege privilege : privileges) {
                    try {
                        // A UniqueViolationException for one row is logged and the loop moves on,
                        // so a duplicate does not abort the batch. Any other exception reaches the
                        // outer catch and rolls back every row transferred so far.
                        session.transfer(privilege);
                    } catch (UniqueViolationException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }
            }
            // A null set still begins and commits an empty transaction.
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 新增角色-RoleModulePrivilege
     *
     * @param roleId roleId
     * @param privileges 新增的权限
     */
    public void transferModulePrivileges(long roleId, Set<RoleModulePrivilege> privileges) throws Exception {
        // Same transfer pattern as transferEntryPrivileges, applied to module rows.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession(DatabaseAction.TRANSFER);
            session.beginTransaction();

            if (privileges != null) {
                for (RoleModulePrivilege privilege : privileges) {
                    try {
                        session.transfer(privilege);
                    } catch (UniqueViolationException e) {
                        FRLogger.getLogger().error(e.getMessage());

                    }
                }
            }

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 新增角色-Home page权限
     *
     * @param roleId roleId
     * @param privileges 新增权限
     * @throws Exception Exception
     */
    public void transferHomePagePrivileges(long roleId, Set<RoleHomePagePrivilege> privileges) throws Exception {
        // Same transfer pattern for home page rows; duplicates are logged, not thrown.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession(DatabaseAction.TRANSFER);
            session.beginTransaction();

            if (privileges != null) {
                for (RoleHomePagePrivilege privilege : privileges) {
                    try {
                        session.transfer(privilege);
                    } catch (UniqueViolationException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }
            }

            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 新增角色-RoleESPrivilege
     *
     * @param roleId roleId
     * @param privileges 新增的权限
     */
    public void transferRoleESPrivileges(long roleId, Set<RoleESPrivilege> privileges) throws Exception {
        // Same transfer pattern for ES rows.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession(DatabaseAction.TRANSFER);
            session.beginTransaction();

            if (privileges != null) {
                for (RoleESPrivilege privilege : privileges) {
                    try {
                        session.transfer(privilege);
                    } catch (UniqueViolationException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 新增角色-RoleDataConnectionPrivilege
     *
     * @param roleId roleId
     * @param privileges 新增的权限
     */
    public void transferRoleDataConnectionPrivileges(long roleId, Set<RoleDataConnectionPrivilege> privileges) throws Exception {
        // Same transfer pattern for data connection rows.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession(DatabaseAction.TRANSFER);
            session.beginTransaction();

            if (privileges != null) {
                for (RoleDataConnectionPrivilege privilege : privileges) {
                    try {
                        session.transfer(privilege);
                    } catch (UniqueViolationException e) {
                        FRLogger.getLogger().error(e.getMessage());

                    }
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 新增角色-RoleTemplatePrivilege
     *
     * @param roleId roleId
     * @param privileges 新增的权限
     */
    public void transferRoleTemplatePrivileges(long roleId, Set<RoleTemplatePrivilege> privileges) throws Exception {
        // Same transfer pattern for template rows.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession(DatabaseAction.TRANSFER);
            session.beginTransaction();

            if (privileges != null) {
                for (RoleTemplatePrivilege privilege : privileges) {
                    try {
                        session.transfer(privilege);
                    } catch (UniqueViolationException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * 新增角色-RoleDepAndCRolePrivilege
     *
     * @param roleId roleId
     * @param privileges 新增的权限
     */
    public void transferRoleDepAndCRolePrivileges(long roleId, Set<RoleDepAndCRolePrivilege> privileges) throws Exception {
        // Same transfer pattern for department and custom role rows.
        if (roleId < 0) {
            return;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession(DatabaseAction.TRANSFER);
            session.beginTransaction();

            if (privileges != null) {
                for (RoleDepAndCRolePrivilege privilege : privileges) {
                    try {
                        session.transfer(privilege);
                    } catch (UniqueViolationException e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Opens the transaction shared by the role-checked update methods. On success the caller owns
     * the session and must commit or roll back and then close it.
     */
    private DataAccessObjectSession createDAOSession(long roleId) throws Exception {
        // Ids that RoleCheckUtils flags as not normal give null, and every caller treats null as a
        // silent no-op.
        if (RoleCheckUtils.isNotNormalID(roleId)) {
            return null;
        }
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            // The transaction begins before the load, so the existence check and the caller's
            // later writes share one transaction.
            session.beginTransaction();
            // 判断该角色是否存在
            if (session.load(getRoleClass(), roleId) == null) {
                // Thrown inside the try, so the catch below rolls back and closes the session
                // before rethrowing.
                throw new DAOException("The Role is not existed!");
            }
            return session;
        } catch (Exception e) {
            // Both cleanup calls are needed here because no caller receives the session when this
            // fails.
            rollbackSession(session);
            closeSession(session);
            throw e;
        }
    }

    /**
     * Subclasses name the entity classes. Every load, delete, list and newInstance call in this
     * class goes through these getters, so they choose the tables touched.
     */
    protected abstract Class getRoleClass();

    protected abstract Class getRoleEntryPrivilegeClass();

    protected abstract Class getRoleESPrivilegeClass();

    protected abstract Class getRoleDepAndCrolePrivilegeClass();

    protected abstract Class getRoleModulePrivilegeClass();

    protected abstract Class getRoleHomePagePrivilegeClass();

    protected abstract Class getRoleTemplatePrivilegeClass();

    protected abstract Class getRoleDataConnectionPrivilegeClass();

    /**
     * Identifies a privilege row for sorting by role id, entry type and entry id, ignoring the
     * row's own id and its flags. doSortByEntryID sets entryid on a copy of a key to look up the
     * next step of a chain.
     */
    protected static class RoleEntryKey {
        private long roleid;
        private int type;
        private long entryid;

        protected RoleEntryKey(RoleEntryPrivilege rp) {
            roleid = rp.getRoleId();
            type = rp.getType();
            entryid = rp.getEntryid();
        }

        /**
         * A 31-multiplier hash in which each long is folded to an int by xoring its high and low
         * halves, so keys equal under equals always get equal hashes.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (entryid ^ (entryid >>> 32));
            result = prime * result + (int) (roleid ^ (roleid >>> 32));
            result = prime * result + type;
            return result;
        }

        /**
         * Requires the exact same class and then equal role id, entry id and type, so a subclass
         * instance never equals a plain key.
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RoleEntryKey other = (RoleEntryKey) obj;
            if (entryid != other.entryid)
                return false;
            if (roleid != other.roleid)
                return false;
            if (type != other.type)
                return false;
            return true;
        }
    }

    /**
     * Pairs a loaded privilege row with the entry id it is planned to move to.
     */
    protected static class EntryIdChange {
        private RoleEntryPrivilege rp;
        private long newID;

        protected EntryIdChange(RoleEntryPrivilege rp, long newID) {
            this.rp = rp;
            this.newID = newID;
        }
    }

    /**
     * Called after a sort step is saved, with the role, entry type, the entry id the chain started
     * from and the new entry id.
     */
    protected abstract void  cache4Sort(long roleId, int type, long oldEntryId, long newEntryId);

    /**
     * 一个角色在一个cube等级下，权限按照cube id排序
     * @throws Exception
     */
    public void sortByEntryID(int type, long[] entryIDs, DataAccessObjectSession session)
            throws Exception {
        // With fewer than two ids there is nothing to rotate; a null array throws
        // NullPointerException here.
        if (entryIDs.length < 2) {
            return;
        }
        // Maps each row's key to its planned move. Ids rotate forward: rows at entryIDs[i] move to
        // entryIDs[i+1], and rows at the last id wrap to entryIDs[0].
        Map recordMap = new HashMap();
        for (int i = 0; i < entryIDs.length - 1; i++) {
            // Finds the rows of every role for this type and entry id, so the rotation applies to
            // all roles at once.
            List rpList = findByEntryTypeAndID(type, entryIDs[i], session);
            if (rpList != null) {
                for (int j = 0; j < rpList.size(); j++) {
                    RoleEntryPrivilege rp = (RoleEntryPrivilege) rpList.get(j);
                    // If entryIDs repeats an id, a later put replaces the earlier plan for the
                    // same key.
                    recordMap.put(new RoleEntryKey(rp), new EntryIdChange(rp, entryIDs[i + 1]));
                }
            }
        }

        //处理最后cube id的  role entry privilege , 不会出现cube 1 change to 2,更换的id 1出现在key中， 是一个死循环
        List rpList = findByEntryTypeAndID(type, entryIDs[entryIDs.length - 1], session);
        // For entryIDs {10, 20, 30}, rows at 10 plan to move to 20, rows at 20 to 30, and rows at
        // 30 wrap round to 10.
        if (rpList != null) {
            for (int j = 0; j < rpList.size(); j++) {
                RoleEntryPrivilege rp = (RoleEntryPrivilege) rpList.get(j);
                recordMap.put(new RoleEntryKey(rp), new EntryIdChange(rp, entryIDs[0]));
            }
        }
        // Changes go through the caller's session and nothing here commits, so the caller owns the
        // transaction.
        doSortByEntryID(recordMap, session, type);
    }

    /**
     * 按照一个cube分组变为另一个cube分组，是一个单向的链表
     * @param recordMap
     */
    private void doSortByEntryID(Map recordMap, DataAccessObjectSession session, int type) {
        // Visit order follows HashMap iteration, so which key starts a chain is not fixed.
        Iterator iter = recordMap.entrySet().iterator();
        // Holds the keys already walked as part of some chain; a listed key is skipped, so each
        // row is handled at most once.
        List blackList = new ArrayList();
        Map.Entry entry;
        while (iter.hasNext()) {
            // 每一个权限的cube id最多变化一次，不能两次。
            entry = (Map.Entry) iter.next();
            // Relies on RoleEntryKey.equals, because the list holds newly built key objects, not
            // the map's own keys.
            if (blackList.contains(entry.getKey())) {
                continue;
            }
            EntryIdChange lastChange = null;
            EntryIdChange changedEntry = (EntryIdChange) entry.getValue();

            // Follows the chain: from a row's planned new id, looks for a row of the same role and
            // type sitting at that id, and then continues from that row's plan.
            while (changedEntry != null) {
                lastChange = changedEntry;

                blackList.add(new RoleEntryKey(changedEntry.rp));

                // A copy of the current key with its entryid moved to the target, used only to
                // find the next row in the chain.
                RoleEntryKey re = new RoleEntryKey(changedEntry.rp);
                re.entryid = changedEntry.newID;
                changedEntry = (EntryIdChange) recordMap.get(re);
                // Stops on a key already walked, so a rotation that comes back to its start ends
                // instead of looping; lastChange keeps the final step.
                if (changedEntry != null && blackList.contains(re)) {
                    changedEntry = null;
                }
            }
            // Example: role 5 has one row at 10 and entryIDs is {10, 20}. Key 10 plans a move to
            // 20, and there is no key 20, so lastChange is the row itself. It gets entry id 20,
            // keeps its id, and cache4Sort receives 10 and 20.
            EntryIdChange firstChange = (EntryIdChange) entry.getValue();
            long originalEntryID = firstChange.rp.getEntryid();
            // The final row in the chain takes its planned entry id and the id of the row that
            // started the chain, so saveOrUpdate writes to the starting row's record.
            lastChange.rp.setEntryid(lastChange.newID);
            lastChange.rp.setId(firstChange.rp.getId());

            // 如果更新已经存在, 不做出操作
            if (session.saveOrUpdate(lastChange.rp)) {
                // The cache is told of the move only when saveOrUpdate reports true.
                cache4Sort(lastChange.rp.getRoleId(), type, originalEntryID, lastChange.newID);
            }
        }
    }

    /**
     * 删除角色的部门或自定义角色权限
     *
     * @param roleId 角色ID
     */
    private void removeDepAndCRolePrivilege(long roleId, List<String> removePrivileges,
                                            DataAccessObjectSession session) {
        // A null list removes nothing. Each string encodes kind and id: "1" followed by an id
        // gives type 1, "2" followed by an id gives type 2, "2-" followed by n gives type 2 with
        // id -n, and a leading "-" gives type 0 with id -n.
        if (removePrivileges != null) {
            for (String depOrCRole : removePrivileges) {

                HashMap map = new HashMap(4);

                long deporcroleId = 0;
                // Example: "15" deletes the type 1 row for id 5, and "2-3" deletes the type 2 row
                // for id -3.
                if (depOrCRole.startsWith("1")) {
                    map.put("type", 1L);
                    // new Long throws NumberFormatException on a non-numeric remainder, which
                    // aborts the whole update and rolls it back in the public wrapper.
                    deporcroleId = new Long(depOrCRole.substring(1));
                } else if (depOrCRole.startsWith("2")) {
                    map.put("type", 2L);
                    // 普通角色在id上加“2”前缀
                    // 缺省角色为前缀“2-”后面接为0-id
                    if(depOrCRole.substring(1).startsWith("-")){
                        // Written as 0 minus the parsed value, so "2-3" yields -3.
                        deporcroleId = 0 - new Long(depOrCRole.substring(2));
                    } else {
                        deporcroleId = new Long(depOrCRole.substring(1));
                    }
                } else if (depOrCRole.startsWith("-")) {  //负数默认角色的前缀没有2的情况
                    map.put("type", 0L);
                    deporcroleId = 0 - new Long(depOrCRole.substring(1));
                }
                // Rows are matched on role id and the decoded id, plus type whenever a prefix was
                // recognised.
                map.put("roleid", roleId);
                map.put("deporcroleid", deporcroleId);
                session.deleteByFields(getRoleDepAndCrolePrivilegeClass(), map);
            }
        }

    }

    /**
     * 添加角色的部门或自定义角色权限
     *
     * @param roleId 角色ID
     * @param addPrivileges    添加的部门或自定义角色
     * @throws java.lang.Exception exception
     */
    private void addDepAndCRolePrivilege(long roleId, List<String> addPrivileges,
                                                DataAccessObjectSession session) throws InstantiationException, IllegalAccessException {
        // A null list adds nothing. Each string is decoded with the same prefixes as the removal,
        // and each row is a fresh instance of the subclass's class.
        if (addPrivileges != null) {
            int addSize = addPrivileges.size();
            for (int i = 0; i < addSize; i++) {
                // newInstance needs an accessible no-argument constructor; otherwise
                // InstantiationException or IllegalAccessException propagates to the caller.
                RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) getRoleDepAndCrolePrivilegeClass().newInstance();
                String depOrCRole = addPrivileges.get(i);
                privilege.setRoleid(roleId);
                long deporcroleId = 0;
                if (depOrCRole.startsWith("1")) {
                    privilege.setType(1);
                    deporcroleId = Long.parseLong(depOrCRole.substring(1));
                } else if (depOrCRole.startsWith("2")) {
                    privilege.setType(2);
                    // 普通角色在id上加“2”前缀
                    // 缺省角色为前缀“2-”后面接为0-id
                    if(depOrCRole.substring(1).startsWith("-")){
                        deporcroleId = 0 - new Long(depOrCRole.substring(2));
                    } else {
                        deporcroleId = new Long(depOrCRole.substring(1));
                    }
                } else {  //负数默认角色的前缀没有2的情况
                    // Any other string is parsed whole, so "-4" gives id -4.
                    deporcroleId = Long.parseLong(depOrCRole);
                }
                privilege.setDeporcroleid(deporcroleId);
                // A UniqueViolationException from the save is swallowed, so re-adding an item that
                // is already granted does nothing.
                try {
                    session.save(privilege);
                } catch (UniqueViolationException e) {
                }
            }
        }
    }

    /**
     * Lists entry privilege rows of all roles that match only the type and entry id.
     */
    protected List findByEntryTypeAndID(int type, long entryID, DataAccessObjectSession session) {
        HashMap map = new HashMap(2);
        map.put("entryid", new Long(entryID));
        map.put("type", new Integer(type));
        return session.listByFieldValues(getRoleEntryPrivilegeClass(), map);
    }

    /**
     * The caller supplies and owns the open transaction; a null session makes this a no-op, and
     * there is no role check here.
     */
    public void updateModulePrivileges(DataAccessObjectSession session, long roleId, List<RoleModulePrivilege> addPrivileges,
                                       List<RoleModulePrivilege> removePrivileges) throws Exception {
        if (session == null) {
            return;
        }
        // Removal deletes only rows that match module, view and authorized as well as role, so a
        // row for the same module with different flags survives.
        if (removePrivileges != null) {
            for (int i = 0, len = removePrivileges.size(); i < len; i++) {
                RoleModulePrivilege privilege = removePrivileges.get(i);
                HashMap fields = new HashMap(4);
                fields.put("roleid", roleId);
                fields.put("moduleid", privilege.getModuleid());
                fields.put("view", privilege.getView());
                fields.put("authorized", privilege.getAuthorized());
                session.deleteByFields(getRoleModulePrivilegeClass(), fields);
            }
        }
        if (addPrivileges != null) {
            for (int i = 0, len = addPrivileges.size(); i < len; i++) {
                RoleModulePrivilege privilege = addPrivileges.get(i);
                // A new instance is built rather than saving the passed object, so the role id
                // comes from the argument, not from the element.
                RoleModulePrivilege newPrivilege =  (RoleModulePrivilege) getRoleModulePrivilegeClass().newInstance();
                newPrivilege.setRoleId(roleId);
                newPrivilege.setModuleid(privilege.getModuleid());
                newPrivilege.setView(privilege.getView());
                newPrivilege.setAuthorized(privilege.getAuthorized());
                // A UniqueViolationException is ignored, so duplicates are skipped without failing
                // the batch.
                try {
                    session.save(newPrivilege);
                } catch (UniqueViolationException e) {

                }
            }
        }
    }

    /**
     * Unlike the module variant, this confirms the role exists in the given session and throws
     * DAOException if not, before touching rows.
     */
    public void updateESPrivileges(DataAccessObjectSession session, long roleId, List<EntryTypeAndID> addPrivileges, List<EntryTypeAndID> removePrivileges) throws Exception {
        if (session == null) {
            return;
        }
        if (session.load(getRoleClass(), roleId) == null) {
            throw new DAOException("The Role is not existed!");
        }
        // Rows are deleted by role, type and entry id together.
        if (removePrivileges != null) {
            for (int i = 0, len = removePrivileges.size(); i < len; i++) {
                EntryTypeAndID entry = removePrivileges.get(i);
                HashMap fields = new HashMap(4);
                fields.put("roleId", roleId);
                fields.put("type", entry.getType());
                fields.put("entryid", entry.getId());
                session.deleteByFields(getRoleESPrivilegeClass(), fields);
            }
        }
        if (addPrivileges != null) {
            for (int i = 0, len = addPrivileges.size(); i < len; i++) {
                EntryTypeAndID entry = addPrivileges.get(i);
                RoleESPrivilege privilege = (RoleESPrivilege) getRoleESPrivilegeClass().newInstance();
                privilege.setRoleId(roleId);
                privilege.setType(entry.getType());
                privilege.setEntryID(entry.getId());
                // A UniqueViolationException from this save is ignored, so an item already granted
                // is left as it is.
                try {
                    session.save(privilege);
                } catch (UniqueViolationException e) {
                }
            }
        }
    }

    /**
     * Removal runs before addition, so a string present in both lists ends with its row present.
     */
    public void updateDepAndCrolePrivilege(DataAccessObjectSession session, long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        if (session == null) {
            return;
        }
        if (session.load(getRoleClass(), roleId) == null) {
            throw new DAOException("The Role is not existed!");
        }
        removeDepAndCRolePrivilege(roleId, removePrivileges, session);
        addDepAndCRolePrivilege(roleId, addPrivileges, session);
    }

    /**
     * Repeats the negative-id guard, so a direct call with a session is also skipped for negative
     * ids.
     */
    public void updateEntryPrivileges(DataAccessObjectSession session, long roleId, List<EntryTypeAndID> addPrivileges,
                                      List<EntryTypeAndID> removePrivileges) throws Exception{
        if (roleId < 0 || session == null) {
            return;
        }
        // 判断该角色是否存在
        if (session.load(getRoleClass(), roleId) == null) {
            throw new DAOException("The Role is not existed!");
        }
        // Rows are deleted by role, type and entry id, whatever their view, edit and authorized
        // flags.
        if (removePrivileges != null) {
            for (EntryTypeAndID entry : removePrivileges) {
                HashMap fields = new HashMap(4);
                fields.put("roleId", roleId);
                fields.put("type", entry.getType());
                fields.put("entryid", entry.getId());
                session.deleteByFields(getRoleEntryPrivilegeClass(), fields);
            }
        }
        // 添加
        if (addPrivileges != null) {
            int addSize = addPrivileges.size();
            for (int i = 0; i < addSize; i++) {
                EntryTypeAndID entry = addPrivileges.get(i);
                // View, edit and authorized are copied from each EntryTypeAndID. If the save
                // raises UniqueViolationException it is ignored, and the existing row is left
                // unchanged.
                RoleEntryPrivilege privilege = (RoleEntryPrivilege) getRoleEntryPrivilegeClass().newInstance();
                privilege.setRoleId(roleId);
                privilege.setType(entry.getType());
                privilege.setEntryid(entry.getId());
                privilege.setView(entry.getView());
                privilege.setEdit(entry.getEdit());
                privilege.setAuthorized(entry.getAuthorized());
                try {
                    session.save(privilege);
                } catch (UniqueViolationException e) {
                }
            }
        }
    }

    /**
     * There is no role existence check; the caller's session must already hold an open
     * transaction.
     */
    public void updateHomePagePrivileges(DataAccessObjectSession session, long roleId, List<RoleHomePagePrivilege> addPrivileges, List<RoleHomePagePrivilege> removePrivileges) throws Exception {
        if (session == null) {
            return;
        }
        // Deletes only rows that match the home page id and the view flag together.
        if (removePrivileges != null) {
            for (RoleHomePagePrivilege privilege : removePrivileges) {
                HashMap fields = new HashMap(4);
                fields.put("roleid", roleId);
                fields.put("homepageid", privilege.getHomePageId());
                fields.put("view", privilege.getView());
                session.deleteByFields(getRoleHomePagePrivilegeClass(), fields);
            }
        }
        if (addPrivileges != null) {
            // One map is reused; both keys are overwritten on every pass, so each save matches on
            // the current home page.
            HashMap fields = new HashMap(2);
            for (RoleHomePagePrivilege privilege : addPrivileges) {
                RoleHomePagePrivilege newPrivilege = (RoleHomePagePrivilege) getRoleHomePagePrivilegeClass().newInstance();
                newPrivilege.setRoleId(roleId);
                newPrivilege.setHomePageId(privilege.getHomePageId());
                newPrivilege.setView(privilege.getView());
                fields.put("roleid", roleId);
                fields.put("homepageid", privilege.getHomePageId());
                try {
                    // Role and home page id are passed as match fields, unlike the plain save used
                    // by the other variants.
                    session.saveOrUpdateByFields(newPrivilege, fields);
                } catch (UniqueViolationException ex) {
                }
            }
        }
    }
    /**
     * 更新数据连接的权限，思路同更新模块的权限
     * @param session DAOSession
     * @param roleId 角色ID
     * @param addPrivileges 添加的权限
     * @param removePrivileges 去除的权限
     * @throws Exception e
     */
    public void updateDataConnPrivileges(DataAccessObjectSession session, long roleId, List<String> addPrivileges, List<String> removePrivileges) throws Exception {
        // There is no role id guard here; the role must exist in this session, or DAOException is
        // thrown.
        if (session == null) {
            return;
        }
        // 判断该角色是否存在
        if (session.load(getRoleClass(), roleId) == null) {
            throw new DAOException("The Role is not existed!");
        }
        if (removePrivileges != null) {
            for (int i = 0, len = removePrivileges.size(); i < len; i++) {
                // 被移除权限的名字（数据连接按照name作为主键）
                String name = String.valueOf(removePrivileges.get(i));
                // Rows are matched on role, name and view 1, so only view grants are removed.
                HashMap fields = new HashMap(4);
                fields.put("roleId", roleId);
                fields.put("name", name);
                fields.put("view", 1);
                session.deleteByFields(getRoleDataConnectionPrivilegeClass(), fields);
            }
        }
        if (addPrivileges != null) {
            for (int i = 0, len = addPrivileges.size(); i < len; i++) {
                //新增的权限
                String name = String.valueOf(addPrivileges.get(i));
                // New rows always get view 1, which matches the removal filter above.
                RoleDataConnectionPrivilege privilege = (RoleDataConnectionPrivilege)getRoleDataConnectionPrivilegeClass().newInstance();
                privilege.setRoleId(roleId);
                privilege.setName(name);
                //添加的都为有查看(view)权限的
                privilege.setView(1L);
                try{
                    session.save(privilege);
                } catch (UniqueViolationException e) {
                }
            }
        }
    }

    /**
     * No role check is made. Removal matches path, page, write and design together, and additions
     * copy the same four fields into fresh instances under the argument's role id.
     */
    public void updateTemplatePrivileges(DataAccessObjectSession session, long roleId, List<RoleTemplatePrivilege> addPrivileges, List<RoleTemplatePrivilege> removePrivileges) throws Exception {
        if (session == null) {
            return;
        }
        if (removePrivileges != null) {
            for (int i = 0, len = removePrivileges.size(); i < len; i++) {
                RoleTemplatePrivilege rtp = removePrivileges.get(i);
                HashMap fields = new HashMap(4);
                fields.put("roleId", roleId);
                fields.put("path", rtp.getPath());
                fields.put("page", rtp.getPage());
                fields.put("write", rtp.getWrite());
                fields.put("design", rtp.getDesign());
                session.deleteByFields(getRoleTemplatePrivilegeClass(), fields);
            }
        }
        if (addPrivileges != null) {
            for (int i = 0, len = addPrivileges.size(); i < len; i++) {
                RoleTemplatePrivilege rtp = addPrivileges.get(i);
                RoleTemplatePrivilege newRtp = (RoleTemplatePrivilege) getRoleTemplatePrivilegeClass().newInstance();
                newRtp.setRoleId(roleId);
                newRtp.setPath(rtp.getPath());
                newRtp.setPage(rtp.getPage());
                newRtp.setWrite(rtp.getWrite());
                newRtp.setDesign(rtp.getDesign());
                // A UniqueViolationException is ignored, so a template grant that already exists
                // is skipped.
                try {
                    session.save(newRtp);
                } catch (UniqueViolationException e) {
                }
            }
        }
    }

}
