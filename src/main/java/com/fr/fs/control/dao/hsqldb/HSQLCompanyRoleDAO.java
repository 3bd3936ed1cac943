/*
 * Keeps company roles in the platform database and gives HSQLRoleDAO the company role pieces it
 * needs for the shared privilege operations: a relation mapper and an entity class for each
 * privilege kind, plus the cache refresh hook. Simple create, read, update and delete open a new
 * session per call without beginning a transaction, while checkAllJobInit wraps the data init job
 * in one transaction. The lookup by post and departments runs one field query per department and
 * merges the results.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleHomePagePrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.datainit.CompanyRoleDataInitJob;
import com.fr.general.FRLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台数据库中的职位角色
 */
public class HSQLCompanyRoleDAO extends HSQLRoleDAO implements CompanyRoleDAO {

    /**
     * Relation mappers for each privilege kind, handed to HSQLRoleDAO by the getters below; the
     * last argument is spelled roleId for template and data connection privileges and roleid for
     * the others.
     */
    private static final RelationFCMapper ES_RELATION = new OToMRelationFCMapper("esPrivileges", CompanyRoleESPrivilege.class, "roleid");
    private static final RelationFCMapper MODULE_RELATION = new OToMRelationFCMapper("modulePrivileges", CompanyRoleModulePrivilege.class, "roleid");
    private static final RelationFCMapper HOMEPAGE_RELATION = new OToMRelationFCMapper("homePagePrivileges", CompanyRoleHomePagePrivilege.class, "roleid");
    private static final RelationFCMapper TEMPLATE_RELATION = new OToMRelationFCMapper("templatePrivileges", CompanyRoleTemplatePrivilege.class, "roleId");
    private static final RelationFCMapper DATACONNECTION_RELATION = new OToMRelationFCMapper("dataConnectionPrivileges", CompanyRoleDataConnectionPrivilege.class, "roleId");
    private static final RelationFCMapper DEPANDCROLE_RELATION = new OToMRelationFCMapper("depAndCRolePrivileges", CompanyRoleDepAndCRolePrivilege.class, "roleid");

    /**
     * Built eagerly when the class loads, so getInstance needs no null check.
     */
    private static HSQLCompanyRoleDAO instance = new HSQLCompanyRoleDAO();

    public static HSQLCompanyRoleDAO getInstance() {
        return instance;
    }

    public void save(CompanyRole role) throws Exception {
        createSession().save(role);
    }

    public boolean deleteByID(long id) throws Exception {
        return createSession().delete(CompanyRole.class, id);
    }

    /**
     * Loads the stored role first and returns false without writing if the ID is unknown.
     * Department and post must not be null, since their IDs are read here and copied onto the
     * role.
     */
    public boolean update(long id, Department department, Post post, String description) throws Exception {
        DataAccessObjectSession session = createSession();
        CompanyRole role = (CompanyRole) session.load(CompanyRole.class, id);
        if (role == null) {
            return false;
        }
        role.setDepartmentId(department.getId());
        role.setPostId(post.getId());
        role.setDescription(description);
        return session.update(role);
    }

    public CompanyRole findByID(long id) throws Exception {
        return (CompanyRole) createSession().load(CompanyRole.class, id);
    }

    public List<CompanyRole> findAll() throws Exception {
        return createSession().list(CompanyRole.class);
    }

    /**
     * Returns null, not an empty list, if either argument is null. Example: post 5 with
     * departments {1, 2} runs two queries, (post 5, department 1) then (post 5, department 2), and
     * appends their results in that order. A repeated department ID adds its roles twice, and an
     * empty array gives an empty list.
     */
    public List<CompanyRole> findByPostAndDepartment(Long postId, Long[] departmentId) throws Exception {
        if (postId == null || departmentId == null) {
            return null;
        }
        DataAccessObjectSession session = createSession();
        List<CompanyRole> list = new ArrayList<CompanyRole>();
        for (Long id : departmentId) {
            // A new map for each department, so each query filters on exactly this post and this
            // department.
            Map fields = new HashMap(2);
            fields.put(EntityDAOConstants.COMPANYROLECONSTANTS.FIELD_POST, postId);
            fields.put(EntityDAOConstants.COMPANYROLECONSTANTS.FIELD_DEPARTMENT, id);
            list.addAll(session.listByFieldValues(CompanyRole.class, fields));
        }
        return list;
    }

    /**
     * 检查不作检查的部门、职务与它们的职位角色都在, 缺少的补上
     */
    public void checkAllJobInit() {
        // Declared outside the try so the catch and finally blocks can reach it.
        DataAccessObjectSession session = null;
        try {
            session = createSession();
            // The whole init job runs in one transaction, so a failure part way rolls back
            // everything it had added.
            session.beginTransaction();
            CompanyRoleDataInitJob.getInstance().initData(session);
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            closeSession(session);
        }
    }

    /**
     * The entry mapper comes from the shared constants, unlike the other mappers, which are
     * defined in this class.
     */
    protected RelationFCMapper getEntryRelation() {
        return EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ENTRY;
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
     * Each plate supplies its own mapper for company roles; the custom role DAO asks the same
     * plate for its custom role mapper.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName) {
        return PlateController.getPlateByName(plateName).getRelationFCMapper4Company();
    }

    /**
     * Entity classes HSQLRoleDAO uses to read and write each privilege kind for company roles.
     */
    protected Class getRoleClass() {
        return CompanyRole.class;
    }

    protected Class getRoleEntryPrivilegeClass() {
        return CompanyRoleEntryPrivilege.class;
    }

    protected Class getRoleESPrivilegeClass() {
        return CompanyRoleESPrivilege.class;
    }

    protected Class getRoleDepAndCrolePrivilegeClass() {
        return CompanyRoleDepAndCRolePrivilege.class;
    }

    protected Class getRoleModulePrivilegeClass() {
        return CompanyRoleModulePrivilege.class;
    }

    protected Class getRoleHomePagePrivilegeClass() {
        return CompanyRoleHomePagePrivilege.class;
    }

    protected Class getRoleTemplatePrivilegeClass() {
        return CompanyRoleTemplatePrivilege.class;
    }

    protected Class getRoleDataConnectionPrivilegeClass() {
        return CompanyRoleDataConnectionPrivilege.class;
    }

    /**
     * Hands the change of an entry from oldEntryId to newEntryId, for this role and type, to the
     * company role cache executor.
     */
    protected void cache4Sort(long roleId, int type, long oldEntryId, long newEntryId) {
        DecisionCacheManager.getCacheExecutor().getCompanyRoleExecutor().refreshEntryPrivileges(roleId, type, oldEntryId, newEntryId);
    }
}
