/*
 * Keeps custom roles and their user membership in the platform database, and gives HSQLRoleDAO the
 * custom role mappers, privilege classes and cache hook. Membership goes through a DAOHashSet
 * bound to one role and the role to user relation: reads build one on a new session and turn it
 * into a set, while bulk add and remove apply every change in one transaction. Lookup by name
 * takes the first match, and the updates load the stored role before writing it back.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.RelationObject;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.general.FRLogger;

import java.util.List;
import java.util.Set;

/**
 * 平台数据库中的自定义角色
 */
public class HSQLCustomRoleDAO extends HSQLRoleDAO implements CustomRoleDAO {

    /**
     * Relation mappers for each privilege kind, read by HSQLRoleDAO through the getters below; as
     * in the company role DAO, template and data connection use roleId and the others roleid.
     */
    private static final RelationFCMapper ES_RELATION = new OToMRelationFCMapper("esPrivileges", CustomRoleESPrivilege.class, "roleid");
    private static final RelationFCMapper MODULE_RELATION = new OToMRelationFCMapper("modulePrivileges", CustomRoleModulePrivilege.class, "roleid");
    private static final RelationFCMapper HOMEPAGE_RELATION = new OToMRelationFCMapper("homePagePrivileges", CustomRoleHomePagePrivilege.class, "roleid");
    private static final RelationFCMapper TEMPLATE_RELATION = new OToMRelationFCMapper("templatePrivileges", CustomRoleTemplatePrivilege.class, "roleId");
    private static final RelationFCMapper DATACONNECTION_RELATION = new OToMRelationFCMapper("dataConnectionPrivileges", CustomRoleDataConnectionPrivilege.class, "roleId");
    private static final RelationFCMapper DEPANDCROLE_RELATION = new OToMRelationFCMapper("depAndCRolePrivileges", CustomRoleDepAndCRolePrivilege.class, "roleid");

    /**
     * Built eagerly when the class loads, so getInstance needs no null check.
     */
    private static HSQLCustomRoleDAO instance = new HSQLCustomRoleDAO();

    public static HSQLCustomRoleDAO getInstance() {
        return instance;
    }

    public void save(CustomRole role) throws Exception {
        createSession().save(role);
    }

    public boolean deleteByID(long id) throws Exception {
        return createSession().delete(CustomRole.class, id);
    }

    /**
     * Copies only name, description and sort index from the given role onto the stored row with
     * the same ID; any other field of the argument is ignored. An unknown ID returns false and
     * writes nothing.
     */
    public boolean update(CustomRole role) throws Exception {
        DataAccessObjectSession session = createSession();
        CustomRole stored = (CustomRole) session.load(CustomRole.class, role.getId());
        if (stored == null) {
            return false;
        }
        stored.setRolename(role.getRolename());
        stored.setDescription(role.getDescription());
        stored.setSortindex(role.getSortindex());
        return session.update(stored);
    }

    /**
     * Same load then update pattern as update, touching only the name.
     */
    public boolean updateRoleName(long id, String roleName) throws Exception {
        DataAccessObjectSession session = createSession();
        CustomRole role = (CustomRole) session.load(CustomRole.class, id);
        if (role == null) {
            return false;
        }
        role.setRolename(roleName);
        return session.update(role);
    }

    public CustomRole findByID(long id) throws Exception {
        return (CustomRole) createSession().load(CustomRole.class, id);
    }

    public List<CustomRole> findAll() throws Exception {
        return createSession().list(CustomRole.class);
    }

    /**
     * Returns the first role whose rolename equals the argument if several share it, or null if
     * none does.
     */
    public CustomRole findByRoleName(String roleName) throws Exception {
        List list = createSession().listByFieldValue(CustomRole.class, "rolename", roleName);
        return list.isEmpty() ? null : (CustomRole) list.get(0);
    }

