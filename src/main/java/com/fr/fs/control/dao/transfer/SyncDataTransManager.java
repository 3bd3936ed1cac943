/*
 * Migrates previously synchronized users, departments, posts and roles, with their role
 * privileges, user-role links and favorites, from the old table data sources into the new
 * permission entities. The migration runs from transferSyncData, which first empties the target
 * sync tables and then runs the passes in a fixed order, because later passes read state that
 * earlier ones fill. Five instance fields carry that state: user ids by name, the shifted
 * department and post ids, the shifted company role ids, and a map from old to new custom role
 * ids. Most passes run in their own DAO session transaction that is committed at the end, rolled
 * back and rethrown on any exception, and closed in finally. The company role module pass and the
 * two user-link passes call DAO methods without a session.
 */
package com.fr.fs.control.dao.transfer;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.tabledata.TableDataJRole;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.hsqldb.HSQLCompanyRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLUserDAO;
import com.fr.fs.control.dao.tabledata.SyncDaoControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.FSDAOManagerImpl;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***************************************************************************
 *    用于将报表平台原来所有的同步过来的示例数据迁移到新的权限管理体系上，
 *  同时清理相关的旧实体和表，如果这些的数据，系统内部相关的模块（如首页管理和插件管理模块），
 *  才需要做相关的处理
 **************************************************************************
 */
public class SyncDataTransManager {
    
    // 传递sroleId
    private Map<Long, Long> sroleIDMap = new HashMap<Long, Long>();
    
    /**
     * Department ids as stored after the +1 shift in transferDepData; transferJRoleData and
     * transferJRoleUserData accept a department only if its shifted id is here, so rows pointing
     * at skipped departments are dropped.
     */
    private Set<Long> departIdSet = new HashSet<Long>();
    
    /**
     * Post ids as stored after the +1 shift in transferPostData; checked in the same way as
     * departIdSet before a company role or a user job is written.
     */
    private Set<Long> postIdSet = new HashSet<Long>();
    
    // 传递userId
    private Map<String, Long> userIdMap = new HashMap<String, Long>();
    
    // 传递JRoleId
    private Set<Long> jroleIdSet = new HashSet<Long>();

    //新的要被清理的同步数据的表，清空原有的数据
    private static final String[] NEW_SYNC_TABLES = new String[]{
        "FR_S_FAVORITENODE",
        "FR_S_COREP",
        "FR_S_CORTP",
        "FR_S_CURTP",
        "FR_S_CORDCP",
        "FR_S_CURDCP",
        "FR_S_CUREP",
        "FR_S_CORDACRP",
        "FR_S_CURDACRP",
        "FR_S_CORMP",
        "FR_S_CURMP",
        "FR_S_CORESP",
        "FR_S_CURESP",
        "FR_S_CORHPP",
        "FR_S_CURHPP",
        "FR_S_Department_Post_User",
        "FR_S_CustomRole_User",
        "FR_S_CUSTOMROLE",
        "FR_S_COMPANYROLE",
        "FR_S_USER",
        "FR_S_DEPARTMENT",
        "FR_S_POST"
    };

    /**
     * Created lazily on the first getInstance call and reused afterwards, so the five id
     * collections live across runs; doClear empties them at the start of every transferSyncData
     * call.
     */
    private static SyncDataTransManager instance;
    
	public static SyncDataTransManager getInstance() {
		if (instance == null) {
			instance = new SyncDataTransManager();
		}
		return instance;
	}

    
    /**
     * 开始传递老数据
     */
    public void transferSyncData() throws Exception {
        
        // Runs first so every pass starts from empty target tables and empty id collections;
        // without it a second run would find ids left over from the previous one.
        doClear();
        
        // Users come first because userIdMap is needed later by transferJRoleUserData to validate
        // user ids and by transferFavoriteNode to resolve user names.
        transferUserData();//user

        // Departments and posts must be stored before the company roles, since transferJRoleData
        // keeps only roles whose shifted department and post ids appear in departIdSet and
        // postIdSet.
        transferDepData();//department

        transferPostData();//post

        // Fills jroleIdSet, which every company role privilege pass uses to decide whether a row
        // belongs to a migrated role.
        transferJRoleData();//jrole
        
        // Fills sroleIDMap, which getRoleIdByOldId reads in every custom role pass, including
        // transferSRoleUserData and calRoleId.
        transferSRoleData();//srole

        // Links users to department and post pairs; needs userIdMap, departIdSet and postIdSet
        // from the three passes above.
        transferJRoleUserData();

        transferSRoleUserData();

        // Privilege passes come after both role passes because they filter rows through jroleIdSet
        // and sroleIDMap.
        transferCompanyRolePrivilege();

        transferCustomRolePrivilege();

        // Last pass; drops favorites of any user name that transferUserData did not record.
        transferFavoriteNode();//转移用户收藏夹
    }

