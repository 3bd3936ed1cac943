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
    
    private Set<Long> departIdSet = new HashSet<Long>();
    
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
        
        doClear();
        
        transferUserData();//user

        transferDepData();//department

        transferPostData();//post

        transferJRoleData();//jrole
        
        transferSRoleData();//srole

        transferJRoleUserData();

        transferSRoleUserData();

        transferCompanyRolePrivilege();

        transferCustomRolePrivilege();

        transferFavoriteNode();//转移用户收藏夹
    }

    private void doClear() throws Exception {
        
        sroleIDMap.clear();
        departIdSet.clear();
        postIdSet.clear();
        userIdMap.clear();
        jroleIdSet.clear();
        //清理旧示例数据
        Connection conn = null;
        try {
            conn = PlatformDB.getDB().createConnection();
            for (String table : NEW_SYNC_TABLES) {
                Delete delete = new Delete(new Table(table));

                try {
                    delete.execute(conn);
                } catch (Exception ex) {
                    FRLogger.getLogger().error(ex.getMessage(), ex);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }finally {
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

        transferJRoleEntryData();//JRole Entry & Privileges
        transferJRoleConnData();//JRole DataConnectionPrivilege
        transferJRoleHPData();//JRole HomePagePrivilege
        transferJRoleModuleData();//JRole ModulePrivilege
        transferJRoleTempData();//JRole TemplatePrivilege
        transferJRoleRoleData();//JRole AddRolePrivilege
        transferJRoleESData();
    }

    private void transferCustomRolePrivilege() throws Exception {

        transferSRoleConnData();//SRole DataConnectionPrivilege
        transferSRoleEntryData();//SRole Entry & Privileges
        transferSRoleESData();//SRole EntryServicePrivilege
        transferSRoleHPData();//SRole HomePagePrivilege
        transferSRoleModuleData();//SRole ModulePrivilege
        transferSRoleTempData();//SRole TemplatePrivilege
        transferSRoleRoleData();//SRole AddRolePrivilege
    }

    private void transferUserData() throws Exception {

        EmbeddedTableData syncUserData = FSConfig.getProviderInstance().isSyncTransferred()
                ? SyncDaoControl.getInstance().getUserTableData() : TableDataDAOControl.getInstance().getUserTableData();
        //User ---旧配置
        //various types
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            for (int i = syncUserData.getRowCount() - 1; i > -1; i--) {

                Object id = syncUserData.getValueAt(i, 0);
                if (id == null) {
                    continue;
                }
                String userName = GeneralUtils.objectToString(syncUserData.getValueAt(i, 1));
                if (userIdMap.containsKey(userName)) {//目前不考虑userName冲突的情况
                    continue;
                }
                String password = GeneralUtils.objectToString(syncUserData.getValueAt(i, 2));
                String realName = GeneralUtils.objectToString(syncUserData.getValueAt(i, 3));
                String email = GeneralUtils.objectToString(syncUserData.getValueAt(i, 4));
                String mobile =  GeneralUtils.objectToString(syncUserData.getValueAt(i, 5));
                Long userId = GeneralUtils.objectToNumber(id).longValue();

                User syncUser = new User(userName, password, realName, null, false, mobile, null, email);

                syncUser.setId(userId);

                dp.save(syncUser);
                userIdMap.put(userName, userId);
            }
            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferDepData() throws Exception {

        EmbeddedTableData departTble = TableDataDAOControl.getInstance().getDepartmentTableData();
        //Department ---泛化和旧配置
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int rowCount = departTble.getRowCount();
            for (int i = 0; i < rowCount; i++) {

                Object deptIdObj = departTble.getValueAt(i, 0);
                if (deptIdObj == null){
                    continue;
                }
                Long deptId;
                try{
                    deptId = GeneralUtils.objectToNumber(deptIdObj).longValue();
                } catch (java.lang.NumberFormatException ex){
                    FRContext.getLogger().error(ex.getMessage(), ex);
                    continue;
                }

                Object parentatDpId = departTble.getValueAt(i, 1);
                Long parentatDpId1 = parentatDpId == null
                        ? -1L : GeneralUtils.objectToNumber(parentatDpId).longValue();

                String depName = GeneralUtils.objectToString(departTble.getValueAt(i, 2));
                if(StringUtils.isEmpty(depName)){//非法数据，不允许导入
                    continue;
                }
                String dptMarkValue = GeneralUtils.objectToString(departTble.getValueAt(i, 3));
                Department depsync = new Department(deptId+1, GeneralUtils.objectToString(depName),
                        dptMarkValue, parentatDpId1 < 0 ? parentatDpId1 : parentatDpId1 + 1);//parentID应该与Department的Id一致
                dp.save(depsync);

                departIdSet.add(deptId + 1);
            }
            
            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferPostData() throws Exception {

        EmbeddedTableData postTble = TableDataDAOControl.getInstance().getPostTableData();
        //Post  --旧配置
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int rowCount = postTble.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                String name = GeneralUtils.objectToString(postTble.getValueAt(i, 0));
                Object postCol = postTble.getValueAt(i, 1);
                if (postCol == null || StringUtils.isEmpty(name)){
                    continue;
                }
                Long sPostid = GeneralUtils.objectToNumber(postCol).longValue();
                Post postSynv = new Post(GeneralUtils.objectToString(name), "");
                postSynv.setId(sPostid + 1);

                dp.save(postSynv);

                postIdSet.add(sPostid + 1);
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }


    /**
     * 1. JRole --> CompanyRole
     */
    private void transferJRoleData() throws Exception {

        EmbeddedTableData jeloTble = TableDataDAOControl.getInstance().getJRoleTableData();
        //Company Role ---泛化和旧配置
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            //数据转移，先转部门或岗位有效的数据
            int jeloRowCount = jeloTble.getRowCount();

            for (int i = 0; i < jeloRowCount; i++) {

                Long cpRoleID = null;
                try {
                    cpRoleID = GeneralUtils.objectToNumber(jeloTble.getValueAt(i, 0)).longValue();
                } catch (java.lang.NumberFormatException ex){
                    FRContext.getLogger().error(ex.getMessage(), ex);
                    continue;
                }

                TableDataJRole tmpRole = new TableDataJRole(cpRoleID);

                tmpRole.setDpName(GeneralUtils.objectToString(jeloTble.getValueAt(i, 1)));
                tmpRole.setPostName(GeneralUtils.objectToString(jeloTble.getValueAt(i, 2)));
                tmpRole.setDescription(GeneralUtils.objectToString(jeloTble.getValueAt(i, 3)));
                Object dpIDObj = jeloTble.getValueAt(i, 4);
                if(dpIDObj != Primitive.NULL && dpIDObj != null){
                    tmpRole.setDpId(GeneralUtils.objectToNumber(dpIDObj).longValue());
                }
                Object dpMarkObj = jeloTble.getValueAt(i, 5);
                if(dpMarkObj != Primitive.NULL && dpMarkObj != null){
                    tmpRole.setDpMarkValue(GeneralUtils.objectToString(dpMarkObj));
                }

                CompanyRole cprle = new CompanyRole(tmpRole.getId() + 1);
                long departId = tmpRole.getDpId() + 1;
                long postId = TableDataSyncDB.getInstance().findPostByPostName(tmpRole.getPostName()).getId() + 1;

                if(!departIdSet.contains(departId) || !postIdSet.contains(postId)){
                    //旧数据无效情况无Company Role
                    continue;
                }
                cprle.setDepartmentId(departId);
                cprle.setPostId(postId);

                cprle.setDescription(tmpRole.getDescription());

                dp.save(cprle);

                jroleIdSet.add(cprle.getId());
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferSRoleData() throws Exception {

        EmbeddedTableData srleTble = TableDataDAOControl.getInstance().getSRoleTableData();
        //Custom Role  ---泛化和旧配置
        List<CustomRole> syncRoles = new ArrayList<CustomRole>();
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int syncRoleRowCount = srleTble.getRowCount();

            for (int i = 0; i < syncRoleRowCount; i++) {

                Long cRoleID = GeneralUtils.objectToNumber(srleTble.getValueAt(i, 0)).longValue();

                CustomRole syncRole = new CustomRole(cRoleID);

                Object roleNameObj = srleTble.getValueAt(i, 1);
                if(roleNameObj == null || StringUtils.isBlank(GeneralUtils.objectToString(roleNameObj))){//非法数据
                    continue;
                }

                syncRole.setRolename(GeneralUtils.objectToString(roleNameObj));

                Object descriptObj = srleTble.getValueAt(i, 2);
                if(descriptObj != Primitive.NULL && descriptObj != null){
                    syncRole.setDescription(GeneralUtils.objectToString(descriptObj));
                }

                if (cRoleID > -1000) {

                    dp.save(syncRole);

                    sroleIDMap.put(cRoleID, cRoleID);
                } else {//跟预定义的ID冲突的情况,调换ID

                    syncRole.setSync(true);

                    syncRoles.add(syncRole);
                }
            }

            //插入跟预定义的ID冲突的情况
            for (CustomRole role : syncRoles) {

                long suggestId = role.getId();

                role.setId(-1L);

                dp.save(role);

                sroleIDMap.put(suggestId, role.getId());
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferJRoleUserData() throws Exception {

        EmbeddedTableData jroUserTble = TableDataDAOControl.getInstance().getCompanyRoleAndUserRelation();
        //这两个表不涉及泛化和旧配置
        Collection userTblIDs = userIdMap.values();
        //Role_User，Department_Post_UserT

        int depTableRowCount = jroUserTble.getRowCount();
        // ----------------------CompanyRole-User--------------------------

        for (int i = 0; i < depTableRowCount; i++) {

            Object userId = jroUserTble.getValueAt(i, 0);
            if (userId == null){
                continue;
            }
            Object dpId = jroUserTble.getValueAt(i, 1);
            if (dpId == null){
                continue;
            }
            Object postId = jroUserTble.getValueAt(i, 2);
            if (postId == null){
                continue;
            }

            //去掉跟预定义ID冲突的Role和User
            Long _userId = null;
            Long _dpId = null;
            Long _postId = null;
            _userId = GeneralUtils.objectToNumber(userId).longValue();
            _dpId = GeneralUtils.objectToNumber(dpId).longValue() + 1;
            _postId = GeneralUtils.objectToNumber(postId).longValue() + 1;
            if(!departIdSet.contains(_dpId) || !postIdSet.contains(_postId) ||
                    !userTblIDs.contains(_userId)){//除掉错的数据
                continue;
            }
            Department tmpDep = new Department(_dpId);

            Post tmpPost = new Post(_postId);
            RelationObject tmpRleObj = RelationObject.getInstance(new DAOBean[]{tmpDep, tmpPost});

            HSQLUserDAO.getInstance().addJob(_userId, tmpRleObj);
        }
    }

    private void transferSRoleUserData() throws Exception {

        EmbeddedTableData srleUsrTble = TableDataDAOControl.getInstance().getSRole_UserTableData();
        Map<Long, Set<User>> sroleUserMap = new HashMap<Long, Set<User>>();
        // ----------------------CustomRole-User--------------------------
        int userTableRowCount = srleUsrTble.getRowCount();

        for (int i = 0; i < userTableRowCount; i++) {

            Long cRoleID = GeneralUtils.objectToNumber(srleUsrTble.getValueAt(i, 1)).longValue();
            String userName = GeneralUtils.objectToString(srleUsrTble.getValueAt(i, 2));
            User loadedUsr = TableDataSyncDB.getInstance().findUserByUserName(userName);
            if (loadedUsr != null) {
                long sourceId = loadedUsr.getId();
                Long viewID = getRoleIdByOldId(cRoleID);
                if(viewID <= 0){
                    continue;
                }
                User user = new User(sourceId);
                if(sroleUserMap.containsKey(viewID)){
                    sroleUserMap.get(viewID).add(user);
                } else{
                    Set<User> uset = new HashSet<User>();
                    uset.add(user);
                    sroleUserMap.put(viewID, uset);
                }
            }
        }
        //先在内存里按viewId对User集合做merge后，再一次性的保存到数据库
        for(Map.Entry<Long, Set<User>> entry : sroleUserMap.entrySet()){

            HSQLCustomRoleDAO.getInstance().addUsers(entry.getKey(), entry.getValue());
        }
    }

    //------------------- 开始处理Entry与ESPrivilege

    private void transferJRoleEntryData() throws Exception {

        EmbeddedTableData entTbl = TableDataDAOControl.getInstance().getJRolePrivilegeTableData();

        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int etrRowCount = entTbl.getRowCount();
            for (int i = 0; i < etrRowCount; i++) {
                long jRID = GeneralUtils.objectToNumber(entTbl.getValueAt(i, 1)).longValue();
                int entType = GeneralUtils.objectToNumber(entTbl.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(entTbl.getValueAt(i, 3)).longValue();
                long view = entTbl.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(entTbl.getValueAt(i, 4)).longValue();
                long authorized = entTbl.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(entTbl.getValueAt(i, 5)).longValue();
                long edit = entTbl.getValueAt(i, 6) == null ? 0L : GeneralUtils.objectToNumber(entTbl.getValueAt(i, 6)).longValue();

                List<EntryTypeAndID> jres = new ArrayList<EntryTypeAndID>(1);
                EntryTypeAndID teai = EntryTypeAndID.getInstance(entType, entryId,
                        view, authorized, edit);
                jres.add(teai);
                long crId = jRID + 1;
                if(jroleIdSet.contains(crId)){
                    HSQLCompanyRoleDAO.getInstance().updateEntryPrivileges(dp, crId, jres, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferSRoleEntryData() throws Exception {

        EmbeddedTableData entTbl = TableDataDAOControl.getInstance().getSRolePrivilegeTableData();

        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int efrRowCount = entTbl.getRowCount();
            for (int i = 0; i < efrRowCount; i++) {
                long sRoleID = GeneralUtils.objectToNumber(entTbl.getValueAt(i, 1)).longValue();
                int eType = GeneralUtils.objectToNumber(entTbl.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(entTbl.getValueAt(i, 3)).longValue();
                long view = entTbl.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(entTbl.getValueAt(i, 4)).longValue();
                long authorized = entTbl.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(entTbl.getValueAt(i, 5)).longValue();
                long edit = entTbl.getValueAt(i, 6) == null ? 0L : GeneralUtils.objectToNumber(entTbl.getValueAt(i, 6)).longValue();

                List<EntryTypeAndID> scres = new ArrayList<EntryTypeAndID>(1);
                EntryTypeAndID setai = EntryTypeAndID.getInstance(eType, entryId, view, authorized, edit);
                scres.add(setai);

                long sid = getRoleIdByOldId(sRoleID);
                if(sid > 0){
                    HSQLCustomRoleDAO.getInstance().updateEntryPrivileges(dp, sid, scres, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferJRoleTempData() throws Exception {

        EmbeddedTableData tmpTble = TableDataDAOControl.getInstance().getJRoleTemplatePrivilegeTableData();
        //Template ，与entry表格内容一样,也是有依次，含有Company先行
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int tmpRowCount = tmpTble.getRowCount();
            for (int i = 0; i < tmpRowCount; i++) {

                long tmpId = GeneralUtils.objectToNumber(tmpTble.getValueAt(i, 0)).longValue();
                long roleID = GeneralUtils.objectToNumber(tmpTble.getValueAt(i, 1)).longValue();
                String path = GeneralUtils.objectToString(tmpTble.getValueAt(i, 2));
                long page = tmpTble.getValueAt(i, 3) == null ? 0L : GeneralUtils.objectToNumber(tmpTble.getValueAt(i, 3)).longValue();
                long write = tmpTble.getValueAt(i, 4) == null ? 0L : GeneralUtils.objectToNumber(tmpTble.getValueAt(i, 4)).longValue();
                long design = tmpTble.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(tmpTble.getValueAt(i, 5)).longValue();

                List<RoleTemplatePrivilege> crts = new ArrayList<RoleTemplatePrivilege>(1);
                RoleTemplatePrivilege crTmp = new RoleTemplatePrivilege(roleID, path, page, write, design);
                crTmp.setId(tmpId);
                crts.add(crTmp);
                long ctroleID = roleID + 1;
                if(jroleIdSet.contains(ctroleID)){
                    HSQLCompanyRoleDAO.getInstance().updateTemplatePrivileges(dp, ctroleID, crts, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferSRoleTempData() throws Exception {

        EmbeddedTableData csTmp = TableDataDAOControl.getInstance().getSRoleTemplatePrivilegeTableData();
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int csRoCount = csTmp.getRowCount();
            for (int i = 0; i < csRoCount; i++) {

                long tmpId = GeneralUtils.objectToNumber(csTmp.getValueAt(i, 0)).longValue();
                long roleID = GeneralUtils.objectToNumber(csTmp.getValueAt(i, 1)).longValue();
                String path = GeneralUtils.objectToString(csTmp.getValueAt(i, 2));
                long page = csTmp.getValueAt(i, 3) == null ? 0L : GeneralUtils.objectToNumber(csTmp.getValueAt(i, 3)).longValue();
                long write = csTmp.getValueAt(i, 4) == null ? 0L : GeneralUtils.objectToNumber(csTmp.getValueAt(i, 4)).longValue();
                long design = csTmp.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(csTmp.getValueAt(i, 5)).longValue();

                List<RoleTemplatePrivilege> cstmp = new ArrayList<RoleTemplatePrivilege>(1);
                long scroleID = getRoleIdByOldId(roleID);
                RoleTemplatePrivilege csTemp = new RoleTemplatePrivilege(scroleID, path, page, write, design);
                csTemp.setId(tmpId);

                cstmp.add(csTemp);
                if(scroleID > 0){
                    HSQLCustomRoleDAO.getInstance().updateTemplatePrivileges(dp, scroleID, cstmp, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferJRoleConnData() throws Exception {

        EmbeddedTableData jcTbl = TableDataDAOControl.getInstance().getJRoleDataConnectionPrivilegeTableData();
        //数据连接?EntryId与data表格中的Name有关系~~~~~~
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int jcRowCount = jcTbl.getRowCount();
            for (int i = 0; i < jcRowCount; i++) {

                long jcID = GeneralUtils.objectToNumber(jcTbl.getValueAt(i, 1)).longValue();
                String dcnEntryName = GeneralUtils.objectToString(jcTbl.getValueAt(i, 2));
                List<String> jcs = new ArrayList<String>(1);
                jcs.add(dcnEntryName);
                long fid = jcID + 1;
                if(jroleIdSet.contains(fid)){
                    HSQLCompanyRoleDAO.getInstance().updateDataConnPrivileges(dp, fid, jcs, null);
                }

            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferSRoleConnData() throws Exception {

        EmbeddedTableData scTbl = TableDataDAOControl.getInstance().getSRoleDataConnectionPrivilegeTableData();

        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int scCount = scTbl.getRowCount();
            for (int i = 0; i < scCount; i++) {

                long scroleID = GeneralUtils.objectToNumber(scTbl.getValueAt(i, 1)).longValue();
                String dcnEntryName = GeneralUtils.objectToString(scTbl.getValueAt(i, 2));
                List<String> scs = new ArrayList<String>(1);
                scs.add(dcnEntryName);

                long nscID = getRoleIdByOldId(scroleID);
                if(nscID > 0){
                    HSQLCustomRoleDAO.getInstance().updateDataConnPrivileges(dp, nscID, scs, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private long getRoleIdByOldId(long oldID) throws Exception {

        return sroleIDMap.containsKey(oldID) ? sroleIDMap.get(oldID) : -1;
    }

    private void transferJRoleRoleData() throws Exception {

        EmbeddedTableData jroDepTble = TableDataDAOControl.getInstance().getCompanyRoleDepAndCRolePrivilegeTableData();

        //secondType(1代表预定义的角色Id跟传递过来的ID一致，2代表从自定义中取)
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int depCrIteCount = jroDepTble.getRowCount();
            for (int cri = 0; cri < depCrIteCount; cri++) {

                long companyRoleId = GeneralUtils.objectToNumber(jroDepTble.getValueAt(cri, 1)).longValue();
                int secondType = GeneralUtils.objectToNumber(jroDepTble.getValueAt(cri, 2)).intValue();
                long roleId = GeneralUtils.objectToNumber(jroDepTble.getValueAt(cri, 3)).longValue();
                long finalRoleId = calRoleId(secondType, roleId);
                List<String> rls = new ArrayList<String>(1);
                rls.add(secondType + "" + finalRoleId);

                long comroleId = companyRoleId + 1;
                if(jroleIdSet.contains(comroleId)){
                    HSQLCompanyRoleDAO.getInstance().updateDepAndCrolePrivilege(dp, comroleId, rls, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferSRoleRoleData() throws Exception {

        EmbeddedTableData srDpTbl = TableDataDAOControl.getInstance().getCustomRoleDepAndCRolePrivilegeTableData();
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int srcRowCount = srDpTbl.getRowCount();
            //先只导入中选且在数据库中的存在的数据

            for (int i = 0; i < srcRowCount; i++) {

                long customRoleId = GeneralUtils.objectToNumber(srDpTbl.getValueAt(i, 1)).longValue();
                int secondType = GeneralUtils.objectToNumber(srDpTbl.getValueAt(i, 2)).intValue();
                long roleId = GeneralUtils.objectToNumber(srDpTbl.getValueAt(i, 3)).longValue();
                long finalRoleId = calRoleId(secondType, roleId);
                List<String> rls = new ArrayList<String>(1);
                rls.add(secondType + "" + finalRoleId);

                long customId = getRoleIdByOldId(customRoleId);
                if(customId > 0){
                    HSQLCustomRoleDAO.getInstance().updateDepAndCrolePrivilege(dp, customId, rls, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferJRoleHPData() throws Exception {

        EmbeddedTableData crhTble = TableDataDAOControl.getInstance().getCompanyRoleHomePageTableData();

        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {

            dp.beginTransaction();

            int crhRowCount = crhTble.getRowCount();
            for (int i = 0; i < crhRowCount; i++) {

                long hrId = GeneralUtils.objectToNumber(crhTble.getValueAt(i, 0)).longValue();
                long crRoleID = GeneralUtils.objectToNumber(crhTble.getValueAt(i, 1)).longValue();
                long homePageId = GeneralUtils.objectToNumber(crhTble.getValueAt(i, 2)).longValue();
                long view = crhTble.getValueAt(i, 3) == null ? 1L : GeneralUtils.objectToNumber(crhTble.getValueAt(i, 3)).longValue();

                List<RoleHomePagePrivilege> crhps = new ArrayList<RoleHomePagePrivilege>(1);
                RoleHomePagePrivilege rhp = new RoleHomePagePrivilege(crRoleID, homePageId, view);
                rhp.setId(hrId);
                crhps.add(rhp);
                long cid = crRoleID + 1;
                if(jroleIdSet.contains(cid)){
                    HSQLCompanyRoleDAO.getInstance().updateHomePagePrivileges(dp, cid, crhps, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {

                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferSRoleHPData() throws Exception {

        EmbeddedTableData srhTPle = TableDataDAOControl.getInstance().getCustomRoleHomePageTableData();
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            //CustomRole HomePagePrivilege,可以进一步处理。
            int srhCount = srhTPle.getRowCount();
            for (int i = 0; i < srhCount; i++) {

                long srhId = GeneralUtils.objectToNumber(srhTPle.getValueAt(i, 0)).longValue();
                long customRoleId = GeneralUtils.objectToNumber(srhTPle.getValueAt(i, 1)).longValue();
                long homePageId = GeneralUtils.objectToNumber(srhTPle.getValueAt(i, 2)).longValue();
                long view = srhTPle.getValueAt(i, 3) == null ? 1L : GeneralUtils.objectToNumber(srhTPle.getValueAt(i, 3)).longValue();

                List<RoleHomePagePrivilege> rps = new ArrayList<RoleHomePagePrivilege>(1);
                RoleHomePagePrivilege rhps = new RoleHomePagePrivilege(customRoleId, homePageId, view);
                rhps.setId(srhId);

                rps.add(rhps);
                long scstRoleId = getRoleIdByOldId(customRoleId);
                if(scstRoleId > 0){
                    HSQLCustomRoleDAO.getInstance().updateHomePagePrivileges(dp, scstRoleId, rps, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }

    }

    private void transferJRoleModuleData() throws Exception {

        EmbeddedTableData jroMdTble = TableDataDAOControl.getInstance().getJRole_ModuleTableData();

        int cmduCount = jroMdTble.getRowCount();
        for (int i = 0; i < cmduCount; i++) {

            long crModleId = GeneralUtils.objectToNumber(jroMdTble.getValueAt(i, 0)).longValue();
            long crRoleId = GeneralUtils.objectToNumber(jroMdTble.getValueAt(i, 1)).longValue();
            long moduleId = GeneralUtils.objectToNumber(jroMdTble.getValueAt(i, 3)).longValue();
            long view = jroMdTble.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(jroMdTble.getValueAt(i, 4)).longValue();
            long authorized = jroMdTble.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(jroMdTble.getValueAt(i, 5)).longValue();

            List<RoleModulePrivilege> crmps = new ArrayList<RoleModulePrivilege>(1);
            RoleModulePrivilege rmp = new RoleModulePrivilege(crRoleId, moduleId, view, authorized);
            rmp.setId(crModleId);
            crmps.add(rmp);

            long cmrId = crRoleId + 1;
            if(jroleIdSet.contains(cmrId)){
                HSQLCompanyRoleDAO.getInstance().updateModulePrivileges(cmrId, crmps, null);
            }
        }
    }

    private void transferSRoleModuleData() throws Exception {

        //modulePrivilege  --旧配置
        EmbeddedTableData smdTble = TableDataDAOControl.getInstance().getSRole_ModuleTableData();

        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();
            //customRoleModulePrivilege
            int srModCount = smdTble.getRowCount();
            for (int i = 0; i < srModCount; i++) {

                long smodleId = GeneralUtils.objectToNumber(smdTble.getValueAt(i, 0)).longValue();
                long customRoleId = GeneralUtils.objectToNumber(smdTble.getValueAt(i, 1)).longValue();
                long moduleId = GeneralUtils.objectToNumber(smdTble.getValueAt(i, 3)).longValue();
                long view = smdTble.getValueAt(i, 4) == null ? 1L : GeneralUtils.objectToNumber(smdTble.getValueAt(i, 4)).longValue();
                long authorized = smdTble.getValueAt(i, 5) == null ? 0L : GeneralUtils.objectToNumber(smdTble.getValueAt(i, 5)).longValue();

                List<RoleModulePrivilege> sms = new ArrayList<RoleModulePrivilege>(1);
                RoleModulePrivilege smp = new RoleModulePrivilege(customRoleId, moduleId, view, authorized);
                smp.setId(smodleId);
                sms.add(smp);
                long smhRole = getRoleIdByOldId(customRoleId);
                if(smhRole > 0){
                    HSQLCustomRoleDAO.getInstance().updateModulePrivileges(dp, smhRole, sms, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferJRoleESData() throws Exception {

        EmbeddedTableData eTbl = TableDataDAOControl.getInstance().getJRoleESPrivilegeTableData();
        //ESPrivilege

        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            //无具体的Entry ID，对应是服务类？
            int jreRowCount = eTbl.getRowCount();
            for (int i = 0; i < jreRowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(eTbl.getValueAt(i, 1)).longValue();
                int entType = GeneralUtils.objectToNumber(eTbl.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(eTbl.getValueAt(i, 3)).longValue();

                List<EntryTypeAndID> ces = new ArrayList<EntryTypeAndID>(1);
                ces.add(EntryTypeAndID.getInstance(entType, entryId));
                long fid = oldRoleId + 1;

                if(jroleIdSet.contains(fid)){
                    HSQLCompanyRoleDAO.getInstance().updateESPrivileges(dp, fid, ces, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private void transferSRoleESData() throws Exception {

        EmbeddedTableData rEsTble = TableDataDAOControl.getInstance().getSRoleESPrivilegeTableData();
        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            //CustomRoleESPrivilege
            int srRowCount = rEsTble.getRowCount();
            for (int i = 0; i < srRowCount; i++) {

                long oldRoleId = GeneralUtils.objectToNumber(rEsTble.getValueAt(i, 1)).longValue();
                int esType = GeneralUtils.objectToNumber(rEsTble.getValueAt(i, 2)).intValue();
                long entryId = GeneralUtils.objectToNumber(rEsTble.getValueAt(i, 3)).longValue();

                List<EntryTypeAndID> ses = new ArrayList<EntryTypeAndID>(1);
                ses.add(EntryTypeAndID.getInstance(esType, entryId));
                long sfid = getRoleIdByOldId(oldRoleId);

                if(sfid > 0){
                    HSQLCustomRoleDAO.getInstance().updateESPrivileges(dp, sfid, ses, null);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }

    private long calRoleId(int sType, long sroleId) throws Exception {

        if(sType == 1){
            sroleId += 1;
        } else if(sType == 2){
            sroleId = getRoleIdByOldId(sroleId);
        }
        return sroleId;
    }
    
    private void transferFavoriteNode() throws Exception {

        EmbeddedTableData favoriteNodeTableData = TableDataDAOControl.getInstance().getFavoriteNodeTableData();//转移用户收藏夹

        DataAccessObjectSession dp = FSDAOManagerImpl.getInstance().createSession();
        try {
            dp.beginTransaction();

            int rowCount = favoriteNodeTableData.getRowCount();

            for (int i = 0; i < rowCount; i++) {
                String userName = GeneralUtils.objectToString(favoriteNodeTableData.getValueAt(i, 1));
                int cFavoriteNodeType = GeneralUtils.objectToNumber(favoriteNodeTableData.getValueAt(i, 2)).intValue();
                long cNodeId = GeneralUtils.objectToNumber(favoriteNodeTableData.getValueAt(i, 3)).longValue();
                long sUserId = userIdMap.containsKey(userName) ? userIdMap.get(userName) : -1;
                if(sUserId > 0){
                    FavoriteNode favoriteNode = new FavoriteNode(sUserId,cFavoriteNodeType,cNodeId);
                    dp.save(favoriteNode);
                }
            }

            dp.commit();
        } catch (Exception ex) {
            try {
                dp.rollback();
            } catch (Exception exce) {
                FRContext.getLogger().error("RollBack Failed : " + exce.getMessage(), exce);
            }
            throw ex;
        } finally {
            dp.closeTransaction();
        }
    }
}