    /**
     * Builds the role's membership set on a new session with no transaction and returns its
     * contents.
     */
    public Set<RelationObject> getUserSet(long roleId, boolean contain) throws Exception {
        return new DAOHashSet(createSession(), EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER,
                CustomRole.class, roleId, contain).toSet();
    }

    public void addUsers(long roleId, Set<User> users) throws Exception {
        updateUsers(roleId, users, true);
    }

    public void removeUsers(long roleId, Set<User> users) throws Exception {
        updateUsers(roleId, users, false);
    }

    /**
     * Add and remove share this body, with the flag choosing the operation for each user. All
     * changes go through one session-bound set and commit once at the end, so a failure on any
     * user rolls back the users handled before it.
     */
    private void updateUsers(long roleId, Set<User> users, boolean add) throws Exception {
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // Bound to the transactional session so its add and remove writes join the
            // transaction.
            DAOHashSet set = new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, CustomRole.class, roleId);
            for (User user : users) {
                if (add) {
                    set.add(user);
                } else {
                    set.remove(user);
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            // Rethrown after rollback so callers still see the failure.
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Scans the member IDs one by one, asking for IDs only. Errors while reading are logged and
     * end as false, the same answer as for a user outside the role.
     */
    public boolean isUserInRole(long roleId, long userId) {
        try {
            for (RelationObject ro : getUserSet(roleId, false)) {
                if (ro.getValueID(User.class) == userId) {
                    return true;
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 所有角色的排序号归零
     */
    public void resetSortIndex() throws Exception {
        // Loads every role and updates each one separately on a single session; no transaction is
        // begun here.
        DataAccessObjectSession session = createSession();
        for (Object role : session.list(CustomRole.class)) {
            ((CustomRole) role).setSortindex(0);
            session.update(role);
        }
    }

    /**
     * The entry mapper comes from the shared constants rather than from this class's own mappers.
     */
    protected RelationFCMapper getEntryRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY;
    }

    protected RelationFCMapper getESRelation() {
        return ES_RELATION;
    }

    protected RelationFCMapper getModuleRelation() {
        return MODULE_RELATION;
    }

    protected RelationFCMapper getHomePageRelation() {
        return HOMEPAGE_RELATION;
    }

    protected RelationFCMapper getTemplateRelation() {
        return TEMPLATE_RELATION;
    }

    protected RelationFCMapper getDataConnectionRelation() {
        return DATACONNECTION_RELATION;
    }

    protected RelationFCMapper getDepAndCroleRelation() {
        return DEPANDCROLE_RELATION;
    }

    /**
     * Asks the named plate for its custom role mapper; the company role DAO asks the same plate
     * for its company one.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName) {
        return PlateController.getPlateByName(plateName).getRelationFCMapper4Custom();
    }

    /**
     * Entity classes HSQLRoleDAO uses to read and write each privilege kind for custom roles.
     */
    protected Class getRoleClass() {
        return CustomRole.class;
    }

    protected Class getRoleEntryPrivilegeClass() {
        return CustomRoleEntryPrivilege.class;
    }

    protected Class getRoleESPrivilegeClass() {
        return CustomRoleESPrivilege.class;
    }

    protected Class getRoleDepAndCrolePrivilegeClass() {
        return CustomRoleDepAndCRolePrivilege.class;
    }

    protected Class getRoleModulePrivilegeClass() {
        return CustomRoleModulePrivilege.class;
    }

    protected Class getRoleHomePagePrivilegeClass() {
        return CustomRoleHomePagePrivilege.class;
    }

    protected Class getRoleTemplatePrivilegeClass() {
        return CustomRoleTemplatePrivilege.class;
    }

    protected Class getRoleDataConnectionPrivilegeClass() {
        return CustomRoleDataConnectionPrivilege.class;
    }

    /**
     * Hands the change of an entry from oldEntryId to newEntryId, for this role and type, to the
     * custom role cache executor.
     */
    protected void cache4Sort(long roleId, int type, long oldEntryId, long newEntryId) {
        DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshEntryPrivileges(roleId, type, oldEntryId, newEntryId);
    }
}