    /**
     * Resets the in-memory id collections and deletes every row from each table in NEW_SYNC_TABLES
     * over one platform connection.
     */
    private void doClear() throws Exception {
        
        // Clearing here, not only in the constructor, matters because the singleton keeps these
        // collections between calls to transferSyncData.
        sroleIDMap.clear();
        departIdSet.clear();
        postIdSet.clear();
        userIdMap.clear();
        jroleIdSet.clear();
        //清理旧示例数据
        Connection conn = null;
        try {
            conn = PlatformDB.getDB().createConnection();
            // Tables are emptied in array order: favorites, the privilege tables, the two user
            // relation tables, then roles, users, departments and posts.
            for (String table : NEW_SYNC_TABLES) {
                Delete delete = new Delete(new Table(table));

                // Each delete has its own try, so a failing table is logged and the remaining
                // tables are still emptied.
                try {
                    delete.execute(conn);
                } catch (Exception ex) {
                    FRLogger.getLogger().error(ex.getMessage(), ex);
                }
            }
        } catch (Exception ex) {
            // Failures outside the per-table deletes, such as opening the connection, propagate
            // and stop transferSyncData before any data is transferred.
            throw ex;
        }finally {
            // The connection is closed whether or not the deletes succeeded.
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 第一步：transferJRoleEntryData
     * 第二步 : transferJRoleConnData
     * 第三步：transferJRoleHPData
     * 第四步：transferJRoleModuleData
     * 第五步：transferJRoleTempData
     * 第六步：transferJRoleRoleData
     * 第七步：transferJRoleESData
     *
     *
     * @throws Exception
     */
    private void transferCompanyRolePrivilege() throws Exception {

        // Each step below opens and commits its own session, except transferJRoleModuleData, which
        // passes no session to the DAO; a failure in one step leaves the earlier steps committed.
        transferJRoleEntryData();//JRole Entry & Privileges
        transferJRoleConnData();//JRole DataConnectionPrivilege
        transferJRoleHPData();//JRole HomePagePrivilege
        transferJRoleModuleData();//JRole ModulePrivilege
        transferJRoleTempData();//JRole TemplatePrivilege
        transferJRoleRoleData();//JRole AddRolePrivilege
        transferJRoleESData();
    }

    private void transferCustomRolePrivilege() throws Exception {

        // Each custom role step maps old role ids through getRoleIdByOldId and skips rows whose
        // result is not positive, so roles dropped in transferSRoleData get no privileges.
        transferSRoleConnData();//SRole DataConnectionPrivilege
        transferSRoleEntryData();//SRole Entry & Privileges
        transferSRoleESData();//SRole EntryServicePrivilege
        transferSRoleHPData();//SRole HomePagePrivilege
        transferSRoleModuleData();//SRole ModulePrivilege
        transferSRoleTempData();//SRole TemplatePrivilege
        transferSRoleRoleData();//SRole AddRolePrivilege
    }

    /**
     * Saves one User per distinct user name and records name to id in userIdMap; all users go in
     * one transaction, so any exception rolls back every user saved in this pass.
     */
    private void transferUserData() throws Exception {

        // The user source depends on the provider's sync-transferred flag: SyncDaoControl's table
        // data when set, otherwise TableDataDAOControl's. Columns are read as 0 id, 1 name, 2
        // password, 3 real name, 4 email, 5 mobile.
        EmbeddedTableData syncUserData = FSConfig.getProviderInstance().isSyncTransferred()
                ? SyncDaoControl.getInstance().getUserTableData() : TableDataDAOControl.getInstance().getUserTableData();
        //User ---旧配置
        //various types
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            // Rows are walked from last to first, and the duplicate check below keeps the first
            // one met. With rows 0 and 4 both named "a", row 4 is saved and row 0 is skipped.
            for (int i = syncUserData.getRowCount() - 1; i > -1; i--) {

                Object id = syncUserData.getValueAt(i, 0);
                // Rows with no id are skipped before any other column is read.
                if (id == null) {
                    continue;
                }
                String userName = GeneralUtils.objectToString(syncUserData.getValueAt(i, 1));
                // A name already in userIdMap means a later row with that name was saved; this row
                // is ignored.
                if (userIdMap.containsKey(userName)) {//目前不考虑userName冲突的情况
                    continue;
                }
                String password = GeneralUtils.objectToString(syncUserData.getValueAt(i, 2));
                String realName = GeneralUtils.objectToString(syncUserData.getValueAt(i, 3));
                String email = GeneralUtils.objectToString(syncUserData.getValueAt(i, 4));
                String mobile =  GeneralUtils.objectToString(syncUserData.getValueAt(i, 5));
                // User ids are kept as they are, unlike department, post and company role ids,
                // which are shifted by one; transferJRoleUserData therefore compares raw user ids
                // against userIdMap values.
                Long userId = GeneralUtils.objectToNumber(id).longValue();

                User syncUser = new User(userName, password, realName, null, false, mobile, null, email);

                syncUser.setId(userId);

                session.save(syncUser);
                // Recorded only after save returns, so userIdMap holds only names whose save call
                // did not throw.
                userIdMap.put(userName, userId);
            }
            session.commit();
        } catch (Exception ex) {
            // A failed rollback is only logged, so the caller still receives the original
            // exception rather than the rollback error.
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            // Runs on success and failure alike, after commit or rollback.
            session.closeTransaction();
        }
    }

    /**
     * Saves each department with its id and parent id shifted by one and records the shifted id in
     * departIdSet; all rows share one transaction.
     */
    private void transferDepData() throws Exception {

        EmbeddedTableData departmentTable = TableDataDAOControl.getInstance().getDepartmentTableData();
        //Department ---泛化和旧配置
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = departmentTable.getRowCount();
            // Columns are 0 id, 1 parent id, 2 name, 3 mark value.
            for (int i = 0; i < rowCount; i++) {

                Object deptIdObj = departmentTable.getValueAt(i, 0);
                if (deptIdObj == null){
                    continue;
                }
                Long deptId;
                try{
                    // A non-numeric id is logged and the row skipped instead of aborting the whole
                    // pass.
                    deptId = GeneralUtils.objectToNumber(deptIdObj).longValue();
                } catch (java.lang.NumberFormatException ex){
                    FRContext.getLogger().error(ex.getMessage(), ex);
                    continue;
                }

                Object parentIdObj = departmentTable.getValueAt(i, 1);
                // A missing parent becomes -1, which the shift below leaves unchanged.
                Long parentId = parentIdObj == null
                        ? -1L : GeneralUtils.objectToNumber(parentIdObj).longValue();

                String depName = GeneralUtils.objectToString(departmentTable.getValueAt(i, 2));
                // Rows with an empty name are not imported.
                if(StringUtils.isEmpty(depName)){//非法数据，不允许导入
                    continue;
                }
                String dptMarkValue = GeneralUtils.objectToString(departmentTable.getValueAt(i, 3));
                // Ids move up by one and non-negative parents move with them so the tree stays
                // linked. Row id 0 with no parent becomes id 1, parent -1; row id 3 with parent 0
                // becomes id 4, parent 1.
                Department department = new Department(deptId+1, GeneralUtils.objectToString(depName),
                        dptMarkValue, parentId < 0 ? parentId : parentId + 1);//parentID应该与Department的Id一致
                session.save(department);

                // Stores the shifted id, the form later passes compute with their own +1 before
                // checking.
                departIdSet.add(deptId + 1);
            }
            
            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Saves each post with its id shifted by one and records the shifted id in postIdSet. Here
     * column 0 is the name and column 1 the id, the reverse of the department table.
     */
    private void transferPostData() throws Exception {

        EmbeddedTableData postTable = TableDataDAOControl.getInstance().getPostTableData();
        //Post  --旧配置
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = postTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                String name = GeneralUtils.objectToString(postTable.getValueAt(i, 0));
                Object postCol = postTable.getValueAt(i, 1);
                // Rows lacking an id or a name are skipped.
                if (postCol == null || StringUtils.isEmpty(name)){
                    continue;
                }
                Long postId = GeneralUtils.objectToNumber(postCol).longValue();
                Post post = new Post(GeneralUtils.objectToString(name), "");
                // Post 0 is stored as post 1, matching the +1 applied when company roles and user
                // jobs look posts up.
                post.setId(postId + 1);

                session.save(post);

                postIdSet.add(postId + 1);
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }


    /**
     * 1. JRole --> CompanyRole
     */
    private void transferJRoleData() throws Exception {

        // Builds a company role for each old role whose department and post were migrated, storing
        // it under the old id plus one and recording that id in jroleIdSet. Columns are 0 id, 1
        // department name, 2 post name, 3 description, 4 department id, 5 department mark.
        EmbeddedTableData jroleTable = TableDataDAOControl.getInstance().getJRoleTableData();
        //Company Role ---泛化和旧配置
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            //数据转移，先转部门或岗位有效的数据
            int rowCount = jroleTable.getRowCount();

            for (int i = 0; i < rowCount; i++) {

                Long cpRoleID = null;
                try {
                    // A non-numeric role id is logged and the row skipped.
                    cpRoleID = GeneralUtils.objectToNumber(jroleTable.getValueAt(i, 0)).longValue();
                } catch (java.lang.NumberFormatException ex){
                    FRContext.getLogger().error(ex.getMessage(), ex);
                    continue;
                }

                TableDataJRole tmpRole = new TableDataJRole(cpRoleID);

                tmpRole.setDpName(GeneralUtils.objectToString(jroleTable.getValueAt(i, 1)));
                tmpRole.setPostName(GeneralUtils.objectToString(jroleTable.getValueAt(i, 2)));
                tmpRole.setDescription(GeneralUtils.objectToString(jroleTable.getValueAt(i, 3)));
                Object dpIDObj = jroleTable.getValueAt(i, 4);
                // Both Primitive.NULL and Java null count as absent; only a present value is
                // copied into the role.
                if(dpIDObj != Primitive.NULL && dpIDObj != null){
                    tmpRole.setDpId(GeneralUtils.objectToNumber(dpIDObj).longValue());
                }
                Object dpMarkObj = jroleTable.getValueAt(i, 5);
                if(dpMarkObj != Primitive.NULL && dpMarkObj != null){
                    tmpRole.setDpMarkValue(GeneralUtils.objectToString(dpMarkObj));
                }

                // Old role 7 becomes company role 8; the privilege passes apply the same +1 to
                // find it.
                CompanyRole companyRole = new CompanyRole(tmpRole.getId() + 1);
                long departId = tmpRole.getDpId() + 1;
                // The post is found by the name in column 2, not by an id, and its id is shifted
                // by one to match postIdSet.
                long postId = TableDataSyncDB.getInstance().findPostByPostName(tmpRole.getPostName()).getId() + 1;

                // A role is dropped unless both its department and its post were stored by the
                // earlier passes; dropped roles also lose their privileges later because they
                // never enter jroleIdSet.
                if(!departIdSet.contains(departId) || !postIdSet.contains(postId)){
                    //旧数据无效情况无Company Role
                    continue;
                }
                companyRole.setDepartmentId(departId);
                companyRole.setPostId(postId);

                companyRole.setDescription(tmpRole.getDescription());

                session.save(companyRole);

                // Holds the shifted id; privilege rows are matched by adding one to their old role
                // id.
                jroleIdSet.add(companyRole.getId());
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Saves custom roles in two groups: ids above -1000 keep their own id; ids at or below -1000
     * are saved afterwards with a reset id. sroleIDMap records old id to stored id for every saved
     * role.
     */
    private void transferSRoleData() throws Exception {

        EmbeddedTableData sroleTable = TableDataDAOControl.getInstance().getSRoleTableData();
        //Custom Role  ---泛化和旧配置
        List<CustomRole> syncRoles = new ArrayList<CustomRole>();
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int syncRoleRowCount = sroleTable.getRowCount();

            for (int i = 0; i < syncRoleRowCount; i++) {

                Long cRoleID = GeneralUtils.objectToNumber(sroleTable.getValueAt(i, 0)).longValue();

                CustomRole syncRole = new CustomRole(cRoleID);

                Object roleNameObj = sroleTable.getValueAt(i, 1);
                // Roles with a missing or blank name are not imported and get no sroleIDMap entry,
                // so their users and privileges are skipped later.
                if(roleNameObj == null || StringUtils.isBlank(GeneralUtils.objectToString(roleNameObj))){//非法数据
                    continue;
                }

                syncRole.setRolename(GeneralUtils.objectToString(roleNameObj));

                Object descriptObj = sroleTable.getValueAt(i, 2);
                // Description is copied only when present, treating Primitive.NULL like null.
                if(descriptObj != Primitive.NULL && descriptObj != null){
                    syncRole.setDescription(GeneralUtils.objectToString(descriptObj));
                }

                // Old id 5 is saved as 5 and mapped 5 to 5. Old id -1000 goes to the deferred
                // list, as does any lower id.
                if (cRoleID > -1000) {

                    session.save(syncRole);

                    sroleIDMap.put(cRoleID, cRoleID);
                } else {//跟预定义的ID冲突的情况,调换ID

                    // Deferred roles are flagged with setSync(true) before being saved in the
                    // second loop.
                    syncRole.setSync(true);

                    syncRoles.add(syncRole);
                }
            }

            //插入跟预定义的ID冲突的情况
            for (CustomRole role : syncRoles) {

                long oldRoleId = role.getId();

                // The id is set to -1 before saving, and the map below stores whatever id the role
                // carries once save returns.
                role.setId(-1L);

                session.save(role);

                // Maps the old id to the stored id, so later passes that look up old role -1000
                // get the role's new id.
                sroleIDMap.put(oldRoleId, role.getId());
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Gives each user a job made of a department and a post, skipping rows with a null user,
     * department or post or with ids not migrated. No session is opened here; each addJob call
     * goes straight to the user DAO.
     */
    private void transferJRoleUserData() throws Exception {

        EmbeddedTableData jroleUserTable = TableDataDAOControl.getInstance().getCompanyRoleAndUserRelation();
        //这两个表不涉及泛化和旧配置
        Collection userTblIDs = userIdMap.values();
        //Role_User，Department_Post_UserT

        int relationRowCount = jroleUserTable.getRowCount();
        // ----------------------CompanyRole-User--------------------------

        for (int i = 0; i < relationRowCount; i++) {

            Object userIdObj = jroleUserTable.getValueAt(i, 0);
            if (userIdObj == null){
                continue;
            }
            Object departIdObj = jroleUserTable.getValueAt(i, 1);
            if (departIdObj == null){
                continue;
            }
            Object postIdObj = jroleUserTable.getValueAt(i, 2);
            if (postIdObj == null){
                continue;
            }

            //去掉跟预定义ID冲突的Role和User
            Long userId = null;
            Long departId = null;
            Long postId = null;
            // The user id is used raw, while department and post ids get the same +1 as in
            // transferDepData and transferPostData. Row (12, 0, 3) checks department 1 and post 4.
            userId = GeneralUtils.objectToNumber(userIdObj).longValue();
            departId = GeneralUtils.objectToNumber(departIdObj).longValue() + 1;
            postId = GeneralUtils.objectToNumber(postIdObj).longValue() + 1;
            // A row is written only if its shifted department and post exist and its user id is
            // one of the ids saved by transferUserData.
            if(!departIdSet.contains(departId) || !postIdSet.contains(postId) ||
                    !userTblIDs.contains(userId)){//除掉错的数据
                continue;
            }
            Department department = new Department(departId);

            Post post = new Post(postId);
            // The job is a relation object built from two id-only beans: the department and the
            // post.
            RelationObject job = RelationObject.getInstance(new DAOBean[]{department, post});

            HSQLUserDAO.getInstance().addJob(userId, job);
        }
    }

    /**
     * Collects, per new custom role id, the set of users linked to it, then writes each role's
     * users with one DAO call.
     */
    private void transferSRoleUserData() throws Exception {

        EmbeddedTableData sroleUserTable = TableDataDAOControl.getInstance().getSRole_UserTableData();
        Map<Long, Set<User>> sroleUserMap = new HashMap<Long, Set<User>>();
        // ----------------------CustomRole-User--------------------------
        int relationRowCount = sroleUserTable.getRowCount();

        for (int i = 0; i < relationRowCount; i++) {

            // Column 1 holds the old custom role id and column 2 the user name; column 0 is not
            // read.
            Long oldRoleId = GeneralUtils.objectToNumber(sroleUserTable.getValueAt(i, 1)).longValue();
            String userName = GeneralUtils.objectToString(sroleUserTable.getValueAt(i, 2));
            // Users are resolved by name through TableDataSyncDB, not through userIdMap; names it
            // cannot find are skipped.
            User syncUser = TableDataSyncDB.getInstance().findUserByUserName(userName);
            if (syncUser != null) {
                long userId = syncUser.getId();
                Long customRoleId = getRoleIdByOldId(oldRoleId);
                // Roles without a mapping return -1 and are skipped, as are roles mapped to zero
                // or below, such as old role 0 mapped to itself.
                if(customRoleId <= 0){
                    continue;
                }
                User user = new User(userId);
                // Rows for the same role are merged into one set so the DAO receives each role
                // once.
                if(sroleUserMap.containsKey(customRoleId)){
                    sroleUserMap.get(customRoleId).add(user);
                } else{
                    Set<User> users = new HashSet<User>();
                    users.add(user);
                    sroleUserMap.put(customRoleId, users);
                }
            }
        }
        //先在内存里按customRoleId对User集合做merge后，再一次性的保存到数据库
        for(Map.Entry<Long, Set<User>> entry : sroleUserMap.entrySet()){

            // One addUsers call per role, outside any session opened by this class.
            HSQLCustomRoleDAO.getInstance().addUsers(entry.getKey(), entry.getValue());
        }
    }

    //------------------- 开始处理Entry与ESPrivilege

    private void transferJRoleEntryData() throws Exception {

        // Copies each entry privilege row to the matching company role. Columns are 1 old role id,
        // 2 entry type, 3 entry id, 4 view, 5 authorized, 6 edit; column 0 is not read.
        EmbeddedTableData entryTable = TableDataDAOControl.getInstance().getJRolePrivilegeTableData();

        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = entryTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                long oldRoleId = GeneralUtils.objectToNumber(entryTable.getValueAt(i, 1)).longValue();
                int entryType = GeneralUtils.objectToNumber(entryTable.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(entryTable.getValueAt(i, 3)).longValue();
                // A missing view flag defaults to 1, while missing authorized and edit flags
                // default to 0, so a row with only type and id grants view alone.
                long view = entryTable.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(entryTable.getValueAt(i, 4)).longValue();
                long authorized = entryTable.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(entryTable.getValueAt(i, 5)).longValue();
                long edit = entryTable.getValueAt(i, 6) == null ? 0L : GeneralUtils.objectToNumber(entryTable.getValueAt(i, 6)).longValue();

                // Each row is written as a one-element list, so the DAO is called once per row.
                List<EntryTypeAndID> privileges = new ArrayList<EntryTypeAndID>(1);
                EntryTypeAndID privilege = EntryTypeAndID.getInstance(entryType, entryId,
                        view, authorized, edit);
                privileges.add(privilege);
                // Old role 7 is looked up as company role 8; rows for roles not saved by
                // transferJRoleData are skipped.
                long companyRoleId = oldRoleId + 1;
                if(jroleIdSet.contains(companyRoleId)){
                    // The session is passed in, so all rows of this pass commit or roll back
                    // together.
                    HSQLCompanyRoleDAO.getInstance().updateEntryPrivileges(session, companyRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Copies entry privilege rows to custom roles using the same columns and defaults as
     * transferJRoleEntryData, but resolves the role through sroleIDMap instead of adding one.
     */
    private void transferSRoleEntryData() throws Exception {

        EmbeddedTableData entryTable = TableDataDAOControl.getInstance().getSRolePrivilegeTableData();

        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = entryTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                long oldRoleId = GeneralUtils.objectToNumber(entryTable.getValueAt(i, 1)).longValue();
                int entryType = GeneralUtils.objectToNumber(entryTable.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(entryTable.getValueAt(i, 3)).longValue();
                long view = entryTable.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(entryTable.getValueAt(i, 4)).longValue();
                long authorized = entryTable.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(entryTable.getValueAt(i, 5)).longValue();
                long edit = entryTable.getValueAt(i, 6) == null ? 0L : GeneralUtils.objectToNumber(entryTable.getValueAt(i, 6)).longValue();

                List<EntryTypeAndID> privileges = new ArrayList<EntryTypeAndID>(1);
                EntryTypeAndID privilege = EntryTypeAndID.getInstance(entryType, entryId, view, authorized, edit);
                privileges.add(privilege);

                // A result of -1 or any other non-positive id means the role was not migrated, and
                // the row is skipped.
                long customRoleId = getRoleIdByOldId(oldRoleId);
                if(customRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateEntryPrivileges(session, customRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Copies template privileges to company roles. Columns are 0 privilege id, 1 old role id, 2
     * template path, 3 page, 4 write, 5 design; missing flags default to 0.
     */
    private void transferJRoleTempData() throws Exception {

        EmbeddedTableData templateTable = TableDataDAOControl.getInstance().getJRoleTemplatePrivilegeTableData();
        //Template ，与entry表格内容一样,也是有依次，含有Company先行
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = templateTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                // The old privilege id is set on the new object, so the stored privilege keeps its
                // id.
                long privilegeId = GeneralUtils.objectToNumber(templateTable.getValueAt(i, 0)).longValue();
                long oldRoleId = GeneralUtils.objectToNumber(templateTable.getValueAt(i, 1)).longValue();
                String path = GeneralUtils.objectToString(templateTable.getValueAt(i, 2));
                long page = templateTable.getValueAt(i, 3) == null ? 0L : GeneralUtils.objectToNumber(templateTable.getValueAt(i, 3)).longValue();
                long write = templateTable.getValueAt(i, 4) == null ? 0L : GeneralUtils.objectToNumber(templateTable.getValueAt(i, 4)).longValue();
                long design = templateTable.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(templateTable.getValueAt(i, 5)).longValue();

                List<RoleTemplatePrivilege> privileges = new ArrayList<RoleTemplatePrivilege>(1);
                // The privilege object is built with the old role id, while the DAO call below
                // receives the shifted company role id.
                RoleTemplatePrivilege privilege = new RoleTemplatePrivilege(oldRoleId, path, page, write, design);
                privilege.setId(privilegeId);
                privileges.add(privilege);
                long companyRoleId = oldRoleId + 1;
                if(jroleIdSet.contains(companyRoleId)){
                    HSQLCompanyRoleDAO.getInstance().updateTemplatePrivileges(session, companyRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Same columns and defaults as transferJRoleTempData, but the role is resolved through
     * sroleIDMap.
     */
    private void transferSRoleTempData() throws Exception {

        EmbeddedTableData templateTable = TableDataDAOControl.getInstance().getSRoleTemplatePrivilegeTableData();
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = templateTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long privilegeId = GeneralUtils.objectToNumber(templateTable.getValueAt(i, 0)).longValue();
                long oldRoleId = GeneralUtils.objectToNumber(templateTable.getValueAt(i, 1)).longValue();
                String path = GeneralUtils.objectToString(templateTable.getValueAt(i, 2));
                long page = templateTable.getValueAt(i, 3) == null ? 0L : GeneralUtils.objectToNumber(templateTable.getValueAt(i, 3)).longValue();
                long write = templateTable.getValueAt(i, 4) == null ? 0L : GeneralUtils.objectToNumber(templateTable.getValueAt(i, 4)).longValue();
                long design = templateTable.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(templateTable.getValueAt(i, 5)).longValue();

                List<RoleTemplatePrivilege> privileges = new ArrayList<RoleTemplatePrivilege>(1);
                long customRoleId = getRoleIdByOldId(oldRoleId);
                // Here the privilege object is built with the mapped custom role id; when that id
                // is not positive, the object is built but never written.
                RoleTemplatePrivilege privilege = new RoleTemplatePrivilege(customRoleId, path, page, write, design);
                privilege.setId(privilegeId);

                privileges.add(privilege);
                if(customRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateTemplatePrivileges(session, customRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Grants each company role access to a data connection named in column 2; column 1 holds the
     * old role id.
     */
    private void transferJRoleConnData() throws Exception {

        EmbeddedTableData connectionTable = TableDataDAOControl.getInstance().getJRoleDataConnectionPrivilegeTableData();
        //数据连接?EntryId与data表格中的Name有关系~~~~~~
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = connectionTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(connectionTable.getValueAt(i, 1)).longValue();
                String connectionName = GeneralUtils.objectToString(connectionTable.getValueAt(i, 2));
                // The DAO receives a one-element list holding the connection name.
                List<String> privileges = new ArrayList<String>(1);
                privileges.add(connectionName);
                long companyRoleId = oldRoleId + 1;
                if(jroleIdSet.contains(companyRoleId)){
                    HSQLCompanyRoleDAO.getInstance().updateDataConnPrivileges(session, companyRoleId, privileges, null);
                }

            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Same columns as transferJRoleConnData, with the role resolved through sroleIDMap.
     */
    private void transferSRoleConnData() throws Exception {

        EmbeddedTableData connectionTable = TableDataDAOControl.getInstance().getSRoleDataConnectionPrivilegeTableData();

        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = connectionTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(connectionTable.getValueAt(i, 1)).longValue();
                String connectionName = GeneralUtils.objectToString(connectionTable.getValueAt(i, 2));
                List<String> privileges = new ArrayList<String>(1);
                privileges.add(connectionName);

                long customRoleId = getRoleIdByOldId(oldRoleId);
                if(customRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateDataConnPrivileges(session, customRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Returns the stored custom role id for an old id, or -1 when transferSRoleData saved no role
     * for it; callers treat any value of zero or below as absent.
     */
    private long getRoleIdByOldId(long oldID) throws Exception {

        return sroleIDMap.containsKey(oldID) ? sroleIDMap.get(oldID) : -1;
    }

    /**
     * Copies role-management privileges of company roles. Columns are 1 old role id, 2 second
     * type, 3 department or role id; the target is converted by calRoleId.
     */
    private void transferJRoleRoleData() throws Exception {

        EmbeddedTableData depAndCRoleTable = TableDataDAOControl.getInstance().getCompanyRoleDepAndCRolePrivilegeTableData();

        //secondType(1代表预定义的角色Id跟传递过来的ID一致，2代表从自定义中取)
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = depAndCRoleTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(depAndCRoleTable.getValueAt(i, 1)).longValue();
                int secondType = GeneralUtils.objectToNumber(depAndCRoleTable.getValueAt(i, 2)).intValue();
                long depOrRoleId = GeneralUtils.objectToNumber(depAndCRoleTable.getValueAt(i, 3)).longValue();
                // With type 1 the target id gets +1; with type 2 it goes through sroleIDMap; any
                // other type keeps its raw id.
                long finalRoleId = calRoleId(secondType, depOrRoleId);
                List<String> privileges = new ArrayList<String>(1);
                // The privilege is the type digits followed by the converted id: type 2 with
                // mapped id 15 gives "215"; an unmapped type 2 target gives "2-1".
                privileges.add(secondType + "" + finalRoleId);

                long companyRoleId = oldRoleId + 1;
                if(jroleIdSet.contains(companyRoleId)){
                    HSQLCompanyRoleDAO.getInstance().updateDepAndCrolePrivilege(session, companyRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Same conversion as transferJRoleRoleData, written to custom roles resolved through
     * sroleIDMap.
     */
    private void transferSRoleRoleData() throws Exception {

        EmbeddedTableData depAndCRoleTable = TableDataDAOControl.getInstance().getCustomRoleDepAndCRolePrivilegeTableData();
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = depAndCRoleTable.getRowCount();
            //先只导入中选且在数据库中的存在的数据

            for (int i = 0; i < rowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(depAndCRoleTable.getValueAt(i, 1)).longValue();
                int secondType = GeneralUtils.objectToNumber(depAndCRoleTable.getValueAt(i, 2)).intValue();
                long depOrRoleId = GeneralUtils.objectToNumber(depAndCRoleTable.getValueAt(i, 3)).longValue();
                long finalRoleId = calRoleId(secondType, depOrRoleId);
                List<String> privileges = new ArrayList<String>(1);
                privileges.add(secondType + "" + finalRoleId);

                long customRoleId = getRoleIdByOldId(oldRoleId);
                if(customRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateDepAndCrolePrivilege(session, customRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Copies home page privileges to company roles. Columns are 0 privilege id, 1 old role id, 2
     * home page id, 3 view.
     */
    private void transferJRoleHPData() throws Exception {

        EmbeddedTableData homePageTable = TableDataDAOControl.getInstance().getCompanyRoleHomePageTableData();

        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {

            session.beginTransaction();

            int rowCount = homePageTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long privilegeId = GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 0)).longValue();
                long oldRoleId = GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 1)).longValue();
                long homePageId = GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 2)).longValue();
                // A missing view flag defaults to 1.
                long view = homePageTable.getValueAt(i, 3) == null ? 1L : GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 3)).longValue();

                List<RoleHomePagePrivilege> privileges = new ArrayList<RoleHomePagePrivilege>(1);
                // Built with the old role id and the old privilege id; the shifted company role id
                // is passed to the DAO separately.
                RoleHomePagePrivilege privilege = new RoleHomePagePrivilege(oldRoleId, homePageId, view);
                privilege.setId(privilegeId);
                privileges.add(privilege);
                long companyRoleId = oldRoleId + 1;
                if(jroleIdSet.contains(companyRoleId)){
                    HSQLCompanyRoleDAO.getInstance().updateHomePagePrivileges(session, companyRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {

                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Same columns and default as transferJRoleHPData, with the role resolved through sroleIDMap.
     */
    private void transferSRoleHPData() throws Exception {

        EmbeddedTableData homePageTable = TableDataDAOControl.getInstance().getCustomRoleHomePageTableData();
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            //CustomRole HomePagePrivilege,可以进一步处理。
            int rowCount = homePageTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long privilegeId = GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 0)).longValue();
                long oldRoleId = GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 1)).longValue();
                long homePageId = GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 2)).longValue();
                long view = homePageTable.getValueAt(i, 3) == null ? 1L : GeneralUtils.objectToNumber(homePageTable.getValueAt(i, 3)).longValue();

                List<RoleHomePagePrivilege> privileges = new ArrayList<RoleHomePagePrivilege>(1);
                RoleHomePagePrivilege privilege = new RoleHomePagePrivilege(oldRoleId, homePageId, view);
                privilege.setId(privilegeId);

                privileges.add(privilege);
                long customRoleId = getRoleIdByOldId(oldRoleId);
                if(customRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateHomePagePrivileges(session, customRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }

    }

    /**
     * Copies module privileges to company roles without opening a session; each row's DAO call
     * stands alone, so a failure midway leaves earlier rows written.
     */
    private void transferJRoleModuleData() throws Exception {

        EmbeddedTableData moduleTable = TableDataDAOControl.getInstance().getJRole_ModuleTableData();

        int rowCount = moduleTable.getRowCount();
        for (int i = 0; i < rowCount; i++) {

            long privilegeId = GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 0)).longValue();
            long oldRoleId = GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 1)).longValue();
            // The module id comes from column 3; column 2 is not read. Missing view defaults to 1
            // and missing authorized to 0.
            long moduleId = GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 3)).longValue();
            long view = moduleTable.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 4)).longValue();
            long authorized = moduleTable.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 5)).longValue();

            List<RoleModulePrivilege> privileges = new ArrayList<RoleModulePrivilege>(1);
            RoleModulePrivilege privilege = new RoleModulePrivilege(oldRoleId, moduleId, view, authorized);
            privilege.setId(privilegeId);
            privileges.add(privilege);

            long companyRoleId = oldRoleId + 1;
            if(jroleIdSet.contains(companyRoleId)){
                // Unlike the other company role updates, no session argument is passed.
                HSQLCompanyRoleDAO.getInstance().updateModulePrivileges(companyRoleId, privileges, null);
            }
        }
    }

    /**
     * Same columns and defaults as transferJRoleModuleData, but inside one session transaction,
     * with the role resolved through sroleIDMap.
     */
    private void transferSRoleModuleData() throws Exception {

        //modulePrivilege  --旧配置
        EmbeddedTableData moduleTable = TableDataDAOControl.getInstance().getSRole_ModuleTableData();

        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();
            //customRoleModulePrivilege
            int rowCount = moduleTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long privilegeId = GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 0)).longValue();
                long oldRoleId = GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 1)).longValue();
                long moduleId = GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 3)).longValue();
                long view = moduleTable.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 4)).longValue();
                long authorized = moduleTable.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(moduleTable.getValueAt(i, 5)).longValue();

                List<RoleModulePrivilege> privileges = new ArrayList<RoleModulePrivilege>(1);
                RoleModulePrivilege privilege = new RoleModulePrivilege(oldRoleId, moduleId, view, authorized);
                privilege.setId(privilegeId);
                privileges.add(privilege);
                long customRoleId = getRoleIdByOldId(oldRoleId);
                if(customRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateModulePrivileges(session, customRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Copies entry service privileges to company roles. Only entry type (column 2) and entry id
     * (column 3) are read.
     */
    private void transferJRoleESData() throws Exception {

        EmbeddedTableData esTable = TableDataDAOControl.getInstance().getJRoleESPrivilegeTableData();
        //ESPrivilege

        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            //无具体的Entry ID，对应是服务类？
            int rowCount = esTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(esTable.getValueAt(i, 1)).longValue();
                int entryType = GeneralUtils.objectToNumber(esTable.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(esTable.getValueAt(i, 3)).longValue();

                List<EntryTypeAndID> privileges = new ArrayList<EntryTypeAndID>(1);
                // Uses the two-argument getInstance, so no view, authorized or edit values are
                // passed.
                privileges.add(EntryTypeAndID.getInstance(entryType, entryId));
                long companyRoleId = oldRoleId + 1;

                if(jroleIdSet.contains(companyRoleId)){
                    HSQLCompanyRoleDAO.getInstance().updateESPrivileges(session, companyRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Same as transferJRoleESData, with the role resolved through sroleIDMap.
     */
    private void transferSRoleESData() throws Exception {

        EmbeddedTableData esTable = TableDataDAOControl.getInstance().getSRoleESPrivilegeTableData();
        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            //CustomRoleESPrivilege
            int rowCount = esTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(esTable.getValueAt(i, 1)).longValue();
                int entryType = GeneralUtils.objectToNumber(esTable.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(esTable.getValueAt(i, 3)).longValue();

                List<EntryTypeAndID> privileges = new ArrayList<EntryTypeAndID>(1);
                privileges.add(EntryTypeAndID.getInstance(entryType, entryId));
                long customRoleId = getRoleIdByOldId(oldRoleId);

                if(customRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateESPrivileges(session, customRoleId, privileges, null);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }

    /**
     * Converts a role-management target id by its type: 1 means a company role, shifted by one; 2
     * means a custom role, mapped through sroleIDMap; other types pass through unchanged.
     */
    private long calRoleId(int secondType, long depOrRoleId) throws Exception {

        if(secondType == 1){
            // Old company role 4 becomes 5, matching the id given to it in transferJRoleData.
            depOrRoleId += 1;
        } else if(secondType == 2){
            // May return -1 when the custom role was not migrated; callers still store the
            // resulting string.
            depOrRoleId = getRoleIdByOldId(depOrRoleId);
        }
        return depOrRoleId;
    }
    
    /**
     * Saves each favorite under the new user id found by user name in userIdMap. Columns are 1
     * user name, 2 node type, 3 entry id.
     */
    private void transferFavoriteNode() throws Exception {

        EmbeddedTableData favoriteNodeTableData = TableDataDAOControl.getInstance().getFavoriteNodeTableData();//转移用户收藏夹

        DataAccessObjectSession session = FSDAOManagerImpl.getInstance().createSession();
        try {
            session.beginTransaction();

            int rowCount = favoriteNodeTableData.getRowCount();

            for (int i = 0; i < rowCount; i++) {
                String userName = GeneralUtils.objectToString(favoriteNodeTableData.getValueAt(i, 1));
                int nodeType = GeneralUtils.objectToNumber(favoriteNodeTableData.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(favoriteNodeTableData.getValueAt(i, 3)).longValue();
                // Names not in userIdMap give -1.
                long userId = userIdMap.containsKey(userName) ? userIdMap.get(userName) : -1;
                // Only positive ids are saved, so unknown users, and a user whose id is 0, lose
                // their favorites.
                if(userId > 0){
                    FavoriteNode favoriteNode = new FavoriteNode(userId,nodeType,entryId);
                    session.save(favoriteNode);
                }
            }

            session.commit();
        } catch (Exception ex) {
            try {
                session.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            session.closeTransaction();
        }
    }
}
