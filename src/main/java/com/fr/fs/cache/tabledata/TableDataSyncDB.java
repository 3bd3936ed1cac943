/*
 * Keeps in memory the users, departments, posts, company roles (department and post pairs), custom
 * roles with their memberships, per-role privilege tables and favorites read through
 * TableDataDAOControl. getInstance yields a local instance or, on a cluster member, an RPC proxy
 * to the leader. reinit loads the maps in a fixed order, since later stages look up maps filled
 * earlier, and moves the id counters past the ids it reads. Most mutators edit the maps and then
 * hand a TableDataPersistenceAction to the persistence thread; several also rewrite the changed
 * table.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.cluster.rpc.RPC;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.BaseClusterHelper;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleHomePagePrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleHomePagePrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.Job;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Including all Tabledata table synchronization in this class.
 */
public class TableDataSyncDB implements TableDataSyncDBProvider {

    //自定义角色起始id大值
    public static final long SYNCROLEIDSTARTINGID = -1000;
    
    //所有部门的伪父id
    private static final long ALLDEPARTMENTPID = -2;
    
    /**
     * Static 'all' department: id 0 and parent id ALLDEPARTMENTPID (-2), so
     * getParentAndFullParentName finds no parent for it unless some department has id -2.
     * addDepartOrPostAll registers this one object in dp_idMap and dp_nameMap, and
     * fillDepartmentAndParentMap sets its parent name in place, so every instance shares it.
     */
    private static Department ALL_DEPARTMENT = new Department(0L, FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, StringUtils.EMPTY, ALLDEPARTMENTPID);
    
    //单例
    private static volatile TableDataSyncDBProvider tableDataSyncDB = null;

    // 下一个可用的岗位id
    private long postId = 1;
    
    // 下一个可用的部门id
    private long depId = 1;
    
    // 下一个可用的自定义角色id（递减）
    private long custRoleId = SYNCROLEIDSTARTINGID;
    
    // 自定义角色id的附加值：用于手动增加时，不会把之前删除的id值重复使用
    private long custRoleIdManualAdd = 1;
    
    // 下一个可用的权限角色id
    private long comRoleId = 1;
    
    // 下一个可用的本地用户id
    private long userId = 1;
    
    // 下一个可用的自定义角色与用户关系id
    private long customRoleUserId = 1;
    
    //是否需要进行兼容旧数据
    private boolean needCompatible = false;

    // 保存权限角色id与用户id的映射关系
    private Map<Long, List<CompanyRole>> companyRoleAndUserIdRelationMap  = new ConcurrentHashMap<Long, List<CompanyRole>>();
    
    // 保存自定义角色id与用户id的映射关系
    private Map<Long, List<Long>> customRoleAndUserIdRelationMap  = new ConcurrentHashMap<Long, List<Long>>();

    // Datacenter usergroup table data id为key(类型为Long) 的List<TDUser>
    private final Map<Long, TableDataUser> tdUser_idListMap    = new ConcurrentHashMap<Long, TableDataUser>();
    
    // Datacenter usergroup table data 用户名为key 的List<TDUser>
    private Map<String, TableDataUser> tdUser_NameListMap  = new ConcurrentHashMap<String, TableDataUser>();

    // departments id为key(类型为Long) 的List<Department>
    private Map<Long, Department> dp_idMap        = new ConcurrentHashMap<Long, Department>();
    
    // departments name为key 的List<Department>
    private Map<String, Department> dp_nameMap      = new ConcurrentHashMap<String, Department>();
    
    //departments 部门名称和父部门全名全路径的key
    private Map<String, Department> dpAndParentDpNameMap      = new ConcurrentHashMap<String, Department>();
    
    // departments 岗位名称为key，岗位id为value 的List<Post>
    private Map<String, Long> id_postMap   = new ConcurrentHashMap<String, Long>();
    
    // Datacenter Role Table id为key(类型为Long) 的List<CustomRole>
    private Map<Long, CustomRole> customRoleIDListMap     = new ConcurrentHashMap<Long, CustomRole>();
    
    // Datacenter Role Table name 为key 的List<CustomRole>
    private final Map<String, CustomRole> customRoleNameListMap   = new ConcurrentHashMap<String, CustomRole>();
    
    //自定义角色和用户之间的映射关系表 id为key(类型为Long) 的List<TDSRole_User>
    private final Map<Long, TableDataSRole_User> customRoleUserIDMap = new ConcurrentHashMap<Long, TableDataSRole_User>();
    
    //自定义角色权限表 id为key(类型为Long) 的List<RoleEntryPrivilege>
    private final Map<Long, RoleEntryPrivilege>        customRolePrivilegeIDMap   = new ConcurrentHashMap<Long, RoleEntryPrivilege>();

    //自定义角色企业服务号权限表 id为key(类型为Long) 的List<RoleESPrivilege>
    private final Map<Long, RoleESPrivilege>           customRoleESPrivilegeIDMap = new ConcurrentHashMap<Long, RoleESPrivilege>();

    //自定义角色模块权限表 id为key(类型为Long) 的List<RoleModulePrivilege>
    private final Map<Long, RoleModulePrivilege>       customRoleModuleIDMap   = new ConcurrentHashMap<Long, RoleModulePrivilege>();
    
    //自定义角色首页设置权限表 id为key(类型为Long) 的List<RoleHomePagePrivilege>
    private final Map<Long, RoleHomePagePrivilege>        customRoleHomePageIDMap   = new ConcurrentHashMap<Long, RoleHomePagePrivilege>();

    //自定义角色扩展板块权限表 name为key(类型为String) value为Map（id为key(类型为Long) value 为List<RoleEntryPrivilege>）
    private final Map<String,Map<Long, RoleEntryPrivilege>>        customRolePlateIDMap   = new ConcurrentHashMap<String,Map<Long, RoleEntryPrivilege>>();
    
    //自定义角色部门和自定义角色权限表 id为key(类型为Long) 的List<RoleDepAndCRolePrivilege>
    private final Map<Long, RoleDepAndCRolePrivilege>        customRoleDepAndCRoleIDMap   = new ConcurrentHashMap<Long, RoleDepAndCRolePrivilege>();
    
    //自定义角色模版权限表 id为key(类型为Long) 的List<RoleTemplatePrivilege>
    private final Map<Long, RoleTemplatePrivilege>        customRoleTemplateIDMap   = new ConcurrentHashMap<Long, RoleTemplatePrivilege>();
    
    //自定义角色数据连接权限表 id为key(类型为Long) 的List<RoleDataConnectionPrivilege>
    private final Map<Long, RoleDataConnectionPrivilege>        customRoleDataConnectionIDMap   = new ConcurrentHashMap<Long, RoleDataConnectionPrivilege>();

    // departments privilegeCompanyRole Table id为key(类型为Long) 的List<JRole>
    private final Map<Long, TableDataJRole> companyRoleIDListMap = new ConcurrentHashMap<Long, TableDataJRole>();
    
    //权限角色权限表 id为key(类型为Long) 的List<RoleEntryPrivilege>
    private final Map<Long, RoleEntryPrivilege>      companyRolePrivilegeIDMap   = new ConcurrentHashMap<Long, RoleEntryPrivilege>();

    //权限角色企业服务号权限表 id为key(类型为Long) 的List<RoleESPrivilege>
    private final Map<Long, RoleESPrivilege>         companyRoleESPrivilegeIDMap = new ConcurrentHashMap<Long, RoleESPrivilege>();

    //权限角色模块权限表 id为key(类型为Long) 的List<RoleModulePrivilege>
    private final Map<Long, RoleModulePrivilege>        companyRoleModuleIDMap   = new ConcurrentHashMap<Long, RoleModulePrivilege>();
    
    //权限角色首页权限表 id为key(类型为Long) 的List<RoleHomePagePrivilege>
    private final Map<Long, RoleHomePagePrivilege>        companyRoleHomePageIDMap   = new ConcurrentHashMap<Long, RoleHomePagePrivilege>();

    //权限角色扩展板块权限表 name为key(类型为String) value为Map（id为key(类型为Long) value 为List<RoleEntryPrivilege>）
    private final Map<String,Map<Long, RoleEntryPrivilege>>        companyRolePlateIDMap   = new ConcurrentHashMap<String,Map<Long, RoleEntryPrivilege>>();

    //权限角色部门和自定义角色权限表 id为key(类型为Long) 的List<RoleDepAndCRolePrivilege>
    private final Map<Long, RoleDepAndCRolePrivilege>        companyRoleDepAndCRoleIDMap   = new ConcurrentHashMap<Long, RoleDepAndCRolePrivilege>();
    
    //权限角色模版权限表 id为key(类型为Long) 的List<RoleTemplatePrivilege>
    private final Map<Long, RoleTemplatePrivilege>        companyRoleTemplateIDMap   = new ConcurrentHashMap<Long, RoleTemplatePrivilege>();
    
    //权限角色数据连接权限表 id为key(类型为Long) 的List<RoleDataConnectionPrivilege>
    private final Map<Long, RoleDataConnectionPrivilege>        companyRoleDataConnectionIDMap   = new ConcurrentHashMap<Long, RoleDataConnectionPrivilege>();

    //Favorite NodeTable table data id为key(类型为Long) 的List<TDFavorite_Node>
    private final Map<Long, TableDataFavoriteNode> tdFavorite_idMap = new ConcurrentHashMap<Long, TableDataFavoriteNode>();

    // 部门id为key，该部门下用户与岗位关系的缓存Set
    private Map<Long, Set<RelationObject>> roleObjSet_idMap    = new ConcurrentHashMap<Long, Set<RelationObject>>();
    
    /**
     * Twin of roleObjSet_idMap for calls made with isCompanyRole false: department id to the
     * cached (post, user) relation set. findUserAndPostIterator fills both lazily; addUser and
     * deleteUser clear both.
     */
    private Map<Long, Set<RelationObject>> roleNonObjSet_idMap    = new ConcurrentHashMap<Long, Set<RelationObject>>();

    private static long reInitTime = 0;
    
    //锁
    private final Object lock = new Object();
    
    
    static {
        // An environment change drops the instance reference, so the next getInstance builds a new
        // one through initSyncDB. A new local instance starts with the empty maps from its field
        // initializers until reinit is called on it.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                TableDataSyncDB.tableDataSyncDB = null;
            }
        });
    }
    

    /**
     * 获取TableDataSyncDBProvider对象：伪单例。
     * @return TableDataSyncDBProvider
     */
    public synchronized static TableDataSyncDBProvider getInstance() {
    	// Lazy creation under the class monitor. initSyncDB is also static synchronized on the
    	// same monitor, so the nested call re-enters the lock it already holds.
    	if (tableDataSyncDB == null) {
            initSyncDB();
        }
        return tableDataSyncDB;
    }
    
    private synchronized static void initSyncDB(){
        // The leader creates the real cache and registers it as an RPC skeleton. A member keeps
        // only a proxy built for the main service IP, so calls go through that proxy instead of
        // local maps. Any other cluster state gets a plain local instance.
        switch (BaseClusterHelper.getClusterState()) {
            case LEADER:
                tableDataSyncDB = new TableDataSyncDB();
                RPC.registerSkeleton(tableDataSyncDB);
                break;
            case MEMBER:
                String leaderIP = BaseClusterHelper.getMainServiceIP();
                tableDataSyncDB = (TableDataSyncDBProvider) RPC.getProxy(TableDataSyncDB.class, leaderIP);
                break;
            default:
                tableDataSyncDB = new TableDataSyncDB();
                break;
        }
    }
   
    /**
     * 重新初始化
     * @throws Exception 异常
     */
    public void reinit() throws Exception {
    		//重新初始化默认为不兼容
        needCompatible = false;

    		// Each stage has its own try so a failure is logged and the later stages still run.
    		// Custom roles load first because initTableDataUser looks users' custom role ids up in
    		// customRoleIDListMap. The maps are not cleared here, so re-read rows overwrite
    		// entries with the same key.
    		try {
			// 读取自定义角色表
			initCustomRole();
        	} catch(Exception e) {
			// Only the exception message is logged; whatever the failed stage put into the maps
			// before throwing stays there.
			FRContext.getLogger().error(e.getMessage());
		}

		// These three steps share one try, so an exception in initCompanyRole skips posts,
		// departments and users. initCompanyRole must precede initPostAndDepartmentAndTableUser:
		// it sets depId from the department ids its roles reference, and initDepartmentInfo only
		// ever raises that value.
		try {
			// 增加部门和岗位中的'所有'
			addDepartOrPostAll();
			// 读取权限角色表
			initCompanyRole();
			// 读取岗位、部门、用户信息表
			initPostAndDepartmentAndTableUser();
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}			

		try {
			// Runs after initCompanyRole because initRole_privilege drops company-role entry
			// privileges whose role id is absent from companyRoleIDListMap, and because the
			// needCompatible flag set there decides whether role 1 privileges are moved to role 0.
			initCompanyRolePrivilege();
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}

		try {
			// Loaded last; initFavorite does nothing when favorites are already cached.
			initFavorite();
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}

		// When initCompanyRole met the old 'all' role with id 1, the loaders re-pointed its
		// privileges to role 0; these writes store the re-pointed company-role tables so the saved
		// data matches the cache. The plate tables are not rewritten here.
		if(needCompatible){
			TableDataDAOControl.getInstance().writeJRoleTemplatePrivilegeTableData(companyRoleTemplateIDMap.entrySet());
			TableDataDAOControl.getInstance().writeJRoleEnrtyPrivilegeTableData(companyRolePrivilegeIDMap.entrySet());
			TableDataDAOControl.getInstance().writeJRoleESPrivilegeTableData(companyRoleESPrivilegeIDMap.entrySet());
			TableDataDAOControl.getInstance().writeJRole_ModulePrivilegeTableData(companyRoleModuleIDMap.entrySet());
			TableDataDAOControl.getInstance().writeJRole_HomePagePrivilegeTableData(companyRoleHomePageIDMap.entrySet());
			TableDataDAOControl.getInstance().writeCompanyRoleDepAndCRolePrivilegeTableData(companyRoleDepAndCRoleIDMap.entrySet());
			TableDataDAOControl.getInstance().writeJRoleDataConnectionPrivilegeTableData(companyRoleDataConnectionIDMap.entrySet());

			// Queues persistence of the rewritten tables after all seven writes.
			TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
		}
    }

    /**
     * Loads favorites only when none are cached, so a repeated reinit keeps favorites added since
     * the first load. Columns: 0 id, 1 user name, 2 type, 3 entry id.
     */
    private void initFavorite() {
        if (tdFavorite_idMap.isEmpty()) {
            EmbeddedTableData favoriteNodeTableData = TableDataDAOControl.getInstance().getFavoriteNodeTableData();
            // Rows are numbered from 0 to row_count - 1; an empty table leaves the map empty.
            int row_count = favoriteNodeTableData.getRowCount();
            for (int i = 0; i < row_count; i++) {
                Number idNumber = null;
                try {
                    //id
                    idNumber = GeneralUtils.objectToNumber(favoriteNodeTableData.getValueAt(i, 0));
                } catch (NumberFormatException e) {
                	// A row whose id does not parse is logged and skipped, since the id is the map
                	// key.
                	FRContext.getLogger().error(e.getMessage(), e);
                    continue;
                }
                long  id = idNumber.longValue();
                TableDataFavoriteNode node = new TableDataFavoriteNode(id);
                //user name
                node.setUserName(GeneralUtils.objectToString(favoriteNodeTableData.getValueAt(i, 1)));
                // A type or entry id that fails to convert leaves those node fields as the
                // constructor set them; the broad catch keeps the row instead of dropping it.
                try{
                    node.setType(GeneralUtils.objectToNumber(favoriteNodeTableData.getValueAt(i, 2)).intValue());
                    node.setEntryid(GeneralUtils.objectToNumber(favoriteNodeTableData.getValueAt(i,3)).longValue());
                }catch (Exception e) {
                    //类型或入口id无法解析时忽略
                }
                // Keyed by id, so a repeated id keeps the later row.
                tdFavorite_idMap.put(id, node);
            }
        }
    }

    /**
     * Seeds the 'all' entries before the tables are read: department 0 under id 0 and under its
     * name plus pid (the name followed by -2), and the 'all' post under id 0. Posts and
     * departments read later cannot take id 0 out of this setup except by reusing it.
     */
    private void addDepartOrPostAll() {
        // 增加所有部门:无父部门
        dp_idMap.put(ALL_DEPARTMENT.getId(), ALL_DEPARTMENT);
        // Same key scheme as initDepartmentInfo and findDepartmentByName: department name
        // concatenated with parent id.
        dp_nameMap.put(ALL_DEPARTMENT.getName() + ALL_DEPARTMENT.getPid(), ALL_DEPARTMENT);
        //所有岗位
        id_postMap.put(FSConstants.COMPANYROLE.POST_ALL_NAME, 0L);
        
        // Also registers company role 0 as the pair of the 'all' department and 'all' post, which
        // is the role that shouldCompatible-remapped privileges are attached to.
        saveALLDepartmentAndALLPost(ALL_DEPARTMENT, ALL_DEPARTMENT.getName(), FSConstants.COMPANYROLE.POST_ALL_NAME);
    }

    /**
     * Builds company role 0 from the given department; the mark value is the display name passed
     * in, here the department's own name. A row with id 0 in the company role table read
     * afterwards replaces this entry.
     */
    private void saveALLDepartmentAndALLPost(Department department, String dpPresentName, String postPresentName) {
        TableDataJRole jrole = new TableDataJRole(0);
        jrole.setDpName(department.getName());
        jrole.setDpMarkValue(dpPresentName);
        jrole.setDpId(department.getId());
        jrole.setPostName(postPresentName);
        companyRoleIDListMap.put(jrole.getId(), jrole);
    }

    /**
     * 读取自定义角色表
     */
    private void initCustomRole() {
		// get CustomRole table data id => roleName.
		init_customRoleNameList(TableDataDAOControl.getInstance()
				.getSRoleTableData());
		// get Customrole_user table data.
		EmbeddedTableData sRole_UserTableData = TableDataDAOControl
				.getInstance().getSRole_UserTableData();
		// 自定义角色用户最大id
		long userid = Long.MIN_VALUE;
		// The flag records whether any row parsed; with an empty table customRoleUserId keeps its
		// initial value 1. Columns: 0 membership id, 1 custom role id, 2 user name.
		boolean isMaxUserId = false;

		// Each parsed row becomes one TableDataSRole_User keyed by its own id, independent of
		// whether the named user or role exists.
		int row_count = sRole_UserTableData.getRowCount();
		for (int i = 0; i < row_count; i++) {

			Number idNumber = null;
			Number s_roleId = null;
			try {
				// 自增ID
				idNumber = GeneralUtils.objectToNumber(sRole_UserTableData
						.getValueAt(i, 0));
				// Srole id
				s_roleId = GeneralUtils.objectToNumber(sRole_UserTableData
						.getValueAt(i, 1));

			} catch (NumberFormatException e) {
				// Either id failing to parse skips the row, because both the key and the role link
				// need it.
				FRContext.getLogger().error(e.getMessage(), e);
				continue;
			}
			// 自增ID
			long id = idNumber.longValue();
			// s_roleid
			long roleId = s_roleId.longValue();
			// 用户名
			String userName = GeneralUtils.objectToString(sRole_UserTableData
					.getValueAt(i, 2));
			// 实体对象
			TableDataSRole_User tableDataSRole_User = new TableDataSRole_User(
					id, roleId, userName);
			// Tracks the largest membership id. Example: ids 3, 7, 5 give userid 7 and
			// customRoleUserId 8, so addSRoleToMap and addUsersToSRole hand out 8, 9 and so on.
			if (id > userid) {
				userid = id;
				isMaxUserId = true;
			}
			customRoleUserIDMap.put(id, tableDataSRole_User);
		}
		// Only when at least one row parsed is the counter moved; otherwise it stays at its
		// current value.
		if (isMaxUserId) {
			// 自定义角色用户id应加一
			this.customRoleUserId = userid + 1;
		}

        // Custom role privilege tables load with isCompanyRole false, so each loader reads the
        // role name column and keeps rows without checking that the role id exists.
        initRole_privilege(TableDataDAOControl.getInstance().getSRolePrivilegeTableData(), customRolePrivilegeIDMap, false);
        initRole_ESPrivilege(TableDataDAOControl.getInstance().getSRoleESPrivilegeTableData(), customRoleESPrivilegeIDMap, false);
        initRole_ModulePrivilege(TableDataDAOControl.getInstance().getSRole_ModuleTableData(), customRoleModuleIDMap, false);
        initRole_HomePagePrivilege(TableDataDAOControl.getInstance().getCustomRoleHomePageTableData(), customRoleHomePageIDMap, false);
        initRole_DepAndCRolePrivilege(TableDataDAOControl.getInstance().getCustomRoleDepAndCRolePrivilegeTableData(), customRoleDepAndCRoleIDMap, false);
        initRole_TemplatePrivilege(TableDataDAOControl.getInstance().getSRoleTemplatePrivilegeTableData(), customRoleTemplateIDMap, false);
        initRole_DataConnectionPrivilege(TableDataDAOControl.getInstance().getSRoleDataConnectionPrivilegeTableData(), customRoleDataConnectionIDMap, false);
        // Plate tables come as a map of plate name to table; each gets its own inner map.
        initRole_PlatePrivilege(TableDataDAOControl.getInstance().getCustomRole_PlateTableData(), customRolePlateIDMap, false);
    }

    /**
     * 读取权限角色表
     */
    private void initCompanyRole() {
        // Columns: 0 role id, 1 department name, 2 post name, 3 description, 4 department id, 5
        // mark value. The local depId shadows the field and tracks the largest department id any
        // role references; the field is set from it at the end.
        EmbeddedTableData jrole_tableData = TableDataDAOControl.getInstance().getJRoleTableData();
        long id = Long.MIN_VALUE;
        long depId = Long.MIN_VALUE;
        boolean isMaxId = false;
        boolean isMaxDepId = false;
        int row_count = jrole_tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            try {
                // Rows whose id does not parse are skipped without logging.
                idNumber = GeneralUtils.objectToNumber(jrole_tableData.getValueAt(i, 0));
            } catch (NumberFormatException e) {
                continue;
            }
            long roleId = idNumber.longValue();
            TableDataJRole tdJRole = new TableDataJRole(roleId);

            String dpName = GeneralUtils.objectToString(jrole_tableData.getValueAt(i, 1));
            String postName = GeneralUtils.objectToString(jrole_tableData.getValueAt(i, 2));
            Object dpIdValue = jrole_tableData.getValueAt(i, 4);
            // An empty department id (null or Primitive.NULL) leaves the role without a department
            // id; getJRoleByTdJRole later turns such a role into null only if getDpId then returns
            // null.
            if ((dpIdValue != Primitive.NULL) && (dpIdValue != null)) {
                try {
                    Number dpIdNumber = GeneralUtils.objectToNumber(dpIdValue);
                    long dpTemp = dpIdNumber.longValue();
                    // The maximum is tracked before the compatibility check, so the skipped old
                    // 'all' row (department 0) still takes part; it can only matter if no other id
                    // is larger.
                    if (dpTemp > depId) {
                        isMaxDepId = true;
                        depId = dpTemp;
                    }
                    // 旧数据中id为1的'所有'角色跳过，其权限改挂到id为0的'所有'角色
                    if (shouldCompatible(dpName, postName, dpTemp, roleId)) {
                    		needCompatible = true;
                    		continue;
                    }
                    tdJRole.setDpId(dpTemp);
                } catch (NumberFormatException e) {
                    // A department id that does not parse drops the whole role row, not just its
                    // department link.
                    continue;
                }
            }
            tdJRole.setDpName(dpName);
            tdJRole.setPostName(postName);
            tdJRole.setDescription(GeneralUtils.objectToString(jrole_tableData.getValueAt(i, 3)));
            // Column 5 is read into the same variable; only a non-empty value sets the mark value.
            dpIdValue = jrole_tableData.getValueAt(i, 5);
            if ((dpIdValue != Primitive.NULL) && (dpIdValue != null)) {
                tdJRole.setDpMarkValue(GeneralUtils.objectToString(dpIdValue));
            }
            // Largest role id seen; comRoleId becomes that plus one, so saveJRole never reuses a
            // loaded id. Example: ids 0, 4, 2 give comRoleId 5.
            if(roleId > id){
                isMaxId = true;
                id = roleId;
            }
            // Keyed by role id; a table row with id 0 replaces the role 0 built by
            // saveALLDepartmentAndALLPost.
            companyRoleIDListMap.put(roleId, tdJRole);
        }
        if(isMaxId){
            this.comRoleId = id+1;
        }
        // Field depId becomes the largest referenced department id plus one; initDepartmentInfo
        // may raise it further but never lowers it.
        if(isMaxDepId){
            this.depId = depId + 1;
        }
    }
    
    /**
     * All four must hold: department id 0, role id 1, and both names equal to the 'all' constants.
     * Example: a row (id 1, 'all' department, 'all' post, department 0) matches; the same row with
     * department 3 does not.
     */
    private boolean shouldCompatible (String dpName, String postName, long dpId, long roleId) {
    		return ComparatorUtils.equals(0L, dpId) 
    				&& ComparatorUtils.equals(1L, roleId) 
    				&& ComparatorUtils.equals(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, dpName) 
    				&& ComparatorUtils.equals(FSConstants.COMPANYROLE.POST_ALL_NAME, postName);
    }
    
    /**
     * 读取权限角色的各种权限表
     */
    private void initCompanyRolePrivilege() {
    		// Company role privileges load with isCompanyRole true: role 1 is remapped to 0 when
    		// needCompatible is set, and entry privileges of unknown roles are dropped.
    		initRole_privilege(TableDataDAOControl.getInstance().getJRolePrivilegeTableData(), companyRolePrivilegeIDMap, true);
        initRole_ESPrivilege(TableDataDAOControl.getInstance().getJRoleESPrivilegeTableData(), companyRoleESPrivilegeIDMap, true);
        initRole_ModulePrivilege(TableDataDAOControl.getInstance().getJRole_ModuleTableData(), companyRoleModuleIDMap, true);
        initRole_HomePagePrivilege(TableDataDAOControl.getInstance().getCompanyRoleHomePageTableData(), companyRoleHomePageIDMap, true);
        initRole_DepAndCRolePrivilege(TableDataDAOControl.getInstance().getCompanyRoleDepAndCRolePrivilegeTableData(), companyRoleDepAndCRoleIDMap, true);
        initRole_TemplatePrivilege(TableDataDAOControl.getInstance().getJRoleTemplatePrivilegeTableData(), companyRoleTemplateIDMap, true);
        initRole_DataConnectionPrivilege(TableDataDAOControl.getInstance().getJRoleDataConnectionPrivilegeTableData(), companyRoleDataConnectionIDMap, true);
        initRole_PlatePrivilege(TableDataDAOControl.getInstance().getCompanyRole_PlateTableData(), companyRolePlateIDMap, true);
    }

    /**
     * 读取各版块的权限表, 一个版块一张, 与条目权限同列
     */
    private void initRole_PlatePrivilege(Map<String, EmbeddedTableData> plateTableData, Map<String, Map<Long, RoleEntryPrivilege>> rolePlateIDMap, boolean isCompanyRole) {
        // Each plate table is parsed like the entry privilege table into a fresh map, which
        // replaces any map already stored under that plate name.
        for (Entry<String, EmbeddedTableData> plate : plateTableData.entrySet()) {
            Map<Long, RoleEntryPrivilege> plateMap = new ConcurrentHashMap<Long, RoleEntryPrivilege>();
            initRole_privilege(plate.getValue(), plateMap, isCompanyRole);
            rolePlateIDMap.put(plate.getKey(), plateMap);
        }
    }

    /**
     * Posts and departments must be cached before initTableDataUser, which resolves each user's
     * department id in dp_idMap and post id in id_postMap; both relation maps must also be filled
     * first, as initTableDataUser reads them and then clears them.
     */
    private void initPostAndDepartmentAndTableUser() {
        // 岗位信息
        initPostInfo(TableDataDAOControl.getInstance().getPostTableData());
        //部门信息
        initDepartmentInfo(TableDataDAOControl.getInstance().getDepartmentTableData());
        //根据已有部门的信息去构造他们的父名和父名全名
        fillDepartmentAndParentMap();
        //读取权限角色与用户的映射关系表
        initCompanyRoleUserRelation(TableDataDAOControl.getInstance().getCompanyRoleAndUserRelation());
        //读取自定义角色与用户的映射关系表
        initCustomRoleUserRelation(TableDataDAOControl.getInstance().getCustomRoleAndUserRelation());
        //用户信息包括其job
        initTableDataUser(TableDataDAOControl.getInstance().getUserTableData());
    }
    
    /**
     * Rebuilds the name-plus-ancestors index from scratch and stores each department's parent name
     * on the cached object. It walks dp_nameMap, so a department present only in dp_idMap gets no
     * entry.
     */
    private void fillDepartmentAndParentMap() {
        dpAndParentDpNameMap.clear();
        Collection<Department> departments = dp_nameMap.values();
        for (Department department : departments) {
            // Element 0 is the direct parent name, element 1 the concatenated ancestor names used
            // in the key.
            String[] fullPath = getParentAndFullParentName(department);
            department.setParentName(fullPath[0]);
            dpAndParentDpNameMap.put(department.getName() + fullPath[1], department);
        }
    }

    /**
     * Walks parent ids up through dp_idMap and returns the direct parent name and all ancestor
     * names concatenated from nearest to farthest. Example: C under B under top-level A gives
     * ["B", "BA"], so C is indexed as "CBA". A department whose parent id is not in dp_idMap gets
     * two empty strings.
     */
    private String[] getParentAndFullParentName(Department department) {
        Department parentDpt = dp_idMap.get(department.getPid());
        String[] parentAndName = new String[2];
        if (parentDpt != null) {
            StringBuilder name = new StringBuilder();
            name.append(parentDpt.getName());
            parentAndName[0] = parentDpt.getName();
            Department d = dp_idMap.get(parentDpt.getPid());
            // Stops at the first parent id not found in dp_idMap, such as -1 for a top-level
            // department.
            while (d != null) {
                name.append(d.getName());
                d = dp_idMap.get(d.getPid());
            }
            parentAndName[1] = name.toString();
        } else {
            parentAndName[0] = StringUtils.EMPTY;
            parentAndName[1] = StringUtils.EMPTY;
        }
        return parentAndName;
    }

    /**
     * Columns: 0 post name, 1 post id. Rows with no id or an unparsable id are skipped. postId
     * becomes the largest id plus one; the 'all' post (id 0) is not counted because the search
     * starts from Long.MIN_VALUE. Example: ids 2 and 5 give postId 6.
     */
    private void initPostInfo(EmbeddedTableData tableData) {
        long p = Long.MIN_VALUE;
        boolean isMaxP = false;
        int row_count = tableData.getRowCount();
        for (int i = 0; i < row_count; i++) {
            Object post = tableData.getValueAt(i, 0);
            Object id = tableData.getValueAt(i, 1);
            if (id == null) {//id为空的岗位跳过
                continue;
            }
            Number idNumber = null;
            try {
                idNumber = GeneralUtils.objectToNumber(id);
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            long realId = idNumber.longValue();
            if (realId > p) {
                isMaxP = true;
                p = realId;
            }
            // The post name is the key, so two rows with the same name keep the later id.
            id_postMap.put(GeneralUtils.objectToString(post), realId);
        }
        if (isMaxP) {
            postId = p + 1;
        }
    }

    /**
     * Columns: 0 id, 1 parent id, 2 name, 3 mark value. Rows with no id, or with an id or parent
     * id that does not parse, are skipped with a log entry.
     */
    private void initDepartmentInfo(EmbeddedTableData departmentTableData) {
        long d = Long.MIN_VALUE;
        boolean isMaxD = false;
        int row_count = departmentTableData.getRowCount();
        for (int i = 0; i < row_count; i++) {
            Object id = departmentTableData.getValueAt(i, 0);
            if (id == null) {//id为空的部门跳过
                continue;
            }
            Number dpIdNumber = null;
            try {
                dpIdNumber = GeneralUtils.objectToNumber(id);
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            long dpId = dpIdNumber.longValue();
            Object pIdObj = departmentTableData.getValueAt(i, 1);
            Number depPidNumber = null;
            // A missing parent id marks a top-level department with parent -1.
            long departPid = -1;
            if (pIdObj == null) {//0级部门
            		departPid = -1;
            } else {
                try {
                    depPidNumber = GeneralUtils.objectToNumber(pIdObj);
                } catch (NumberFormatException e) {
                	FRContext.getLogger().error(e.getMessage(), e);
                    continue;
                }
                departPid = depPidNumber.longValue();
            }
            Object dpName = departmentTableData.getValueAt(i, 2);
            String dpMarkValue = GeneralUtils.objectToString(departmentTableData.getValueAt(i, 3));
            if (dpId > d) {
                isMaxD = true;
                d = dpId;
            }
            // Each department is cached under its id and under name plus parent id. Example:
            // "Sales" with parent -1 is keyed "Sales-1", so same-named departments under different
            // parents stay apart.
            Department dep = new Department(dpId, GeneralUtils.objectToString(dpName), dpMarkValue, departPid);
            dp_nameMap.put(dep.getName() + dep.getPid(), dep);
            dp_idMap.put(dep.getId(), dep);
        }
        // depId moves only up. Example: roles referencing department 9 set depId to 10; if
        // department rows reach only 6, the candidate 7 is ignored and depId stays 10.
        if (isMaxD) {
            long id = d + 1;
            if (id > depId) {
                depId = id;
            }
        }
    }

    /**
     * 读取权限角色与用户id的映射关系
     * @param userJRole table data
     */
    private void initCompanyRoleUserRelation(EmbeddedTableData userJRole) {
        // Columns: 0 user id, 1 department id, 2 post id; rows with any of them null or unparsable
        // are skipped. The resulting user id to (post, department) list lives only until
        // initTableDataUser consumes and clears it.
        int row_count = userJRole.getRowCount();
        for(int i = 0;i < row_count;i++){
            Object userObj = userJRole.getValueAt(i, 0);
            if(userObj == null) {
                continue;
            }
            Object departmentIdObj = userJRole.getValueAt(i, 1);
            if(departmentIdObj == null) {
                continue;
            }
            Object postIdObj = userJRole.getValueAt(i, 2);
            if(postIdObj == null) {
                continue;
            }
            Number userIdNumber = null;
            Number departmentIdNumber = null;
            Number postIdNumber = null;
            long uid;
            long jobDepartmentId;
            long jobPostId;
            try {
            		// user表主键id
                userIdNumber = GeneralUtils.objectToNumber(userObj);
                departmentIdNumber = GeneralUtils.objectToNumber(departmentIdObj);
                postIdNumber = GeneralUtils.objectToNumber(postIdObj);
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            uid = userIdNumber.longValue();
            jobDepartmentId = departmentIdNumber.longValue();
            jobPostId = postIdNumber.longValue();
            // The description is left empty; the pair only carries the ids that
            // addCompanyRoleToUser resolves to names.
            CompanyRole cRole = new CompanyRole(jobPostId, jobDepartmentId, StringUtils.EMPTY);
            // A user with several jobs collects one entry per row, duplicates included.
            List<CompanyRole> cRoleList = companyRoleAndUserIdRelationMap.get(uid);
            if(cRoleList == null){
                cRoleList = new ArrayList<CompanyRole>();
                cRoleList.add(cRole);
                companyRoleAndUserIdRelationMap.put(uid, cRoleList);
            } else {
                cRoleList.add(cRole);
            }
        }
    }
    
    /**
     * Columns: 0 user id, 1 custom role id; null or unparsable rows are skipped. Builds user id to
     * custom role id lists, read and then cleared by initTableDataUser.
     */
    private void initCustomRoleUserRelation(EmbeddedTableData userCustomRole) {
        int row_count = userCustomRole.getRowCount();
        for(int i = 0;i < row_count;i++){
            Object userObj = userCustomRole.getValueAt(i, 0);
            if(userObj == null) {
                continue;
            }
            Object customRoleIdObj = userCustomRole.getValueAt(i, 1);
            if(customRoleIdObj == null) {
                continue;
            }
            Number userIdNumber = null;
            Number customRoleIdNumber = null;
            long uid;
            long customRoleId;
            try {
            		// user表主键id
                userIdNumber = GeneralUtils.objectToNumber(userObj);
                // s_role表主键id
                customRoleIdNumber = GeneralUtils.objectToNumber(customRoleIdObj);
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            uid = userIdNumber.longValue();
            customRoleId = customRoleIdNumber.longValue();
            // Same accumulate-or-create step as the company role relation, one list per user id.
            List<Long> customRoleIdList = customRoleAndUserIdRelationMap.get(uid);
            if(customRoleIdList == null){
                customRoleIdList = new ArrayList<Long>();
                customRoleIdList.add(customRoleId);
                customRoleAndUserIdRelationMap.put(uid,customRoleIdList);
            } else {
                customRoleIdList.add(customRoleId);
            }
        }
    }

    
    /**
     * 读取岗位、部门、用户信息
     * @param tableData usergroup table data
     */
    private void initTableDataUser(EmbeddedTableData tableData) {
        // Columns: 0 id, 1 the value passed as pwObj, 2 the value passed as encryptedPasswordStr,
        // 3 real name, 4 email, 5 mobile. The counter starts at Long.MIN_VALUE and the flag shows
        // whether any row parsed; userId becomes the largest id plus one.
        Long userid = Long.MIN_VALUE;
        boolean isMaxUserId = false;
        int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Object id = tableData.getValueAt(i, 0);
            // Rows with no id are skipped before any other column is used.
            if(id == null) {//id为空的用户跳过
                continue;
            }
            String encryptedPasswordStr = GeneralUtils.objectToString(tableData.getValueAt(i, 2));
            String realName = GeneralUtils.objectToString(tableData.getValueAt(i, 3));
            String email = GeneralUtils.objectToString(tableData.getValueAt(i, 4));
            String mobile = GeneralUtils.objectToString(tableData.getValueAt(i, 5));
            Number idNumber = null;
            try {
                idNumber = GeneralUtils.objectToNumber(id);
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            long realId = idNumber.longValue();
            Object pwObj = tableData.getValueAt(i, 1);
            // The column 1 and column 2 values go to the constructor in that order.
            TableDataUser tdUser = new TableDataUser(realId, GeneralUtils.objectToString(pwObj), encryptedPasswordStr);
            tdUser.setName(realName);
            tdUser.setEmail(email);
            tdUser.setMobile(mobile);
            // Looks up this user's jobs and custom roles by id in the relation maps filled just
            // before; a user without relation rows gets null lists, which the helpers ignore.
            List<CompanyRole> cRoleList = companyRoleAndUserIdRelationMap.get(realId);
            //读取该用户的权限角色的信息
            addCompanyRoleToUser(tdUser, cRoleList);
            List<Long> customRoleIdList = customRoleAndUserIdRelationMap.get(realId);
            //读取该用户的自定义角色的信息
            addCustomRoleToUser(tdUser, customRoleIdList);
            // The same object is put into both indexes, so later changes through either map affect
            // both views until one of them is replaced.
            this.tdUser_idListMap.put(tdUser.getId(), tdUser);
            this.tdUser_NameListMap.put(tdUser.getUserName(), tdUser);
            // Example: ids 1, 12, 4 set userId to 13, the next id addUser hands out for a user
            // with id -1.
            if(realId > userid){
                userid = realId;
                isMaxUserId = true;
            }
        }
        //清空切换过程中映射表的数据
        this.companyRoleAndUserIdRelationMap.clear();
        this.customRoleAndUserIdRelationMap.clear();
        if(isMaxUserId){
            this.userId = userid + 1;
        }
    }

    /**
     * Resolves each (department id, post id) pair to names: the department from dp_idMap, the post
     * by scanning id_postMap for the first entry with that id. A pair is attached only when both
     * resolve; otherwise it is dropped silently.
     */
    private void addCompanyRoleToUser(TableDataUser tdUser, List<CompanyRole> cRoleList) {
        if (cRoleList != null) {
            for (CompanyRole cRole : cRoleList) {
                Department department = dp_idMap.get(cRole.getDepartmentId());
                String postName = null;
                Iterator<Entry<String, Long>> it = id_postMap.entrySet().iterator();
                while(it.hasNext()) {
                    Entry<String, Long> entry = it.next();
                    if(ComparatorUtils.equals(entry.getValue(), cRole.getPostId())) {
                    		postName = entry.getKey();
                    		break;
                    }
                }
                if (department != null && postName != null) {
                    try {
                        // The job is stored by department name, post name and the department's
                        // parent id.
                        tdUser.addJob(department.getName(), postName, department.getPid());
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }
    
    /**
     * Custom role ids not cached in customRoleIDListMap are skipped; known ones are attached by
     * role name.
     */
    private void addCustomRoleToUser(TableDataUser tdUser, List<Long> customRoleList) {
        if(customRoleList != null){
            for(long customRoleId : customRoleList){
                CustomRole cRole = this.customRoleIDListMap.get(Long.valueOf(customRoleId));
                if(cRole == null){
                    continue;
                }
                try {
                    tdUser.addSrole(cRole.getRolename());
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(),e);
                }
            }
        }
    }

    /**
     * Columns: 0 id, 1 name, 2 description. Rows with an unparsable id or blank name are skipped.
     * Two counters come out: custRoleId, counting down from SYNCROLEIDSTARTINGID, and
     * custRoleIdManualAdd, counting up from 1.
     */
    private void init_customRoleNameList(EmbeddedTableData tableData) {
        long maxRoleId = 0;
        long minRoleId = SYNCROLEIDSTARTINGID;
        boolean isMaxRoleId = false;
        boolean isMinRoleId = false;
        int row_count = tableData.getRowCount();
        for (int i = 0; i < row_count; i++) {
            Object id = tableData.getValueAt(i, 0);
            Number idNumber = null;
            try {
                idNumber = GeneralUtils.objectToNumber(id);
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            long roleId = idNumber.longValue();
            CustomRole sRole = new CustomRole(roleId);
            Object sRoleName = tableData.getValueAt(i, 1);
            // A blank name is skipped because the name is a map key and the lookup key for the
            // role.
            if(sRoleName == null || StringUtils.isBlank(GeneralUtils.objectToString(sRoleName))) {
                continue;
            }
            sRole.setRolename(GeneralUtils.objectToString(sRoleName));
            Object description = tableData.getValueAt(i, 2);
            if ((description != Primitive.NULL) && (description != null)) {
                sRole.setDescription(GeneralUtils.objectToString(description));
            }
            // Only ids below -1000 move custRoleId. Example: ids -1001 and -1003 give custRoleId
            // -1004; ids from -1000 up to 0 move neither counter.
            if(roleId < minRoleId){
                minRoleId = roleId;
                isMinRoleId = true;
            }
            // Only ids above 0 move custRoleIdManualAdd. Example: ids 4 and 9 give
            // custRoleIdManualAdd 10.
            if (roleId > maxRoleId) {
                maxRoleId = roleId;
                isMaxRoleId = true;
            }
            this.customRoleIDListMap.put(roleId, sRole);
            // Two rows with the same name both stay in the id map, but the name map keeps only the
            // later one.
            this.customRoleNameListMap.put(sRole.getRolename(), sRole);
        }
        if (isMinRoleId) {
            this.custRoleId = minRoleId - 1;
        }
        if(isMaxRoleId){
            this.custRoleIdManualAdd = maxRoleId + 1;
        }
    }
    
    /**
     * Columns: 0 id, 1 role id, 2 type, 3 entry id, 4 view, 5 authorized, 6 edit, and for custom
     * roles 7 role name. Empty view, authorized and edit cells fall back to 1, 0 and 0. Any of the
     * first seven cells failing to parse skips the row with a log entry.
     */
    private void initRole_privilege(EmbeddedTableData tableData, Map<Long, RoleEntryPrivilege> rolePrivilegeIDMap, boolean isCompanyRole) {
    		// view、authorized、edit列可能为空，为空时使用默认值
    		int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            Number roleIdNumber = null;
            Number typeNumber = null;
            Number entryIdNumber = null;
            Number viewNumber = null;
            Number authorizableNumber = null;
            Number editNumber = null;
            long privilegeId;
            long privilegeRoleId;
            int privilegeType;
            long privilegeEntryId;
            long privilegeView = 1;
            long privilegeAuthorized = 0;
            long privilegeEdit = 0;
            try {			
                idNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 0));
                privilegeId = idNumber.longValue();
                roleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 1));
                privilegeRoleId = roleIdNumber.longValue();
                typeNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 2));
                privilegeType = typeNumber.intValue();
                entryIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 3));
                privilegeEntryId = entryIdNumber.longValue();
                if(tableData.getValueAt(i, 4) != null) {
                    viewNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 4));
                    privilegeView = viewNumber.longValue();
                }
                if(tableData.getValueAt(i, 5) != null) {
                    authorizableNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 5));
                    privilegeAuthorized = authorizableNumber.longValue();
                }
                if(tableData.getValueAt(i, 6) != null) {
                    editNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 6));
                    privilegeEdit = editNumber.longValue();
                }
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            RoleEntryPrivilege privilege;
            // Company role privileges of the old role 1 are moved to role 0 first, so the
            // existence check below finds role 0 instead of dropping them.
            if(isCompanyRole) {
            		//兼容旧数据：id为1的'所有'角色的权限改挂到id为0的'所有'角色
            		if(needCompatible && ComparatorUtils.equals(1L, privilegeRoleId)){
            			privilegeRoleId = 0;
            		}
            		// 跳过不存在的权限角色的权限
            		if(companyRoleIDListMap.get(privilegeRoleId) == null) {
            			continue;
            		}
            		privilege = new CompanyRoleEntryPrivilege(privilegeId);
            } else {
                // Custom privileges also carry the role name, which isSameRole compares for role
                // ids at or below -1000.
                String roleName = GeneralUtils.objectToString(tableData.getValueAt(i, 7));
            	privilege = new CustomRoleEntryPrivilege(privilegeId);
            	((CustomRoleEntryPrivilege)privilege).setRoleName(roleName);
            }
            
            privilege.setRoleId(privilegeRoleId);
            privilege.setType(privilegeType);
            privilege.setEntryid(privilegeEntryId);
            privilege.setView(privilegeView);
            privilege.setAuthorized(privilegeAuthorized);
            privilege.setEdit(privilegeEdit);
            // Keyed by privilege id; a repeated id keeps the later row.
            rolePrivilegeIDMap.put(privilegeId, privilege);
        }
    }
    
    /**
     * Columns: 0 id, 1 role id, 2 type, 3 entry id. There are no view flags, no role name and no
     * existence check; company role 1 is still remapped to 0 when needCompatible is set.
     */
    private void initRole_ESPrivilege(EmbeddedTableData tableData, Map<Long, RoleESPrivilege> roleESPrivilegeIDMap, boolean isCompanyRole) {
        int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            Number roleIdNumber = null;
            Number typeNumber = null;
            Number entryIdNumber = null;
            long privilegeId;
            long privilegeRoleId;
            int privilegeType;
            long privilegeEntryId;
            try {
                idNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 0));
                privilegeId = idNumber.longValue();
                roleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 1));
                privilegeRoleId = roleIdNumber.longValue();
                typeNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 2));
                privilegeType = typeNumber.intValue();
                entryIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 3));
                privilegeEntryId = entryIdNumber.longValue();
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            RoleESPrivilege privilege;
            if(isCompanyRole) {
            		//兼容旧数据：id为1的'所有'角色的权限改挂到id为0的'所有'角色
            		if(needCompatible && ComparatorUtils.equals(1L, privilegeRoleId)) {
            			privilegeRoleId = 0;
            		}
            		privilege = new CompanyRoleESPrivilege(privilegeId);
            } else {
            		privilege = new CustomRoleESPrivilege(privilegeId);
            }
            privilege.setRoleId(privilegeRoleId);
            privilege.setType(privilegeType);
            privilege.setEntryID(privilegeEntryId);
            roleESPrivilegeIDMap.put(privilegeId, privilege);
        }
    }
    
    /**
     * Columns: 0 id, 1 role id, 3 module id, 4 view (default 1), 5 authorized (default 0), and for
     * custom roles 6 role name; column 2 is not read. Company role 1 is remapped to 0 under
     * needCompatible.
     */
    private void initRole_ModulePrivilege(EmbeddedTableData tableData, Map<Long, RoleModulePrivilege> roleModuleIDMap, boolean isCompanyRole) {
        int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            Number roleIdNumber = null;
            Number moduleIdNumber = null;
            Number viewNumber = null;
            Number authorizableNumber = null;
            long privilegeId;
            long privilegeRoleId;
            long privilegeModuleId;
            long privilegeView = 1;
            long privilegeAuthorized = 0;
            try {
                idNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 0));
                privilegeId = idNumber.longValue();
                roleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 1));
                privilegeRoleId = roleIdNumber.longValue();
                moduleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 3));
                privilegeModuleId = moduleIdNumber.longValue();
                if(tableData.getValueAt(i, 4) != null) {
                    viewNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 4));
                    privilegeView = viewNumber.longValue();
                }
                if(tableData.getValueAt(i, 5) != null) {
                    authorizableNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 5));
                    privilegeAuthorized = authorizableNumber.longValue();
                }
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            RoleModulePrivilege privilege;
            if(isCompanyRole) {
            		privilege = new CompanyRoleModulePrivilege(privilegeId);
            		//兼容旧数据：id为1的'所有'角色的权限改挂到id为0的'所有'角色
            		if(needCompatible && ComparatorUtils.equals(1L, privilegeRoleId)){
            			privilegeRoleId = 0;
            		}
            } else {
                String roleName = GeneralUtils.objectToString(tableData.getValueAt(i, 6));
            		privilege = new CustomRoleModulePrivilege(privilegeId);
            		((CustomRoleModulePrivilege)privilege).setRoleName(roleName);
            }
            privilege.setRoleId(privilegeRoleId);
            privilege.setModuleid(privilegeModuleId);
            privilege.setView(privilegeView);
            privilege.setAuthorized(privilegeAuthorized);
            roleModuleIDMap.put(privilegeId, privilege);
        }
    }
    
    /**
     * Columns: 0 id, 1 role id, 2 home page id, 3 view (default 1), and for custom roles 4 role
     * name. Company role 1 is remapped to 0 under needCompatible.
     */
    private void initRole_HomePagePrivilege(EmbeddedTableData tableData, Map<Long, RoleHomePagePrivilege> roleHomePageIDMap, boolean isCompanyRole) {
        int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            Number roleIdNumber = null;
            Number homePageIdNumber = null;
            Number viewNumber = null;
            long privilegeId;
            long privilegeRoleId;
            long privilegeHomePageId;
            long privilegeView = 1;
            try {
                idNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 0));
                privilegeId = idNumber.longValue();
                roleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 1));
                privilegeRoleId = roleIdNumber.longValue();
                homePageIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 2));
                privilegeHomePageId = homePageIdNumber.longValue();
                if(tableData.getValueAt(i, 3) != null) {
                    viewNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 3));
                    privilegeView = viewNumber.longValue();
                }
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            RoleHomePagePrivilege privilege;
            if(isCompanyRole) {
            		privilege = new CompanyRoleHomePagePrivilege(privilegeId);
            		//兼容旧数据：id为1的'所有'角色的权限改挂到id为0的'所有'角色
            		if(needCompatible && ComparatorUtils.equals(1L, privilegeRoleId)){
            			privilegeRoleId = 0;
            		}
            } else {
                String roleName = GeneralUtils.objectToString(tableData.getValueAt(i, 4));
            		privilege = new CustomRoleHomePagePrivilege(privilegeId);
            		((CustomRoleHomePagePrivilege)privilege).setRoleName(roleName);
            }
            privilege.setRoleId(privilegeRoleId);
            privilege.setHomePageId(privilegeHomePageId);
            privilege.setView(privilegeView);
            roleHomePageIDMap.put(privilegeId, privilege);
        }
     }
    
    /**
     * Columns: 0 id, 1 role id, 2 template path, 3 page, 4 write, 5 design (each flag defaults to
     * 0), and for custom roles 6 role name. Company role 1 is remapped to 0 under needCompatible.
     */
    private void initRole_TemplatePrivilege(EmbeddedTableData tableData, Map<Long, RoleTemplatePrivilege> roleTemplateIDMap, boolean isCompanyRole) {
        int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            Number roleIdNumber = null;
            Number pageNumber = null;
            Number writeNumber = null;
            Number designNumber = null;
            long privilegeId;
            long privilegeRoleId;
            long privilegePage = 0;
            long privilegeWrite = 0;
            long privilegeDesign = 0;
            try {
                idNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 0));
                privilegeId = idNumber.longValue();
                roleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 1));
                privilegeRoleId = roleIdNumber.longValue();
                if(tableData.getValueAt(i, 3) != null) {
                    pageNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 3));
                    privilegePage = pageNumber.longValue();
                }
                if(tableData.getValueAt(i, 4) != null) {
                    writeNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 4));
                    privilegeWrite = writeNumber.longValue();
                }
                if(tableData.getValueAt(i, 5) != null) {
                    designNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 5));
                    privilegeDesign = designNumber.longValue();
                }
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            // The path is read outside the try because it is kept as a string; only the numeric
            // cells can skip the row.
            String privilegePath = GeneralUtils.objectToString(tableData.getValueAt(i, 2));
            RoleTemplatePrivilege privilege;
            if(isCompanyRole) {
            		privilege = new CompanyRoleTemplatePrivilege(privilegeId);
            		//兼容旧数据：id为1的'所有'角色的权限改挂到id为0的'所有'角色
            		if(needCompatible && ComparatorUtils.equals(1L, privilegeRoleId)){
            			privilegeRoleId = 0;
            		}
            } else {
                String roleName = GeneralUtils.objectToString(tableData.getValueAt(i, 6));
            		privilege = new CustomRoleTemplatePrivilege(privilegeId);
            		((CustomRoleTemplatePrivilege)privilege).setRoleName(roleName);
            }
            privilege.setRoleId(privilegeRoleId);
            privilege.setPath(privilegePath);
            privilege.setPage(privilegePage);
            privilege.setWrite(privilegeWrite);
            privilege.setDesign(privilegeDesign);
            roleTemplateIDMap.put(privilegeId, privilege);
        }
    }
    
    /**
     * Columns: 0 id, 1 role id, 2 connection name, 3 view (default 0), and for custom roles 4 role
     * name. Company role 1 is remapped to 0 under needCompatible.
     */
    private void initRole_DataConnectionPrivilege(EmbeddedTableData tableData, Map<Long, RoleDataConnectionPrivilege> roleDataConnectionIDMap, boolean isCompanyRole) {
        int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            Number roleIdNumber = null;
            Number viewNumber = null;
            long privilegeId;
            long privilegeRoleId;
            long privilegeView = 0;
            try {
                idNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 0));
                privilegeId = idNumber.longValue();
                roleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 1));
                privilegeRoleId = roleIdNumber.longValue();
                if(tableData.getValueAt(i, 3) != null) {
                    viewNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 3));
                    privilegeView = viewNumber.longValue();
                }
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            String privilegeName = GeneralUtils.objectToString(tableData.getValueAt(i, 2));
            RoleDataConnectionPrivilege privilege;
            if(isCompanyRole) {
            	privilege = new CompanyRoleDataConnectionPrivilege(privilegeId);
          		//兼容旧数据：id为1的'所有'角色的权限改挂到id为0的'所有'角色
          		if(needCompatible && ComparatorUtils.equals(1L, privilegeRoleId)){
          			privilegeRoleId = 0;
          		}
            } else {
                String roleName = GeneralUtils.objectToString(tableData.getValueAt(i, 4));
            		privilege = new CustomRoleDataConnectionPrivilege(privilegeId);
            		((CustomRoleDataConnectionPrivilege)privilege).setRoleName(roleName);
            }
            privilege.setRoleId(privilegeRoleId);
            privilege.setName(privilegeName);
            privilege.setView(privilegeView);
            roleDataConnectionIDMap.put(privilegeId, privilege);
        }
    }
    
    /**
     * Columns: 0 id, 1 role id, 2 type, 3 department or custom role id, and for custom roles 4
     * role name. The id in column 3 is stored as given, negative values included.
     */
    private void initRole_DepAndCRolePrivilege(EmbeddedTableData tableData, Map<Long, RoleDepAndCRolePrivilege> roleDepAndCRoleIDMap, boolean isCompanyRole) {
        int row_count = tableData.getRowCount();
        for(int i = 0;i < row_count;i++) {
            Number idNumber = null;
            Number roleIdNumber = null;
            Number typeNumber = null;
            Number entryIdNumber = null;
            long privilegeId;
            long privilegeRoleId;
            int privilegeType;
            long privilegeEntryId;
            try {
                idNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 0));
                privilegeId = idNumber.longValue();
                roleIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 1));
                privilegeRoleId = roleIdNumber.longValue();
                typeNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 2));
                privilegeType = typeNumber.intValue();
                entryIdNumber = GeneralUtils.objectToNumber(tableData.getValueAt(i, 3));
                privilegeEntryId = entryIdNumber.longValue();
            } catch (NumberFormatException e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                continue;
            }
            RoleDepAndCRolePrivilege privilege;
            if(isCompanyRole) {
            		privilege = new CompanyRoleDepAndCRolePrivilege(privilegeId);
            		//兼容旧数据：id为1的'所有'角色的权限改挂到id为0的'所有'角色
            		if(needCompatible && ComparatorUtils.equals(1L, privilegeRoleId)){
            			privilegeRoleId = 0;
            		}
            } else {
                String roleName = GeneralUtils.objectToString(tableData.getValueAt(i, 4));
            		privilege = new CustomRoleDepAndCRolePrivilege(privilegeId);
            		((CustomRoleDepAndCRolePrivilege)privilege).setRoleName(roleName);
            }
            privilege.setRoleid(privilegeRoleId);
            privilege.setType(privilegeType);
            privilege.setDeporcroleid(privilegeEntryId);
            roleDepAndCRoleIDMap.put(privilegeId, privilege);
        }
    }

    /**
     * when sever stop ,call it.
     */
    public static void release(){
        // Drops the reference; the next getInstance rebuilds according to the cluster state at
        // that moment.
        tableDataSyncDB = null;
    }

    /**
     * Find CustomRole by name.
     * @param roleName  角色名
     * @return CustomRole name is {@code roleName}
     * @throws CloneNotSupportedException 异常
     */
    public CustomRole findSRoleBySRoleName(String roleName) throws CloneNotSupportedException {
        // Looks up by exact name and returns the result of clone on the cached role, or null when
        // the name is unknown.
        CustomRole cR = this.customRoleNameListMap.get(roleName);
        return (cR == null) ? null : (CustomRole) cR.clone();
    }
    
    /**
     * Find customRole by id.
     * @param id  角色id
     * @return CustomRole id is {@code id}
     * @throws CloneNotSupportedException 异常
     */
    public CustomRole findSRoleBySRoleID(long id) throws CloneNotSupportedException {
        CustomRole cR = this.customRoleIDListMap.get(id);
        return (cR == null)?null:(CustomRole)cR.clone();
    }
    
    /**
     * Find all Customroles of 'userName'.
     * @param userName  user name
     * @return CustomRole Set
     * @throws CloneNotSupportedException 异常
     */
    public Set<RelationObject> findSRoleByUserName(String userName) throws CloneNotSupportedException {
        // Scans every membership for the user name and collects the cached roles whose id still
        // exists, so memberships of removed roles are ignored. getSetFromList then clones each and
        // wraps it with isCompanyRole false.
        List<CustomRole> sRoleList = new ArrayList<CustomRole>();
        Iterator<Entry<Long, TableDataSRole_User>> it = customRoleUserIDMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<Long, TableDataSRole_User> entry = it.next();
            TableDataSRole_User sRole_User = entry.getValue();
            if(ComparatorUtils.equals(sRole_User.getUserName(), userName)){
                long sRoleId = sRole_User.getsRoleId();
                if(customRoleIDListMap.get(sRoleId) != null){
                    sRoleList.add(customRoleIDListMap.get(sRoleId));
                }
            }
        }
        return getSetFromList(sRoleList,ClassArrayKey.getInstance(new Class[]{CustomRole.class}), false);
    }

    /**
     * Find User by id.
     * @param uId  user id
     * @return userId is {@code uId}
     */
    public User findUserByUserId(long uId) {
        // Direct lookup by id; unknown ids give null.
        TableDataUser tdUser = tdUser_idListMap.get(uId);
        if (tdUser != null){
            return tdUser.getUser();
        }
        return null;
    }
    
    /**
     * Find all user.
     * @return User List
     */
    public List<User> findAllUser(){
        // One User per cached user, in the map's iteration order, which is not defined.
        List<User> users = new ArrayList<User>();
        Iterator<Entry<Long, TableDataUser>> it = tdUser_idListMap.entrySet().iterator();
        while (it.hasNext()){
            Entry<Long, TableDataUser> entry = it.next();
            TableDataUser tdUser = entry.getValue();
            User user = tdUser.getUser();
            users.add(user);
        }
        return users;
    }

    /**
     * Returns the cached TableDataUser objects themselves in a new list.
     */
    public List<TableDataUser> getAllTableDataUsers(){
        List<TableDataUser> users = new ArrayList<TableDataUser>();
        Iterator<Entry<Long, TableDataUser>> it = tdUser_idListMap.entrySet().iterator();
        while (it.hasNext()){
            Entry<Long, TableDataUser> entry = it.next();
            TableDataUser tdUser = entry.getValue();
            users.add(tdUser);
        }
        return users;
    }
    
    /**
     * Find the user by userName.
     * @param userName  user name
     * @return User User whose user name is {@code userName}
     */
    public User findUserByUserName(String userName) {
    		// Guard needed because ConcurrentHashMap.get throws NullPointerException for a null
    		// key.
    		if ( userName == null ) {
    			return null;
    		}
        TableDataUser tdUser = tdUser_NameListMap.get(userName);
        if (tdUser != null){
            return tdUser.getUser();
        }
        return null;
    }

    /**
     * Find the user by mobile.
     * @param mobile 移动电话
     * @return User User whose mobile is {@code mobile}
     */
    public User findUserByMobile(String mobile) {
        // Linear scan; when several users share a mobile the first one met in iteration order
        // wins.
        Iterator<Entry<Long, TableDataUser>> it = tdUser_idListMap.entrySet().iterator();
        while(it.hasNext()) {
            Entry<Long, TableDataUser> entry = it.next();
            TableDataUser user = entry.getValue();
            if(ComparatorUtils.equals(mobile, user.getMobile())) {
                return user.getUser();
            }
        }
        return null;
    }
    
    /**
     * Find Jobs of user whose id is {@code userId}.
     * @param userId user id
     * @return Job Iterator
     */
    public Iterator findJobsByUserId(long userId){
        // Null for an unknown user, so callers must check before iterating.
        Iterator<Job> it = null;
        TableDataUser tdUser = tdUser_idListMap.get(userId);
        if(tdUser != null){
            it = tdUser.getJobIterator();
        }
        return it;
    }

    /**
     * Find post name by post id.
     * @param postId the post id.
     * @return the post name of {@code postId}
     */
    public String findPostNameById(long postId) {
        // Reverse lookup by scanning post names for the id; id 0 yields the 'all' post name, an
        // unknown id null.
        String post = null;
        Iterator<Entry<String,Long>> it = this.id_postMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<String,Long> entry = it.next();
            if(entry.getValue().longValue() == postId){
                post = entry.getKey();
                break;
            }
        }
        return post;
    }
    
    
    /**
     * find userId by {@code postName} and {@code department}.
     * @param department The department.
     * @param postName post name
     * @return user id set
     * @throws CloneNotSupportedException 异常
     */
    public Set<Long> findUserSetByDpAndPost(Department department, String postName) throws CloneNotSupportedException {
        // Collects the ids of users having at least one job matching both filters. A null
        // department or null post name matches any. Example: (null, "Manager") returns every user
        // with a Manager job in any department.
        Set<Long> set = new HashSet<Long>();
        Iterator<Entry<String, TableDataUser>> it = tdUser_NameListMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<String, TableDataUser> entry = it.next();
            TableDataUser tdUser = entry.getValue();
            if(hasDepartAndPost(tdUser, department, postName)){
                set.add(tdUser.getUser().getId());
            }
        }
        return set;
    }
    
    /**
     * A user with no job iterator never matches.
     */
    private boolean hasDepartAndPost(TableDataUser tdUser, Department department, String postName){
        Iterator<Job> it = tdUser.getJobIterator();
        if(it != null){ 
            while(it.hasNext()){
                Job job = it.next();
                if(departEqual(job, department) && postEqual(job, postName)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Compares the job's department id with the department's id; a null department matches every
     * job.
     */
    private boolean departEqual(Job job, Department dep){
       return dep == null || ComparatorUtils.equals(job.getDepartmentID(), dep.getId());
    }
    
    /**
     * Resolves the post name through id_postMap on each call; an unknown name matches no job, a
     * null name matches all.
     */
    private boolean postEqual(Job job, String postName){
        Post post = postName == null ? null : findPostByPostName(postName);
        return  postName == null || (post != null && ComparatorUtils.equals(job.getPostID(), post.getId()));
    }

    /**
     * add customRole into user.
     * @param userName user name
     * @param role CustomRole
     * @return true
     */
     public boolean addSRole(String userName, CustomRole role){
    		// Attaches the role name to the user under both indexes, then records the membership.
    		// Returns false only for a null role or unknown user name.
    		if ( role == null ) {
    			return false;
    		}
        TableDataUser tempDatacenter_user = this.tdUser_NameListMap.get(userName);
        if(tempDatacenter_user==null) {
            return false;
        }
        
        //修改缓存
        TableDataUser tempTableData_user = this.tdUser_idListMap.get(tempDatacenter_user.getId());
        try {
            tempDatacenter_user.addSrole(role.getRolename());
            tempTableData_user.addSrole(role.getRolename());
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
        // The membership row is what findSRoleByUserName, isUserInRole and writeTableData read;
        // the user's own role list alone is not persisted through it.
        addSRoleToMap(userName, role);
        return true;
    }
     
    /**
     * Add role.
     * @param sRole CustomRole
     * @return  boolean
     */
    public synchronized boolean addSRole(CustomRole sRole){
        // Synchronized so the id counters cannot hand the same id twice. A duplicate name is
        // rejected before any id is taken.
        if(this.customRoleNameListMap.containsKey(sRole.getRolename())) {
            return false;
        }
        if(ComparatorUtils.equals(sRole.getCustomRoleType(), 0)){
            // Type 0 takes the current down-counter value, then decrements. Example: custRoleId
            // -1004 gives the role -1004 and leaves -1005.
            sRole.setId(this.custRoleId--);
        }
        if(ComparatorUtils.equals(sRole.getCustomRoleType(), 1)){
            // Type 1 takes the up-counter value, then increments; any other type keeps the id the
            // caller set.
            sRole.setId(this.custRoleIdManualAdd++);
        }
        this.customRoleNameListMap.put(sRole.getRolename(), sRole);
        this.customRoleIDListMap.put(sRole.getId(), sRole);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        return true;
    }

    @Override
    public boolean updateSRole(CustomRole sRole) {
		// Overwrites the entries keyed by the role's current name and id with the given object.
		this.customRoleNameListMap.put(sRole.getRolename(), sRole);
		this.customRoleIDListMap.put(sRole.getId(), sRole);
		TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
		return true;
    }

	@Override
	public boolean resetSortIndex() {
		// Sets sort index 0 on the roles reachable through both maps, which are normally the same
		// objects, then queues persistence.
		Collection<CustomRole> sRolesName = customRoleNameListMap.values();
		Iterator<CustomRole> iteratorName = sRolesName.iterator();
		while (iteratorName.hasNext()) {
			CustomRole s = iteratorName.next();
			s.setSortindex(0);
		}
		Collection<CustomRole> sRolesIds = customRoleIDListMap.values();
		Iterator<CustomRole> iteratorIds = sRolesIds.iterator();
		while (iteratorIds.hasNext()) {
			CustomRole s = iteratorIds.next();
			s.setSortindex(0);
		}
		TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
		return true;
	}

 
    /**
     * Generate an unused id.
     * @param hashMap a map
     * @return id
     */
    private long generateID(Map hashMap){
        // Starts at the map size plus one and steps up to the first unused key. Example: keys {1,
        // 2, 4} give size 3, 4 is taken, so 5; keys {5} give 2.
        long id = hashMap.size()+1;
        while(hashMap.get(Long.valueOf(id))!=null){
            id = id+1;
        }
        return id;
    }
    
    /**
     * Does nothing when the (role id, user name) pair is already present; otherwise the next
     * membership id comes from customRoleUserId. Synchronized so concurrent adds cannot take the
     * same id.
     */
    private synchronized void addSRoleToMap(String userName, CustomRole role) {
        Iterator<Entry<Long, TableDataSRole_User>> it = customRoleUserIDMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<Long, TableDataSRole_User> entry = it.next();
            TableDataSRole_User sRole_User = entry.getValue();
            if ((role.getId() == sRole_User.getsRoleId()) && ComparatorUtils.equals(userName, sRole_User.getUserName())) {
                return;
            }
        }
        long id = customRoleUserId++;
        TableDataSRole_User sRole_User = new TableDataSRole_User(id, role.getId(), userName);
        customRoleUserIDMap.put(id, sRole_User);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }
    
    /**
     * remove customRole from user.
     * @param userName user name
     * @param role CustomRole
     * @return true
     */
    public boolean removeSRole(String userName, CustomRole role) {
        // Removes the first membership matching user name and role id, then the role from the
        // cached user. Removing during iteration is permitted on a ConcurrentHashMap. Persistence
        // is queued if either happened, and the result is true in every case.
        boolean write = false;
        Iterator<Entry<Long, TableDataSRole_User>> it = customRoleUserIDMap.entrySet().iterator();
        while(it.hasNext()) {
            Entry<Long, TableDataSRole_User> entry = it.next();
            TableDataSRole_User sRole_User = entry.getValue();
            if(ComparatorUtils.equals(userName, sRole_User.getUserName()) && role.getId() == sRole_User.getsRoleId()) {
                write = true;
                customRoleUserIDMap.remove(entry.getKey());
                break;
            }
        }
        TableDataUser tempDatacenter_user = this.tdUser_NameListMap.get(userName);
        if(tempDatacenter_user != null) {
            write = true;
            tempDatacenter_user.removeSrole(role.getId());
            // Re-puts the user under its id so the id index points at the object just changed.
            this.tdUser_idListMap.put(tempDatacenter_user.getId(), tempDatacenter_user);
        }
        if(write) {
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        }
        return true;
    }

    /**
     * remove CustomRole.
     * @param sRole CustomRole
     * @return CustomRole remove is ok.
     */
    public boolean removeSRole(CustomRole sRole){
        // Removes the role from both role indexes and every membership of its id; the privilege
        // maps are not touched here.
        this.customRoleNameListMap.remove(sRole.getRolename());
        this.customRoleIDListMap.remove(Long.valueOf(sRole.getId()));
        removeUsersFromSRole(sRole);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        return true;
    }

    /**
     * Collects matching membership ids first and removes them afterwards.
     */
    private void removeUsersFromSRole(CustomRole sRole) {
        List<Long> removeResult = new ArrayList<Long>();
        Iterator<Entry<Long, TableDataSRole_User>> it = customRoleUserIDMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<Long, TableDataSRole_User> entry = it.next();
            TableDataSRole_User sRole_User = entry.getValue();
            if(sRole.getId() == sRole_User.getsRoleId()){
                removeResult.add(entry.getKey());
            }
        }
        Iterator<Long> itLong = removeResult.iterator();
        while(itLong.hasNext()){
            long removeId = itLong.next();
            customRoleUserIDMap.remove(removeId);
        }
        
    }


    /**
     * Create a Set from datacenter objects.
     * @param objectInstanceCollectionInfo  Collection
     * @param crk Array key 
     * @param isCompanyRole boolean
     * @return a Set class instance
     * @throws CloneNotSupportedException 异常
     */
    private Set<RelationObject> getSetFromList(List objectInstanceCollectionInfo, ClassArrayKey crk, boolean isCompanyRole)
            throws CloneNotSupportedException {
        // Each list element is cast to DAOBean and cloned, then wrapped alone in a RelationObject
        // keyed by its id, with the given class key and company-role flag. An element that is not
        // a DAOBean throws ClassCastException.
        Iterator<DAOBean> iter = objectInstanceCollectionInfo.iterator();
        Set<RelationObject> set = new HashSet<RelationObject>();
        while (iter.hasNext()) {
            DAOBean[] objs = new DAOBean[1];
            objs[0] = (DAOBean) iter.next().clone();
            set.add(RelationObject.getInstance(objs[0].getId(), crk, objs,isCompanyRole));
        }
        return set;
    }

    /**
     * update the CustomRole name of id roleId to roleNameNew.
     * @param id  CustomRole id
     * @param nameNew  new name
     * @return true
     * @throws CloneNotSupportedException 异常
     */
    public boolean updateSRoleName(long id, String nameNew) throws CloneNotSupportedException {
        // Fails for an unknown id or a name already in use. The cached role is renamed in place,
        // so the id index sees the new name; the name index is re-keyed. Privilege entries keep
        // the role name they were created with.
        CustomRole sRole = customRoleIDListMap.get(Long.valueOf(id));
        if(sRole == null) {
            return false;
        }
        if(findSRoleBySRoleName(nameNew) != null) {
            return false;
        }
        this.customRoleNameListMap.remove(sRole.getRolename());
        sRole.setRolename(nameNew);
        this.customRoleNameListMap.put(sRole.getRolename(), sRole);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        return true;
    }

    /**
     * Find all CustomRoles.
     * @return CustomRole Collection
     * @throws CloneNotSupportedException 异常
     */
    public List<Object> findAllSRole() throws CloneNotSupportedException {
        // One clone per entry of the name index.
        List<Object> list = new ArrayList<Object>();
        Iterator<Entry<String, CustomRole>> it = this.customRoleNameListMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<String, CustomRole> entry = it.next();
            CustomRole sRole = entry.getValue();
            list.add(sRole.clone());
        }
        return list;
    }
    

    /**
     * Find all Users belong to CustomRole {@code sRoleId}.
     * @param sRoleId  CustomRole id
     * @param isCompanyRole boolean
     * @return user Set.
     * @throws CloneNotSupportedException 异常
     */
    public Set<RelationObject> findUserSetBySRoleId(long sRoleId, boolean isCompanyRole) throws CloneNotSupportedException {
        // Resolves member user names to cached users, skipping names no longer known. The
        // company-role branch clones each user through getSetFromList; the other branch wraps the
        // user object directly with isCompanyRole false.
        List<String> userList = getUserNameListBySRoleId(sRoleId);
        if(isCompanyRole) {
        		List<User> users = new ArrayList<User>();
        		Iterator<String> it = userList.iterator();
        		while(it.hasNext()) {
        			String userName = it.next();
        			User user = this.findUserByUserName(userName);
                if(user != null) {
                    users.add(user);
                }
        		}
        		return getSetFromList(users, ClassArrayKey.getInstance(new Class[]{User.class}), true);
        } else {
        		Set<RelationObject> userSet = new HashSet<RelationObject>();
        		Iterator<String> it = userList.iterator();
        		while(it.hasNext()) {
        			String userName = it.next();
        			User user = this.findUserByUserName(userName);
        			if (user != null) {
        				RelationObject userRlt = RelationObject.getInstance(user.getId(), ClassArrayKey.getInstance(new Class[]{User.class}), new User[]{user}, false);
        				userSet.add(userRlt);
        			}
        		}
        		return userSet;
        }
    }

    /**
     * Linear scan of memberships by role id; a name appears once per matching membership.
     */
    private List<String> getUserNameListBySRoleId(long sRoleId){
        List<String> userNameList = new ArrayList<String>();
        Iterator<Entry<Long, TableDataSRole_User>> it = customRoleUserIDMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<Long, TableDataSRole_User> entry = it.next();
            TableDataSRole_User sRole_User = entry.getValue();
            if(sRoleId == sRole_User.getsRoleId()){
                userNameList.add(sRole_User.getUserName());
            }
        }
        return userNameList;
    }

    /**
     * add users to CustomRoles sRole
     * @param sRole CustomRole.
     * @param users User set.
     */
    public synchronized void addUsersToSRole(CustomRole sRole, Set<User> users) {
        // Skips users not cached by id and users already members by name; each addition takes the
        // next membership id. Persistence is queued even when nothing was added.
        List<String> userNameList = getUserNameListBySRoleId(sRole.getId());
        Iterator<User> it = users.iterator();
        while (it.hasNext()) {
            User user = it.next();
            TableDataUser tdUser = this.tdUser_idListMap.get(user.getId());
            if ((tdUser == null) || userNameList.contains(tdUser.getUserName())) {
                continue;
            }
            long id = customRoleUserId++;
            TableDataSRole_User sRole_User = new TableDataSRole_User(id, sRole.getId(), tdUser.getUserName());
            customRoleUserIDMap.put(id, sRole_User);
        }
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }

    /**
     * remove users from CustomRole sRole
     * @param users Set of user
     * @param sRole CustomRole
     */
    public void removeUsersFromSRole(Set<User> users, CustomRole sRole) {
        // Users are matched by the names cached for their ids. With a null role every membership
        // of those users is removed; otherwise only those of that role.
        List<String> userNames = new ArrayList<String>();
        List<Long> removeResult = new ArrayList<Long>();
        Iterator<User> it = users.iterator();
        while(it.hasNext()){
            User user = it.next();
            TableDataUser _user = this.tdUser_idListMap.get(user.getId());
            if(_user != null){
                userNames.add(_user.getUserName());
            }
        }
        Iterator<Entry<Long, TableDataSRole_User>> iter = customRoleUserIDMap.entrySet().iterator();
        while(iter.hasNext()){
            Entry<Long, TableDataSRole_User> entry = iter.next();
            TableDataSRole_User sRole_User = entry.getValue();
            if(sRole!=null){
                if(sRole.getId() != sRole_User.getsRoleId()){
                    continue;
                }
            }
            if(userNames.contains(sRole_User.getUserName())){
                removeResult.add(entry.getKey());
            }
        }
        // Removal happens after the scan over the collected keys.
        Iterator<Long> itLong = removeResult.iterator();
        while(itLong.hasNext()){
            long removeId = itLong.next();
            customRoleUserIDMap.remove(removeId);
        }
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }
    
    /**
     * remove {@code users} from all CustomRole.
     * @param users Set of user
     */
    public void removeUsersFromSRole(Set<User> users){
        // A null role removes these users from all custom roles.
        removeUsersFromSRole( users, null);
    }



    /**
     * find the post by post id.
     * @param postId post id
     * @return the post whose id is {@code postId}
     */
    public Post findPostById(long postId){
        // Builds a new Post from the name found by scanning; null when no post has that id.
        String postName = findPostNameById(postId);
        if(postName != null){
            Post post = new Post(postId);
            post.setPostname(postName);
            return post;
        }
        return null;
    }

    /**
     * find all posts.
     * @return Post List
     */
    public List<Post> findAllPost(){
        // Includes the 'all' post with id 0 added by addDepartOrPostAll.
        List<Post> list = new ArrayList<Post>();
        Iterator<Entry<String, Long>> it = id_postMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<String, Long> entry = it.next();
            Post post = new Post(entry.getValue().longValue());
            post.setPostname(entry.getKey());
            list.add(post);
        }
        return list;
    }

    /**
     * find the post by post name.
     * @param postName post name
     * @return the post
     */
    public Post findPostByPostName(String postName){
        Long id = id_postMap.get(postName);
        if (id != null){
            Post post = new Post(id.longValue());
            post.setPostname(postName);
            return post;
        }
        return null;
    }

    /**
     * find department by id.
     * @param id department id
     * @return Department
     */
    public Department findDepartmentByID(long id){
        // Returns the cached department object, not a clone as findAllDepartment does.
        return this.dp_idMap.get(id);
    }

    /**
     * find all department.
     * @return department collection
     * @throws CloneNotSupportedException 异常
     */
    public List<Department> findAllDepartment() throws CloneNotSupportedException{
        List<Department> list = new ArrayList<Department>();
        Iterator<Entry<Long, Department>> it = dp_idMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<Long, Department> entry = it.next();
            list.add((Department)entry.getValue().clone());
        }
        return list;
    }

    /**
     * find department by name and parent id.
     * @param name name
     * @param pid parent id
     * @return Department
     * @throws CloneNotSupportedException 异常
     */
    public Department findDepartmentByDPNameAndPid(String name, long pid) throws CloneNotSupportedException{
        // Clones each department before comparing and returns the first clone matching both name
        // and parent id, in undefined map order.
        Department _department = null;
        Iterator<Entry<Long, Department>> it = dp_idMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<Long, Department> entry = it.next();
            Department department = (Department)entry.getValue().clone();
            if(ComparatorUtils.equals(department.getName(), name) && ComparatorUtils.equals(department.getPid(), pid)){
                _department = department;
                break;
            }
        }
        return _department;
    }

    /**
     * Find the users and posts of the department whose id is {@code id}.
     * @param id department id
     * @param isCompanyRole JRole
     * @return the relation.
     */
    public Iterator findUserAndPostIterator(long id, boolean isCompanyRole){
        // Per-department cache of (post, user) relations, kept separately for each flag value. The
        // set is built under the lock on tdUser_idListMap when absent, and an unknown department
        // id caches an empty set.
        Set<RelationObject> set = null;
        if(isCompanyRole) {
        		set = roleObjSet_idMap.get(id);
        } else {
        		set = roleNonObjSet_idMap.get(id);
        }
        if(set == null) {
            synchronized (tdUser_idListMap) {
                set = findDeptRoleSet(id, isCompanyRole);
                if(isCompanyRole) {
                		roleObjSet_idMap.put(id, set);
                } else {
                		roleNonObjSet_idMap.put(id, set);
                }
            }
        }
        return set.iterator();
    }

    /**
     * find the user and his post collection of department marked by {@code id}.
     * @param id department id
     * @param isCompanyRole JRole
     * @return Set
     */
    private Set<RelationObject> findDeptRoleSet(long id, boolean isCompanyRole) {
        // For every cached user, each job in this department whose post still resolves becomes one
        // relation of (Post, User) keyed by the user id; an unknown department yields an empty
        // set.
        Department department = this.findDepartmentByID(id);
        Set<RelationObject> set = new HashSet<RelationObject>();
        if(department != null){
            Iterator<Entry<Long, TableDataUser>> userIterator = tdUser_idListMap.entrySet().iterator();
            while(userIterator.hasNext()){
                Entry<Long, TableDataUser> userEntry = userIterator.next();
                TableDataUser tdUser = userEntry.getValue();
                Iterator<Job> jobIterator = tdUser.getJobIterator();
                while (jobIterator.hasNext()){
                    Job job = jobIterator.next();
                    if (id == job.getDepartmentID()){
                        Post post = this.findPostById(job.getPostID());
                        User  user = tdUser.getUser();
                        if(user == null) {
                        	continue;
                        }
                        if(post == null) {
                        	continue;
                        }
                        // Order matters: the objects must line up with the class key Post then
                        // User.
                        DAOBean[] objs = new DAOBean[]{post, user};
                        set.add(RelationObject.getInstance(tdUser.getId(),
                                ClassArrayKey.getInstance(new Class[]{Post.class, User.class}), objs,isCompanyRole));
                    }
                }
            }
        }
        return set;
    }

    /**
     * save a FavoriteNode.
     * @param favoriteNode FavoriteNode
     */
    public void  saveFavoriteNode(FavoriteNode favoriteNode){
        // The id is assigned to the caller's node even when the user is unknown; only a known
        // user's node is stored, under the user name, and the favorite table is written right
        // away.
        long id = generateID(tdFavorite_idMap);
        favoriteNode.setId(id);
        User user = this.findUserByUserId(favoriteNode.getUserId());
        if(user != null){
            TableDataFavoriteNode tdFavoriteNode = new TableDataFavoriteNode(user.getUsername(), favoriteNode);
            tdFavorite_idMap.put(id, tdFavoriteNode);
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        }
    }

    /**
     * Find a FavoriteNode whose id is favoriteId
     * @param favoriteId favoriteId
     * @return FavoriteNode The FavoriteNode.
     */
    public FavoriteNode findFavoriteById(long favoriteId){
        // The node is stored by user name, so the name is mapped back to the user's current id; an
        // unknown name gives null.
        TableDataFavoriteNode tdFavoriteNode = tdFavorite_idMap.get(favoriteId);
        if(tdFavoriteNode != null){
            TableDataUser tdUser = tdUser_NameListMap.get(tdFavoriteNode.getUserName());
            if(tdUser != null){
                return tdFavoriteNode.getFavoriteNode(tdUser.getId());
            }
        }
        return null;
    }

    /**
     * delete FavoriteNode
     * @param favoriteNode FavoriteNode
     */
    public void deleteFavoriteNode(FavoriteNode favoriteNode){
        // Removes every favorite of that user with the same entry id, whatever its type; the table
        // is rewritten only when something was removed.
        List<Long> idList = new ArrayList<Long>();
        TableDataUser tableDataUser = tdUser_idListMap.get(favoriteNode.getUserId());
        if(tableDataUser != null){
            Iterator<Entry<Long, TableDataFavoriteNode>> it = tdFavorite_idMap.entrySet().iterator();
            while (it.hasNext()){
                Entry<Long, TableDataFavoriteNode> entry = it.next();
                TableDataFavoriteNode storedNode = entry.getValue();
                if (ComparatorUtils.equals(tableDataUser.getUserName(), storedNode.getUserName())){
                    if(favoriteNode.getEntryid() == storedNode.getEntryid()){
                        idList.add(entry.getKey());
                    }
                }
            }
        }
        Iterator<Long> it2 = idList.iterator();
        while(it2.hasNext()){
            long id = it2.next();
            tdFavorite_idMap.remove(Long.valueOf(id));
        }
        if(idList.size() > 0){
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        }
    }

    /**
     * Find all favorite nodes of user marked by {@code userId}.
     * @param userId user id
     * @return FavoriteNode Set
     */
    public List<FavoriteNode> findFavoriteNodes(long userId) {
        // Matches favorites by the user's current name and rebuilds each with the given user id.
        TableDataUser tableDataUser = tdUser_idListMap.get(userId);
        List<FavoriteNode> resultList = new ArrayList<FavoriteNode>();
        if(tableDataUser != null){
            Iterator<Entry<Long, TableDataFavoriteNode>> it = tdFavorite_idMap.entrySet().iterator();
            while(it.hasNext()) {
                Entry<Long, TableDataFavoriteNode> entry = it.next();
                TableDataFavoriteNode tdNode = entry.getValue();
                if(ComparatorUtils.equals(tableDataUser.getUserName(), tdNode.getUserName())){
                    resultList.add(tdNode.getFavoriteNode(userId));
                }
            }
        }
        return resultList;
    }

    /**
     * delete a FavoriteNode
     * @param userId user id
     * @param type entry type
     * @param entryid entry id
     */
    public void deleteFavoriteNode(long userId, int type, long entryid) {
        // Unlike the node variant, both entry id and type must match.
        TableDataUser tableDataUser = tdUser_idListMap.get(userId);
        if(tableDataUser != null){
            List<Long> idList = new ArrayList<Long>();
            Iterator<Entry<Long, TableDataFavoriteNode>> it = tdFavorite_idMap.entrySet().iterator();
            while(it.hasNext()){
                Entry<Long, TableDataFavoriteNode> entry = it.next();
                TableDataFavoriteNode storedNode = entry.getValue();
                if(ComparatorUtils.equals(tableDataUser.getUserName(), storedNode.getUserName())){
                    if(entryid == storedNode.getEntryid() && storedNode.getType() == type){
                        idList.add(entry.getKey());
                    }
                }
            }
            Iterator<Long> it2 = idList.iterator();
            while(it2.hasNext()){
                long id = it2.next().longValue();
                tdFavorite_idMap.remove(Long.valueOf(id));
            }

            if(idList.size() > 0){
                TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet());
                TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            }
        }
    }
    
    /**
     * Find the relation of a role id to it's department and post.
     * @param roleId jrole id
     * @return JRole.
     */
    public CompanyRole findJRoleByCompanyRoleID(long roleId){
        // Null for an unknown id or for a role that getJRoleByTdJRole cannot resolve.
        TableDataJRole table_jRole = companyRoleIDListMap.get(roleId);
        return getJRoleByTdJRole(table_jRole);
    }

    /**
     * A CompanyRole is built only when the cached role has a department id that exists in dp_idMap
     * and a post name present in id_postMap. Role 0 resolves to the 'all' department and 'all'
     * post (id 0).
     */
    private CompanyRole getJRoleByTdJRole(TableDataJRole table_jRole) {
        if(table_jRole != null){
            Long departId = table_jRole.getDpId();
            if(departId != null){
                Department department = dp_idMap.get(departId);
                Long postId = id_postMap.get(table_jRole.getPostName());
                if(department == null || postId == null){
                    return null;
                }
                CompanyRole cRole = new CompanyRole(table_jRole.getId());
                cRole.setDepartmentId(departId.longValue());
                cRole.setPostId(postId.longValue());
                cRole.setDescription(table_jRole.getDescription());
                return cRole;
            }
        }
        return null;
    }

    /**
     * Find the all post to department relation
     * @return JRole set
     */
    public List<CompanyRole> findAllJRole(){
        // Roles that do not resolve are left out.
        List<CompanyRole> cRoles= new ArrayList<CompanyRole>();
        Iterator<Entry<Long, TableDataJRole>> it = this.companyRoleIDListMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<Long, TableDataJRole> entry = it.next();
            TableDataJRole _table_jRole = entry.getValue();
            CompanyRole cRole = getJRoleByTdJRole(_table_jRole);
            if(cRole != null){
                cRoles.add(cRole);
            }
        }
        return cRoles;
    }

    /**
     * save role
     * @param jrole JRole
     */
    public void saveJRole(CompanyRole jrole) {
        // Does nothing when the department or post is unknown, or when a role with the same
        // department id and post name already exists; in that case the caller's role gets no id.
        Department department = findDepartmentByID(jrole.getDepartmentId());
        String postName = findPostNameById(jrole.getPostId());
        
        if(department == null || postName == null) {
            return;
        }
        
        boolean add = true;
        Iterator<Entry<Long, TableDataJRole>> it = this.companyRoleIDListMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<Long, TableDataJRole> entry = it.next();
            TableDataJRole _table_jRole = entry.getValue();
            if (ComparatorUtils.equals(department.getId(), _table_jRole.getDpId()) && ComparatorUtils.equals(postName, _table_jRole.getPostName())) {
                add = false;
            }
        }
        if (add) {
            // Post-increment: the new role takes the current counter value. The parent id is
            // stored so updateDepartment can later match this role by department name and parent.
            long id = comRoleId++;
            jrole.setId(id);
            TableDataJRole tdJRole = new TableDataJRole(id);
            tdJRole.setDpName(department.getName());
            tdJRole.setPostName(postName);
            tdJRole.setDpId(department.getId());
            tdJRole.setParentId(department.getPid());
            tdJRole.setDescription(jrole.getDescription());
            this.companyRoleIDListMap.put(id, tdJRole);
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        }
    }
   
    /**
     * @param post POST.
     * @return JRole of post.
     */
    public List<CompanyRole> findJRoleByPost(Post post) {
        // Matches cached roles by post name, so the post id is first turned into a name; roles
        // whose department is gone are dropped.
        List<CompanyRole> returnList = new ArrayList<CompanyRole>();
        if (post != null){
            String postName = findPostNameById(post.getId());
            if (postName != null) {
                Iterator<Entry<Long, TableDataJRole>> it = this.companyRoleIDListMap.entrySet().iterator();
                while (it.hasNext()){
                    Entry<Long, TableDataJRole> entry = it.next();
                    TableDataJRole tdTable_jRole = entry.getValue();
                    if (ComparatorUtils.equals(postName, tdTable_jRole.getPostName())){
                        CompanyRole cRole = getJRoleByTdJRole(tdTable_jRole);
                        if(cRole != null){
                            returnList.add(cRole);
                        }
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * Find jrole by {@code departmentId}.
     * @param departmentId department ID
     * @return JRole List
     */
    public List<CompanyRole> findJRoleByDepartment(Long departmentId){
        // Compares the resolved department id with the boxed argument; a null argument gives an
        // empty list.
        List<CompanyRole> returnList = new ArrayList<CompanyRole>();
        if(departmentId != null){
            Iterator<Entry<Long, TableDataJRole>> it =  this.companyRoleIDListMap.entrySet().iterator();
            while(it.hasNext()){
                Entry<Long, TableDataJRole> entry = it.next();
                TableDataJRole tdTable_jRole = entry.getValue();
                CompanyRole cRole = getJRoleByTdJRole(tdTable_jRole);
                if(cRole != null){
                    if(ComparatorUtils.equals(departmentId, cRole.getDepartmentId())){
                        returnList.add(cRole);
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * find roles by post id and an array of dep ids.
     * @param postId post id
     * @param deps department id array
     * @return roles.
     */
    public List<CompanyRole> findJRoleByPostAndDepartment(Long postId, Long[] deps){
        // Keeps the roles of the post whose department id is in deps; postId must not be null
        // because it is unboxed.
        List<CompanyRole> returnList = new ArrayList<CompanyRole>();
        List<CompanyRole> roles = findJRoleByPost(new Post(postId.longValue()));
        Iterator<CompanyRole> it = roles.iterator();
        while(it.hasNext()){
            CompanyRole role = it.next();
            boolean find = false;
            for(Long id : deps){
                if(role.getDepartmentId() == id) {
                    find = true;
                    break;
                }
            }
            if(find){
                returnList.add(role);
            }
        }
        return returnList;
    }

    @Override
    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCompanyRoleId(long roleID) {
        // The privilege finders put the cached privilege objects themselves into a new set.
        return getTemplatePrivilegeByRoleId(companyRoleTemplateIDMap.entrySet(), roleID);
    }
    
    @Override
    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleId(long roleID) {
        return getTemplatePrivilegeByRoleId(customRoleTemplateIDMap.entrySet(), roleID);
    }
    
    @Override
    public Set<RoleTemplatePrivilege> findTemplatePrivilegeByCustomRoleName(String roleName) {
        return getTemplatePrivilegeByRoleName(customRoleTemplateIDMap.entrySet(), roleName);
    }
    
    /**
     * Linear scan comparing role ids.
     */
    private Set<RoleTemplatePrivilege> getTemplatePrivilegeByRoleId(Set<Entry<Long, RoleTemplatePrivilege>> entrySet, long roleId) {
        Set<RoleTemplatePrivilege> set = new HashSet<RoleTemplatePrivilege>();
        Iterator<Entry<Long, RoleTemplatePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleTemplatePrivilege> entry = iterator.next();
            RoleTemplatePrivilege privilege = entry.getValue();
            if(privilege.getRoleId() == roleId){
                set.add(privilege);
            }
        }
        return set;
    }
    
    /**
     * Every value is cast to CustomRoleTemplatePrivilege, so this is only used on the custom role
     * map, whose loaders and makeTemplateTable store that subclass.
     */
    private Set<RoleTemplatePrivilege> getTemplatePrivilegeByRoleName(Set<Entry<Long, RoleTemplatePrivilege>> entrySet, String roleName) {
        Set<RoleTemplatePrivilege> set = new HashSet<RoleTemplatePrivilege>();
        Iterator<Entry<Long, RoleTemplatePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleTemplatePrivilege> entry = iterator.next();
            CustomRoleTemplatePrivilege privilege = (CustomRoleTemplatePrivilege) entry.getValue();
            if(ComparatorUtils.equals(privilege.getRoleName(), roleName)){
                set.add(privilege);
            }
        }
        return set;
    }
    
    @Override
    public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCompanyRoleId(long roleId) {
        return getDataConnectionPrivilegeByRoleId(companyRoleDataConnectionIDMap.entrySet(), roleId);
    }
    
    @Override
    public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleId(long roleId) {
        return getDataConnectionPrivilegeByRoleId(customRoleDataConnectionIDMap.entrySet(), roleId);
    }

    @Override
    public Set<RoleDataConnectionPrivilege> findDataConnectionPrivilegesByCustomRoleName(String roleName) {
        return getDataConnectionPrivilegeByRoleName(customRoleDataConnectionIDMap.entrySet(), roleName);
    }

    /**
     * Linear scan comparing role ids.
     */
    private Set<RoleDataConnectionPrivilege> getDataConnectionPrivilegeByRoleId(Set<Entry<Long, RoleDataConnectionPrivilege>> entrySet, long roleId) {
        Set<RoleDataConnectionPrivilege> set = new HashSet<RoleDataConnectionPrivilege>();
        Iterator<Entry<Long, RoleDataConnectionPrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleDataConnectionPrivilege> entry = iterator.next();
            RoleDataConnectionPrivilege privilege = entry.getValue();
            if(privilege.getRoleId() == roleId){
                set.add(privilege);
            }
        }
        return set;
    }
    
    /**
     * Casts every value to the custom subclass; used only on the custom role map.
     */
    private Set<RoleDataConnectionPrivilege> getDataConnectionPrivilegeByRoleName(Set<Entry<Long, RoleDataConnectionPrivilege>> entrySet, String roleName) {
        Set<RoleDataConnectionPrivilege> set = new HashSet<RoleDataConnectionPrivilege>();
        Iterator<Entry<Long, RoleDataConnectionPrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleDataConnectionPrivilege> entry = iterator.next();
            CustomRoleDataConnectionPrivilege privilege = (CustomRoleDataConnectionPrivilege) entry.getValue();
            if(ComparatorUtils.equals(privilege.getRoleName(), roleName)){
                set.add(privilege);
            }
        }
        return set;
    }
    
    @Override
    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCompanyRoleId(long roleID) {
        return getDepAndCRolePrivilegeByRoleId(companyRoleDepAndCRoleIDMap.entrySet(), roleID);
    }
    
    @Override
    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleId(long roleID) {
        return getDepAndCRolePrivilegeByRoleId(customRoleDepAndCRoleIDMap.entrySet(), roleID);
    }

    @Override
    public Set<RoleDepAndCRolePrivilege> findDepAndCRolePrivilegeByCustomRoleName(String roleName) {
        return getDepAndCRolePrivilegeByRoleName(customRoleDepAndCRoleIDMap.entrySet(), roleName);
    }

    /**
     * Uses getRoleid, the spelling of the dep-and-role privilege class.
     */
    private Set<RoleDepAndCRolePrivilege> getDepAndCRolePrivilegeByRoleId(Set<Entry<Long, RoleDepAndCRolePrivilege>> entrySet, long roleId) {
        Set<RoleDepAndCRolePrivilege> set = new HashSet<RoleDepAndCRolePrivilege>();
        Iterator<Entry<Long, RoleDepAndCRolePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleDepAndCRolePrivilege> entry = iterator.next();
            RoleDepAndCRolePrivilege privilege = entry.getValue();
            if(privilege.getRoleid() == roleId){
                set.add(privilege);
            }
        }
        return set;
    }
    
    /**
     * Casts every value to the custom subclass; used only on the custom role map.
     */
    private Set<RoleDepAndCRolePrivilege> getDepAndCRolePrivilegeByRoleName(Set<Entry<Long, RoleDepAndCRolePrivilege>> entrySet, String roleName) {
        Set<RoleDepAndCRolePrivilege> set = new HashSet<RoleDepAndCRolePrivilege>();
        Iterator<Entry<Long, RoleDepAndCRolePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleDepAndCRolePrivilege> entry = iterator.next();
            CustomRoleDepAndCRolePrivilege privilege = (CustomRoleDepAndCRolePrivilege) entry.getValue();
            if(ComparatorUtils.equals(privilege.getRoleName(), roleName)){
                set.add(privilege);
            }
        }
        return set;
    }
    
    @Override
    public Set<RoleEntryPrivilege> findEntryPrivilegesByJRoleId(long roleId) {
        return getEntryPrivilegeByRoleId(companyRolePrivilegeIDMap.entrySet(),roleId);
    }

    @Override
    public Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleId(long roleId) {
        return getEntryPrivilegeByRoleId(customRolePrivilegeIDMap.entrySet(),roleId);
    }
    
    @Override
    public Set<RoleEntryPrivilege> findEntryPrivilegesBySRoleName(String roleName) {
        return getEntryPrivilegeByRoleName(customRolePrivilegeIDMap.entrySet(),roleName);
    }

    /**
     * Linear scan comparing role ids.
     */
    private Set<RoleEntryPrivilege> getEntryPrivilegeByRoleId(Set<Entry<Long, RoleEntryPrivilege>> entrySet,long roleId) {
        Set<RoleEntryPrivilege> set = new HashSet<RoleEntryPrivilege>();
        Iterator<Entry<Long, RoleEntryPrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleEntryPrivilege> entry = iterator.next();
            RoleEntryPrivilege privilege = entry.getValue();
            if(privilege.getRoleId() == roleId){
                set.add(privilege);
            }
        }
        return set;
    }
    
    /**
     * Casts every value to CustomRoleEntryPrivilege; used only on the custom role map.
     */
    private Set<RoleEntryPrivilege> getEntryPrivilegeByRoleName(Set<Entry<Long, RoleEntryPrivilege>> entrySet,String roleName) {
        Set<RoleEntryPrivilege> set = new HashSet<RoleEntryPrivilege>();
        Iterator<Entry<Long, RoleEntryPrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleEntryPrivilege> entry = iterator.next();
            CustomRoleEntryPrivilege privilege = (CustomRoleEntryPrivilege) entry.getValue();
            if(ComparatorUtils.equals(privilege.getRoleName(), roleName)){
                set.add(privilege);
            }
        }
        return set;

    }

    @Override
    public Set<RoleESPrivilege> findESPrivilegesByJRoleId(long roleId) {
        return getESPrivilegeByRoleId(companyRoleESPrivilegeIDMap.entrySet(),roleId);
    }

    @Override
    public Set<RoleESPrivilege> findESPrivilegesBySRoleId(long roleId) {
        return getESPrivilegeByRoleId(customRoleESPrivilegeIDMap.entrySet(),roleId);
    }

    /**
     * Linear scan comparing role ids; no by-name variant exists for these privileges.
     */
    private Set<RoleESPrivilege> getESPrivilegeByRoleId(Set<Entry<Long, RoleESPrivilege>> entrySet,long roleId) {
        Set<RoleESPrivilege> set = new HashSet<RoleESPrivilege>();
        Iterator<Entry<Long, RoleESPrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleESPrivilege> entry = iterator.next();
            RoleESPrivilege privilege = entry.getValue();
            if(privilege.getRoleId() == roleId){
                set.add(privilege);
            }
        }
        return set;
    }

    @Override
    public Set<RoleModulePrivilege> findModulePrivilegesByJRoleId(long roleId) throws CloneNotSupportedException {
        return getModulePrivilegeByRoleId(companyRoleModuleIDMap.entrySet(),roleId);
    }

    @Override
    public Set<RoleModulePrivilege> findModulePrivilegesBySRoleId(long roleId) throws CloneNotSupportedException {
        return getModulePrivilegeByRoleId(customRoleModuleIDMap.entrySet(),roleId);
    }
    
    @Override
    public Set<RoleModulePrivilege> findModulePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException{
        return getModulePrivilegeByRoleName(customRoleModuleIDMap.entrySet(),roleName);
    }

    /**
     * Casts every value to the custom subclass; used only on the custom role map.
     */
    private Set<RoleModulePrivilege> getModulePrivilegeByRoleName(Set<Entry<Long, RoleModulePrivilege>> entrySet,String roleName) {
        Set<RoleModulePrivilege> set = new HashSet<RoleModulePrivilege>();
        Iterator<Entry<Long, RoleModulePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleModulePrivilege> entry = iterator.next();
            CustomRoleModulePrivilege privilege = (CustomRoleModulePrivilege) entry.getValue();
            if(ComparatorUtils.equals(privilege.getRoleName(), roleName)){
                set.add(privilege);
            }
        }
        return set;
    }

    private Set<RoleModulePrivilege> getModulePrivilegeByRoleId(Set<Entry<Long, RoleModulePrivilege>> entrySet,long roleId) throws CloneNotSupportedException{
        Set<RoleModulePrivilege> set = new HashSet<RoleModulePrivilege>();
        Iterator<Entry<Long, RoleModulePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleModulePrivilege> entry = iterator.next();
            RoleModulePrivilege privilege = entry.getValue();
            if(privilege.getRoleId() == roleId){
                set.add(privilege);
            }
        }
        return set;
    }

    @Override
    public Set<RoleHomePagePrivilege> findHomePagePrivilegesByJRoleId(long roleId) throws CloneNotSupportedException {
        return getHomePagePrivilegeByRoleId(companyRoleHomePageIDMap.entrySet(),roleId);
    }
    
    @Override
    public Set<RoleHomePagePrivilege> findHomePagePrivilegesBySRoleId(long roleId) throws CloneNotSupportedException {
        return getHomePagePrivilegeByRoleId(customRoleHomePageIDMap.entrySet(),roleId);
    }
    
    @Override
    public Set<RoleHomePagePrivilege> findHomePagePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException {
        return getHomePagePrivilegeByRoleName(customRoleHomePageIDMap.entrySet(),roleName);
    }
    
    /**
     * Unlike the by-id lookup, only privileges with view above 0 are returned.
     */
    private Set<RoleHomePagePrivilege> getHomePagePrivilegeByRoleName(Set<Entry<Long, RoleHomePagePrivilege>> entrySet,String roleName) {
        Set<RoleHomePagePrivilege> set = new HashSet<RoleHomePagePrivilege>();
        Iterator<Entry<Long, RoleHomePagePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleHomePagePrivilege> entry = iterator.next();
            CustomRoleHomePagePrivilege privilege = (CustomRoleHomePagePrivilege) entry.getValue();
            if(ComparatorUtils.equals(privilege.getRoleName(), roleName)){
                //只有勾选了首页的才返回
                if(privilege.getView() > 0) {
                    set.add(privilege);
                }
            }
        }
        return set;
    }

    /**
     * Returns every privilege of the role, view flag regardless.
     */
    private Set<RoleHomePagePrivilege> getHomePagePrivilegeByRoleId(Set<Entry<Long, RoleHomePagePrivilege>> entrySet,long roleId) throws CloneNotSupportedException{
        Set<RoleHomePagePrivilege> set = new HashSet<RoleHomePagePrivilege>();
        Iterator<Entry<Long, RoleHomePagePrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleHomePagePrivilege> entry = iterator.next();
            RoleHomePagePrivilege privilege = entry.getValue();
            if(privilege.getRoleId() == roleId){
                set.add(privilege);
            }
        }
        return set;
    }
    /**
     * 查找权限角色特定版块的权限
     */
    public Set<RelationObject> findPrivilegesByCompanyRoleIDWithPlateName(long roleId,String plateName) throws CloneNotSupportedException{
        // An unknown plate name gives an empty set rather than null.
        Map<Long, RoleEntryPrivilege> entrySet = companyRolePlateIDMap.get(plateName);
        if(entrySet == null){
        	return new HashSet<RelationObject>();
        }
        return getPrivilegesByRoleIdWithPlateName(entrySet.entrySet(),roleId,plateName);
    }

    /**
     * 查找自定义角色特定版块的权限
     */
    public Set<RelationObject> findPrivilegesByCustomRoleIDWithPlateName(long roleId,String plateName) throws CloneNotSupportedException{
        Map<Long, RoleEntryPrivilege> entrySet = customRolePlateIDMap.get(plateName);
        if(entrySet == null){
        	return new HashSet<RelationObject>();
        }
        return getPrivilegesByRoleIdWithPlateName(entrySet.entrySet(),roleId,plateName);
    }

    /**
     * For each privilege of the role, PlateController builds the plate's own bean from the entry
     * id; the beans are then cloned and wrapped with the class PlateController names for that
     * plate.
     */
    private Set<RelationObject> getPrivilegesByRoleIdWithPlateName(Set<Entry<Long, RoleEntryPrivilege>> entrySet,long roleId,String plateName) throws CloneNotSupportedException{
        List<DAOBean> beanList = new ArrayList<DAOBean>();
        Iterator<Entry<Long, RoleEntryPrivilege>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Entry<Long, RoleEntryPrivilege> entry = iterator.next();
            RoleEntryPrivilege privilege = entry.getValue();
            if(privilege.getRoleId() == roleId){
                DAOBean bean = PlateController.createPrivilegeObject4Plate(privilege.getEntryid(), plateName);
                beanList.add(bean);
            }
        }
        return getSetFromList(beanList, ClassArrayKey.getInstance(new Class[]{PlateController.getRelationClassByName(plateName)}),false);
    }

    @Override
    public boolean updateSRoleTemplatePrivileges(String roleName, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList) throws CloneNotSupportedException {
        // Resolves the role by name; an unknown name makes the update return false without
        // writing.
        CustomRole _role = findSRoleBySRoleName(roleName);
        return updateRoleTemplatePrivileges(_role, addPrivilegeList, removePrivilegeList, customRoleTemplateIDMap,false);
    }
    
    @Override
    public boolean updateJRoleTemplatePrivileges(long roleId, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList) {
        CompanyRole role = findJRoleByCompanyRoleID(roleId);
        return updateRoleTemplatePrivileges(role, addPrivilegeList, removePrivilegeList, companyRoleTemplateIDMap,true);
    }

	/**
	 * Clears the cached company role template privileges and writes the now empty table.
	 */
	public boolean removeAllJRoleTemplatePrivileges() {
		companyRoleTemplateIDMap.clear();
		TableDataDAOControl.getInstance().writeJRoleTemplatePrivilegeTableData(
				companyRoleTemplateIDMap.entrySet());
		TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
		return true;
	}

	public boolean removeAllSRoleTemplatePrivileges() {
		customRoleTemplateIDMap.clear();
		TableDataDAOControl.getInstance().writeSRoleTemplatePrivilegeTableData(
				this.customRoleTemplateIDMap.entrySet());
		TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
		return true;
	}
    
    public boolean removeSRoleTemplatePrivileges(long sRoleId) {
    		return removeTemplatePrivilegesFromMap(this.customRoleTemplateIDMap, sRoleId, false);
    }
    
	/**
	 * Removes every template privilege of the role id while iterating, which a ConcurrentHashMap
	 * permits, then rewrites the whole table of the matching kind. Returns true even if nothing
	 * matched.
	 */
	private boolean removeTemplatePrivilegesFromMap(
			Map<Long, RoleTemplatePrivilege> templateIDMap, long roleId, boolean isCompanyRole) {
		Iterator<Entry<Long, RoleTemplatePrivilege>> it = templateIDMap
				.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Long, RoleTemplatePrivilege> entry = it.next();
			RoleTemplatePrivilege templatePrivilege = entry.getValue();
			if (templatePrivilege.getRoleId() == roleId) {
				templateIDMap.remove(entry.getKey());
			}
		}

		if (isCompanyRole) {
			TableDataDAOControl.getInstance()
					.writeJRoleTemplatePrivilegeTableData(
							templateIDMap.entrySet());
		} else {
			TableDataDAOControl.getInstance()
					.writeSRoleTemplatePrivilegeTableData(
							templateIDMap.entrySet());
		}
		TableDataSyncAndPersistenceThreadHolder.getInstance()
				.getTableDataPersistenceThread()
				.triggerWork(new TableDataPersistenceAction());
		return true;
	}

    public boolean removeJRoleTemplatePrivileges(long roleId) {
        return removeTemplatePrivilegesFromMap(
                this.companyRoleTemplateIDMap, roleId, true);
    }

    @Override
    public boolean updateSRoleTemplatePrivileges(long sRoleId, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(sRoleId);
        return updateRoleTemplatePrivileges(role, addPrivilegeList, removePrivilegeList, customRoleTemplateIDMap,false);
    }
    
    /**
     * A null role returns false and writes nothing. Otherwise makeTemplateTable edits the cached
     * map in place and the whole map is written to the company or custom table.
     */
    private boolean updateRoleTemplatePrivileges(DAOBean role, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList, Map<Long, RoleTemplatePrivilege> mapInstance, boolean isCompanyRole){
        if(role != null){
            Map<Long, RoleTemplatePrivilege> tableMapLatest = this.makeTemplateTable(role, addPrivilegeList, removePrivilegeList, mapInstance, isCompanyRole);
            if(isCompanyRole) {
                TableDataDAOControl.getInstance().writeJRoleTemplatePrivilegeTableData(tableMapLatest.entrySet());
            } else {
                TableDataDAOControl.getInstance().writeSRoleTemplatePrivilegeTableData(tableMapLatest.entrySet());
            }
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    /**
     * Removals run before additions, so an id freed by removal can be reused. Example: keys {1, 2,
     * 3}, removing 2 leaves {1, 3}; the next addition gets generateID = 3 (taken) then 4.
     */
    private Map<Long, RoleTemplatePrivilege> makeTemplateTable(DAOBean role, List<RoleTemplatePrivilege> addPrivilegeList, List<RoleTemplatePrivilege> removePrivilegeList, Map<Long, RoleTemplatePrivilege> mapInstance, boolean isCompanyRole){
        if(removePrivilegeList != null && !removePrivilegeList.isEmpty()){
            List<Long> removeIds = new ArrayList<Long>();
            Iterator<Entry<Long, RoleTemplatePrivilege>> it = mapInstance.entrySet().iterator();
            while(it.hasNext()){
                Entry<Long, RoleTemplatePrivilege> entry = it.next();
                RoleTemplatePrivilege templatePrivilege = entry.getValue();
                if(isSameRole(templatePrivilege, role)) {
                    Iterator<RoleTemplatePrivilege> removeIt = removePrivilegeList.iterator();
                    while(removeIt.hasNext()){
                        RoleTemplatePrivilege _templatePrivilege = removeIt.next();
                        // A cached privilege of this role is removed when its path equals the path
                        // of any privilege in the remove list.
                        if(ComparatorUtils.equals(templatePrivilege.getPath(), _templatePrivilege.getPath())){
                            removeIds.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            Iterator<Long> removeIdsIt = removeIds.iterator();
            while(removeIdsIt.hasNext()){
                mapInstance.remove(removeIdsIt.next());
            }
        }
        if(addPrivilegeList != null && !addPrivilegeList.isEmpty()){
            Iterator<RoleTemplatePrivilege> it = addPrivilegeList.iterator();
            while(it.hasNext()){
                RoleTemplatePrivilege addPrivilege = it.next();
                long id = generateID(mapInstance);
                addPrivilege.setId(id);
                // For a company role the caller's object itself is stored after its id and role id
                // are set.
                addPrivilege.setRoleId(role.getId());
                if(!isCompanyRole){
                	// For a custom role a new CustomRoleTemplatePrivilege is stored instead,
                	// carrying the role name that isSameRole compares.
                	addPrivilege = new CustomRoleTemplatePrivilege(role.getId(), addPrivilege.getPath(),
                			addPrivilege.getPage(), addPrivilege.getWrite(), addPrivilege.getDesign(), ((CustomRole)role).getRolename());
                	addPrivilege.setId(id);
                }
                mapInstance.put(id,addPrivilege);
            }
        }
        return mapInstance;
    }
    
    @Override
    public boolean updateJRoleDataConnectionPrivileges(long jRoleId, List<String> privilegeNameList,
    		List<String> removePrivilegeNameList) {
    		CompanyRole role = findJRoleByCompanyRoleID(jRoleId);
    		return updateRoleDataConnectionPrivileges(role, privilegeNameList, 
    				removePrivilegeNameList, companyRoleDataConnectionIDMap,true);
    }
    
    @Override
    public boolean updateSRoleDataConnectionPrivileges(long sRoleId, List<String> privilegeNameList,
    		List<String> removePrivilegeNameList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(sRoleId);
        return updateRoleDataConnectionPrivileges(role, privilegeNameList, 
        		removePrivilegeNameList, customRoleDataConnectionIDMap, false);
    }
    
    @Override
    public boolean updateSRoleDataConnectionPrivileges(String nameSRole, List<String> privilegeNameList,
    		List<String> removePrivilegeNameList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleName(nameSRole);
        return updateRoleDataConnectionPrivileges(role, privilegeNameList, 
        		removePrivilegeNameList, customRoleDataConnectionIDMap,false);
    }
   
    /**
     * Same flow as the template update: null role gives false, otherwise the cached map is changed
     * and fully rewritten.
     */
    private boolean updateRoleDataConnectionPrivileges(DAOBean role, List<String> addPrivilegeNameList, List<String> removePrivilegeNameList, 
    		Map<Long, RoleDataConnectionPrivilege> mapInstance, boolean isCompanyRole){
        if(role != null){
            Map<Long, RoleDataConnectionPrivilege> tableMapLatest = this.makeDataConnectionTable(role, addPrivilegeNameList, removePrivilegeNameList, mapInstance, isCompanyRole);
            if(isCompanyRole) {
            		TableDataDAOControl.getInstance().writeJRoleDataConnectionPrivilegeTableData(tableMapLatest.entrySet());
            } else {
                TableDataDAOControl.getInstance().writeSRoleDataConnectionPrivilegeTableData(tableMapLatest.entrySet());
            }
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    /**
     * Removals match by connection name among this role's privileges; additions get view 1.
     */
    private Map<Long, RoleDataConnectionPrivilege> makeDataConnectionTable(DAOBean role, List<String> addPrivilegeNameList, 
    		List<String> removePrivilegeNameList, Map<Long, RoleDataConnectionPrivilege> mapInstance, boolean isCompanyRole){
        if(removePrivilegeNameList != null && !removePrivilegeNameList.isEmpty()){
            List<Long> removeIds = new ArrayList<Long>();
            Iterator<Entry<Long, RoleDataConnectionPrivilege>> it = mapInstance.entrySet().iterator();
            while(it.hasNext()){
                Entry<Long, RoleDataConnectionPrivilege> entry = it.next();
                RoleDataConnectionPrivilege privilege = entry.getValue();
                if(isSameRole(privilege, role)) {
                    Iterator<String> removeIt = removePrivilegeNameList.iterator();
                    while(removeIt.hasNext()) {
                        String _privilegeName = removeIt.next();
                        if(ComparatorUtils.equals(privilege.getName(), _privilegeName)){
                            removeIds.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            Iterator<Long> removeIdsIt = removeIds.iterator();
            while(removeIdsIt.hasNext()){
                mapInstance.remove(removeIdsIt.next());
            }
        }
        if(addPrivilegeNameList != null && !addPrivilegeNameList.isEmpty()){
            Iterator<String> it = addPrivilegeNameList.iterator();
            while(it.hasNext()){
            		String name = it.next();
            		RoleDataConnectionPrivilege addPrivilege = new RoleDataConnectionPrivilege();
                long id = generateID(mapInstance);
                addPrivilege.setId(id);
                addPrivilege.setRoleId(role.getId());
                addPrivilege.setName(name);
                addPrivilege.setView(1);
                if(!isCompanyRole){
                	// Custom role additions are rebuilt as CustomRoleDataConnectionPrivilege with
                	// the role name, keeping the generated id.
                	addPrivilege = new CustomRoleDataConnectionPrivilege(role.getId(), name, 1,((CustomRole)role).getRolename());
                	addPrivilege.setId(id);
                }
                mapInstance.put(id,addPrivilege);
            }
        }
        return mapInstance;
    }
    
    @Override
    public boolean updateSRoleEntryPrivileges(long sRoleId, List<EntryTypeAndID> addPrivilegeList,
            List<EntryTypeAndID> removePrivilegeList) throws CloneNotSupportedException {
    		CustomRole _role = findSRoleBySRoleID(sRoleId);
        return updateRoleEntryPrivileges(_role, addPrivilegeList, removePrivilegeList, customRolePrivilegeIDMap, false);
    }
    
    @Override
    public boolean updateJRoleEntryPrivileges(long jRoleId, List<EntryTypeAndID> addPrivilegeList,
    		List<EntryTypeAndID> removePrivilegeList) {
    		CompanyRole _role = findJRoleByCompanyRoleID(jRoleId);
    		return updateRoleEntryPrivileges(_role, addPrivilegeList, removePrivilegeList, companyRolePrivilegeIDMap, true);
    }
    
    @Override
    public boolean updateSRoleEntryPrivileges(String nameSRole, List<EntryTypeAndID> addPrivilegeList,
						            List<EntryTypeAndID> removePrivilegeList) throws CloneNotSupportedException {
	    	CustomRole _role = findSRoleBySRoleName(nameSRole);
	    		return updateRoleEntryPrivileges(_role, addPrivilegeList, removePrivilegeList, customRolePrivilegeIDMap, false);
    }
    
    /**
     * Null role gives false; otherwise makeTable edits the cached map and the whole table is
     * rewritten.
     */
    private boolean updateRoleEntryPrivileges(DAOBean _role, List<EntryTypeAndID> addPrivilegeList,
            List<EntryTypeAndID> removePrivilegeList, Map<Long, RoleEntryPrivilege> mapInstance, boolean isCompanyRole){
        if(_role != null){
            Map<Long, RoleEntryPrivilege> tableMapLatest = this.makeTable(_role, addPrivilegeList, removePrivilegeList, mapInstance, isCompanyRole);
            if(isCompanyRole) {
            		TableDataDAOControl.getInstance().writeJRoleEnrtyPrivilegeTableData(tableMapLatest.entrySet());
            } else {
                TableDataDAOControl.getInstance().writeSRoleEnrtyPrivilegeTableData(tableMapLatest.entrySet());
            }
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    /**
     * Removal needs both entry id and type to match a privilege of the role; additions copy view,
     * authorized and edit from each EntryTypeAndID.
     */
    private Map<Long, RoleEntryPrivilege> makeTable(DAOBean _role, List<EntryTypeAndID> addPrivilegeList,
            List<EntryTypeAndID> removePrivilegeList, Map<Long, RoleEntryPrivilege> mapInstance, boolean isCompanyRole){
        if(removePrivilegeList != null && !removePrivilegeList.isEmpty()){
            List<Long> removeIds = new ArrayList<Long>();
            Iterator<Entry<Long, RoleEntryPrivilege>> it = mapInstance.entrySet().iterator();
            while(it.hasNext()){
                Entry<Long, RoleEntryPrivilege> entry = it.next();
                RoleEntryPrivilege privilege = entry.getValue();
                if(isSameRole(privilege, _role)) {
                    Iterator<EntryTypeAndID> removeIt = removePrivilegeList.iterator();
                    while(removeIt.hasNext()){
                        EntryTypeAndID _privilege = removeIt.next();
                        if(_privilege.getId() == privilege.getEntryid() && _privilege.getType() == privilege.getType()){
                            removeIds.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            Iterator<Long> removeIdsIt = removeIds.iterator();
            while(removeIdsIt.hasNext()){
                mapInstance.remove(removeIdsIt.next());
            }
        }
        if(addPrivilegeList != null && !addPrivilegeList.isEmpty()){
            Iterator<EntryTypeAndID> it = addPrivilegeList.iterator();
            while(it.hasNext()){
                EntryTypeAndID entryTypeAndID = it.next();
                long id = generateID(mapInstance);
                RoleEntryPrivilege addPrivilege;
                if(isCompanyRole) {
                		addPrivilege = new CompanyRoleEntryPrivilege(id);
                } else {
            			addPrivilege = new CustomRoleEntryPrivilege(id);
                }
                addPrivilege.setEntryid(entryTypeAndID.getId());
                addPrivilege.setRoleId(_role.getId());
                addPrivilege.setType(entryTypeAndID.getType());
                addPrivilege.setView(entryTypeAndID.getView());
                addPrivilege.setAuthorized(entryTypeAndID.getAuthorized());
                addPrivilege.setEdit(entryTypeAndID.getEdit());
                // Custom role additions also record the role name.
                if(!isCompanyRole){
                		((CustomRoleEntryPrivilege)addPrivilege).setRoleName(((CustomRole)_role).getRolename());
                }
                mapInstance.put(id,addPrivilege);
            }
        }
        return mapInstance;
    }
    
    @Override
    public boolean updateJRoleESPrivileges(long jRoleId, List<EntryTypeAndID> addPrivilegeList, List<EntryTypeAndID> removePrivilegeList) {
    		CompanyRole _role = findJRoleByCompanyRoleID(jRoleId);
    		return updateRoleESPrivileges(_role, addPrivilegeList, removePrivilegeList, companyRoleESPrivilegeIDMap, true);
    }
    
    @Override
    public boolean updateSRoleESPrivileges(long sRoleId, List<EntryTypeAndID> addPrivilegeList,
            List<EntryTypeAndID> removePrivilegeList) throws CloneNotSupportedException {
    		CustomRole _role = findSRoleBySRoleID(sRoleId);
        return updateRoleESPrivileges(_role, addPrivilegeList, removePrivilegeList, customRoleESPrivilegeIDMap, false);
    }

    /**
     * Null role gives false; otherwise makeESTable edits the cached map and the whole table is
     * rewritten.
     */
    private boolean updateRoleESPrivileges(DAOBean _role, List<EntryTypeAndID> addPrivilegeList,
            List<EntryTypeAndID> removePrivilegeList, Map<Long, RoleESPrivilege> mapInstance, boolean isCompanyRole){
        if(_role != null){
            Map<Long, RoleESPrivilege> tableMapLatest = this.makeESTable(_role, addPrivilegeList, removePrivilegeList, mapInstance,isCompanyRole);
            if(isCompanyRole) {
            		TableDataDAOControl.getInstance().writeJRoleESPrivilegeTableData(tableMapLatest.entrySet());
            } else {
                TableDataDAOControl.getInstance().writeSRoleESPrivilegeTableData(tableMapLatest.entrySet());
            }
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }

    /**
     * Removal compares role ids directly instead of using isSameRole, then matches entry id and
     * type. Additions carry only entry id, role id and type.
     */
    private Map<Long, RoleESPrivilege> makeESTable(DAOBean _role, List<EntryTypeAndID> addPrivilegeList,
            List<EntryTypeAndID> removePrivilegeList, Map<Long, RoleESPrivilege> mapInstance, boolean isCompanyRole){
        if(removePrivilegeList != null && !removePrivilegeList.isEmpty()){
            List<Long> removeIds = new ArrayList<Long>();
            Iterator<Entry<Long, RoleESPrivilege>> it = mapInstance.entrySet().iterator();
            while(it.hasNext()){
                Entry<Long, RoleESPrivilege> entry = it.next();
                RoleESPrivilege privilege = entry.getValue();
                if(privilege.getRoleId() == _role.getId()) {
                    Iterator<EntryTypeAndID> removeIt = removePrivilegeList.iterator();
                    while(removeIt.hasNext()){
                        EntryTypeAndID _privilege = removeIt.next();
                        if(_privilege.getId() == privilege.getEntryID() && _privilege.getType() == privilege.getType()){
                            removeIds.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            Iterator<Long> removeIdsIt = removeIds.iterator();
            while(removeIdsIt.hasNext()){
                mapInstance.remove(removeIdsIt.next());
            }
        }
        if(addPrivilegeList != null && !addPrivilegeList.isEmpty()){
            Iterator<EntryTypeAndID> it = addPrivilegeList.iterator();
            while(it.hasNext()){
                EntryTypeAndID entryTypeAndID = it.next();
                long id = generateID(mapInstance);
                RoleESPrivilege addPrivilege;
                if(isCompanyRole) {
                		addPrivilege = new CompanyRoleESPrivilege(id);
                } else {
                		addPrivilege = new CustomRoleESPrivilege(id);
                }
                addPrivilege.setEntryID(entryTypeAndID.getId());
                addPrivilege.setRoleId(_role.getId());
                addPrivilege.setType(entryTypeAndID.getType());
                mapInstance.put(id,addPrivilege);
            }
        }
        return mapInstance;
    }
    
    /**
     * The table is written and persistence queued only when the helper reports success, which
     * needs the role to resolve.
     */
    @Override
    public boolean updateCompanyRoleDepAndCRolePrivileges(long id, List<String> addDepOrCRole, List<String> removeDepOrCRole){
        CompanyRole role = findJRoleByCompanyRoleID(id);
        if(updateRoleDepAndCRolePrivileges(role, addDepOrCRole, removeDepOrCRole, companyRoleDepAndCRoleIDMap,true)){
            TableDataDAOControl.getInstance().writeCompanyRoleDepAndCRolePrivilegeTableData(companyRoleDepAndCRoleIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }

    @Override
    public boolean updateCustomRoleDepAndCRolePrivileges(long id, List<String> addDepOrCRole, List<String> removeDepOrCRole) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(id);
        if(updateRoleDepAndCRolePrivileges(role, addDepOrCRole, removeDepOrCRole, customRoleDepAndCRoleIDMap,false)){
            TableDataDAOControl.getInstance().writeCustomRoleDepAndCRolePrivilegeTableData(customRoleDepAndCRoleIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    @Override
    public boolean updateCustomRoleDepAndCRolePrivileges(String roleName, List<String> addDepOrCRole, List<String> removeDepOrCRole) throws Exception {
        CustomRole role = findSRoleBySRoleName(roleName);
        if(updateRoleDepAndCRolePrivileges(role, addDepOrCRole, removeDepOrCRole, customRoleDepAndCRoleIDMap,false)){
            TableDataDAOControl.getInstance().writeCustomRoleDepAndCRolePrivilegeTableData(customRoleDepAndCRoleIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    /**
     * Returns false only when the role is null; a null map returns true without changes. Removals
     * run before additions.
     */
    private boolean updateRoleDepAndCRolePrivileges(DAOBean role, List<String> addDepOrCRole,
            List<String> removeDepOrCRole, Map<Long, RoleDepAndCRolePrivilege> mapInstance, boolean isCompanyRole){
        if(role != null){
        		if(mapInstance == null) {
        			return true;
        		}
            removeRoleDepAndCRolePrivilege(role, removeDepOrCRole, mapInstance);
            addRoleDepAndCRolePrivilege(role, addDepOrCRole, mapInstance, isCompanyRole);
            return true;
        }
        return false;
    }

    /**
     * Each string is a one-digit type followed by the department or role id, which may be
     * negative. Example: "2-15" gives type 2 and id -15; "17" gives type 1 and id 7. An empty
     * string throws StringIndexOutOfBoundsException and a non-digit type NumberFormatException.
     */
    private void addRoleDepAndCRolePrivilege(DAOBean role, List<String> addDepOrCRole, Map<Long, RoleDepAndCRolePrivilege> mapInstance, boolean isCompanyRole) {
        if(addDepOrCRole != null && !addDepOrCRole.isEmpty()){
            Iterator<String> it = addDepOrCRole.iterator();
            while(it.hasNext()){
                String value = it.next();
                RoleDepAndCRolePrivilege depAndCRolePrivilege = new RoleDepAndCRolePrivilege();
                long id = generateID(mapInstance);
                depAndCRolePrivilege.setId(id);
                depAndCRolePrivilege.setRoleid(role.getId());
                // 首位为类型，其后为部门或角色id（可能为负数）
                depAndCRolePrivilege.setType(Integer.parseInt(value.substring(0,1)));
                // A minus right after the type digit is handled by negating the rest of the
                // string.
                if(value.substring(1).startsWith("-")) {
                    depAndCRolePrivilege.setDeporcroleid(0 - Long.parseLong(value.substring(2)));
                } else {
                	    depAndCRolePrivilege.setDeporcroleid(Long.parseLong(value.substring(1)));
                }
                // Custom role additions are rebuilt with the role name, keeping the generated id.
                if(!isCompanyRole){
                	    depAndCRolePrivilege = new CustomRoleDepAndCRolePrivilege(depAndCRolePrivilege.getRoleid(), depAndCRolePrivilege.getType(), depAndCRolePrivilege.getDeporcroleid(),((CustomRole)role).getRolename());
                	    depAndCRolePrivilege.setId(id);
                }
                mapInstance.put(id,depAndCRolePrivilege);
            }
        }
    }

    /**
     * Parses each remove string in the same format; for every privilege of the role the first
     * matching string marks it for removal, and removals happen after the scan.
     */
    private void removeRoleDepAndCRolePrivilege(DAOBean role, List<String> removeDepOrCRole,
            Map<Long, RoleDepAndCRolePrivilege> mapInstance) {
        if(removeDepOrCRole != null && !removeDepOrCRole.isEmpty()){
            List<Long> removeIds = new ArrayList<Long>();
            Iterator<Entry<Long, RoleDepAndCRolePrivilege>> it = mapInstance.entrySet().iterator();
            while(it.hasNext()){
                Entry<Long, RoleDepAndCRolePrivilege> entry = it.next();
                RoleDepAndCRolePrivilege privilege = entry.getValue();
                if(isSameRole(privilege, role)){
        	        Iterator<String> removeIt = removeDepOrCRole.iterator();
        	        while (removeIt.hasNext()) {
        	        		long type, removeEntryId;
        	        		String value = removeIt.next();
        	        		// Only a leading '2' gives type 2; any other first character gives
        	        		// type 1. Example: "35" means type 1, id 5, and "1-5" means type 1, id
        	        		// -5 because parseLong accepts the minus.
        	        		if(value.startsWith("2")) {
        	        			type = 2;
        	        			if(value.substring(1).startsWith("-")) {
        	        				removeEntryId = 0 - Long.parseLong(value.substring(2));
        	        			} else {
        	        				removeEntryId = Long.parseLong(value.substring(1));
        	        			}
        	        		} else {
        	        			type = 1;
        		                removeEntryId = Long.parseLong(value.substring(1));
        	        		}
        	
        	                // Both the target id and the type must match.
        	                if (privilege.getDeporcroleid() == removeEntryId && privilege.getType() == type) {
        	                    removeIds.add(entry.getKey());
        	                    break;
        		            }
        	        }
                }
            }
            Iterator<Long> removeIdsIt = removeIds.iterator();
            while(removeIdsIt.hasNext()){
                mapInstance.remove(removeIdsIt.next());
            }
        }
    }
    
	/**
	 * Role ids at or below SYNCROLEIDSTARTINGID (-1000) are matched by role name, and only when
	 * both sides are the custom subclasses; all other roles by role id. Example: role -1004 named
	 * "X" matches a privilege with role name "X" whatever its stored role id; role 7 matches role
	 * id 7 only.
	 */
	private boolean isSameRole(RoleEntryPrivilege privilege, DAOBean role) {
		if (role.getId() <= SYNCROLEIDSTARTINGID) {
			return (privilege instanceof CustomRoleEntryPrivilege) && (role instanceof CustomRole) &&
					ComparatorUtils.equals(((CustomRoleEntryPrivilege) privilege).getRoleName(),
					((CustomRole) role).getRolename());
		} else {
			return role.getId() == privilege.getRoleId();
		}
	}

	/**
	 * Same rule as the entry privilege overload, for module privileges.
	 */
	private boolean isSameRole(RoleModulePrivilege privilege, DAOBean role) {
		if (role.getId() <= SYNCROLEIDSTARTINGID) {
			return (privilege instanceof CustomRoleModulePrivilege) && (role instanceof CustomRole) &&
					ComparatorUtils.equals(((CustomRoleModulePrivilege) privilege).getRoleName(),
					((CustomRole) role).getRolename());
		} else {
			return role.getId() == privilege.getRoleId();
		}
	}

	/**
	 * Same rule, for home page privileges.
	 */
	private boolean isSameRole(RoleHomePagePrivilege privilege, DAOBean role) {
		if (role.getId() <= SYNCROLEIDSTARTINGID) {
			return (privilege instanceof CustomRoleHomePagePrivilege) && (role instanceof CustomRole) &&
					ComparatorUtils.equals(((CustomRoleHomePagePrivilege) privilege).getRoleName(),
					((CustomRole) role).getRolename());
		} else {
			return role.getId() == privilege.getRoleId();
		}
	}

	/**
	 * Same rule, for template privileges.
	 */
	private boolean isSameRole(RoleTemplatePrivilege privilege, DAOBean role) {
		if (role.getId() <= SYNCROLEIDSTARTINGID) {
			return (privilege instanceof CustomRoleTemplatePrivilege) && (role instanceof CustomRole) &&
					ComparatorUtils.equals(((CustomRoleTemplatePrivilege) privilege).getRoleName(),
					((CustomRole) role).getRolename());
		} else {
			return role.getId() == privilege.getRoleId();
		}
	}

	/**
	 * Same rule, for data connection privileges.
	 */
	private boolean isSameRole(RoleDataConnectionPrivilege privilege, DAOBean role) {
		if (role.getId() <= SYNCROLEIDSTARTINGID) {
			return (privilege instanceof CustomRoleDataConnectionPrivilege) && (role instanceof CustomRole) &&
					ComparatorUtils.equals(((CustomRoleDataConnectionPrivilege) privilege).getRoleName(),
					((CustomRole) role).getRolename());
		} else {
			return role.getId() == privilege.getRoleId();
		}
	}

    /**
     * Same rule; this class exposes the role id through getRoleid.
     */
    private boolean isSameRole(RoleDepAndCRolePrivilege privilege, DAOBean role) {
		if (role.getId() <= SYNCROLEIDSTARTINGID) {
			return (privilege instanceof CustomRoleDepAndCRolePrivilege) && (role instanceof CustomRole) &&
					ComparatorUtils.equals(((CustomRoleDepAndCRolePrivilege) privilege).getRoleName(),
					((CustomRole) role).getRolename());
		} else {
			return role.getId() == privilege.getRoleid();
		}
	}
    
    /**
     * The module table is written and persistence queued only when the role resolves.
     */
    @Override
    public boolean updateJRoleModulePrivileges(long id, List<RoleModulePrivilege> addList, List<RoleModulePrivilege> removeList){
        CompanyRole role = findJRoleByCompanyRoleID(id);
        if(updateRoleModulePrivileges(role, addList, removeList, companyRoleModuleIDMap,true)){
            TableDataDAOControl.getInstance().writeJRole_ModulePrivilegeTableData(companyRoleModuleIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    @Override
    public boolean updateSRoleModulePrivileges(long sRoleId, List<RoleModulePrivilege> addList,
            List<RoleModulePrivilege> removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(sRoleId);
        if(updateRoleModulePrivileges(role, addList, removeList, customRoleModuleIDMap,false)){
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(customRoleModuleIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    @Override
    public boolean updateSRoleModulePrivileges(String roleName, List<RoleModulePrivilege> addList,
            List<RoleModulePrivilege> removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleName(roleName);
        if(updateRoleModulePrivileges(role, addList, removeList, customRoleModuleIDMap,false)){
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(customRoleModuleIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }

    /**
     * Null role gives false. Removal matches by module id among this role's privileges; additions
     * store the caller's object for company roles or a CustomRoleModulePrivilege carrying the role
     * name for custom roles.
     */
    private boolean updateRoleModulePrivileges(DAOBean role, List<RoleModulePrivilege> addList,
            List<RoleModulePrivilege> removeList, Map<Long, RoleModulePrivilege> mapInstance, boolean isCompanyRole){
        if(role != null){
        		if(mapInstance == null) {
        			return true;
        		}
            if(removeList != null && !removeList.isEmpty()){
                List<Long> removeIds = new ArrayList<Long>();
                Iterator<Entry<Long, RoleModulePrivilege>> it = mapInstance.entrySet().iterator();
                while(it.hasNext()){
                    Entry<Long, RoleModulePrivilege> entry = it.next();
                    RoleModulePrivilege privilege = entry.getValue();
                    if(isSameRole(privilege, role)) {
                        Iterator<RoleModulePrivilege> removeIt = removeList.iterator();
                        while(removeIt.hasNext()){
                            RoleModulePrivilege _privilege = removeIt.next();
                            // Only the module id is compared; view and authorized values in the
                            // remove list are ignored.
                            if(_privilege.getModuleid() == privilege.getModuleid()){
                                removeIds.add(entry.getKey());
                                break;
                            }
                        }
                    }
                }
                Iterator<Long> removeIdsIt = removeIds.iterator();
                while(removeIdsIt.hasNext()){
                    mapInstance.remove(removeIdsIt.next());
                }
            }
            if(addList != null && !addList.isEmpty()){
                Iterator<RoleModulePrivilege> it = addList.iterator();
                while(it.hasNext()){
                    RoleModulePrivilege addPrivilege = it.next();
                    long id = generateID(mapInstance);
                    addPrivilege.setId(id);
                    addPrivilege.setRoleId(role.getId());
                    if(!isCompanyRole){
                    	    addPrivilege = new CustomRoleModulePrivilege(addPrivilege.getRoleId(), addPrivilege.getModuleid(), addPrivilege.getView(),addPrivilege.getAuthorized(),((CustomRole)role).getRolename());
                    	    addPrivilege.setId(id);
                    }
                    mapInstance.put(id,addPrivilege);
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * A missing plate map is created and registered before the role is checked, so an unknown role
     * still leaves an empty map for that plate. Only this plate's table is written.
     */
    @Override
    public boolean updateCompanyRolePlatePrivileges(long roleID, List<RoleEntryPrivilege> addList,
            List<RoleEntryPrivilege> removeList, String plateName){
        CompanyRole role = findJRoleByCompanyRoleID(roleID);
        // Plate maps are keyed by plate name, one inner map per plate.
        Map<Long, RoleEntryPrivilege> plateMap = companyRolePlateIDMap.get(plateName);
        if(plateMap == null){
            plateMap = new ConcurrentHashMap<Long, RoleEntryPrivilege>();
            companyRolePlateIDMap.put(plateName, plateMap);
        }
        if(updateRolePlatesPrivileges(role, addList, removeList, plateMap, true)){
            TableDataDAOControl.getInstance().writeJRole_PlatePrivilegeTableData(plateMap.entrySet(),plateName);
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }
    
    @Override
    public boolean updateCustomRolePlatePrivileges(long sRoleId, List<RoleEntryPrivilege> addList,
            List<RoleEntryPrivilege> removeList, String plateName) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(sRoleId);
        Map<Long, RoleEntryPrivilege> plateMap = customRolePlateIDMap.get(plateName);
        if(plateMap == null){
            plateMap = new ConcurrentHashMap<Long, RoleEntryPrivilege>();
            customRolePlateIDMap.put(plateName, plateMap);
        }
        if(updateRolePlatesPrivileges(role, addList, removeList, plateMap, false)){
            TableDataDAOControl.getInstance().writeSRole_PlatePrivilegeTableData(plateMap.entrySet(),plateName);
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;

    }
    
    /**
     * Null role gives false; a null map returns true unchanged. Removal matches by entry id alone
     * among this role's privileges, then additions get fresh ids.
     */
    private boolean updateRolePlatesPrivileges(DAOBean role, List<RoleEntryPrivilege> addList,
            List<RoleEntryPrivilege> removeList, Map<Long, RoleEntryPrivilege> mapInstance, boolean isCompanyRole){
        if(role != null){
        	    if(mapInstance == null) {
            			return true;
            		}
            if(removeList != null && !removeList.isEmpty()){
                List<Long> removeIds = new ArrayList<Long>();
                Iterator<Entry<Long, RoleEntryPrivilege>> it = mapInstance.entrySet().iterator();
                while(it.hasNext()){
                    Entry<Long, RoleEntryPrivilege> entry = it.next();
                    RoleEntryPrivilege privilege = entry.getValue();
                    if(isSameRole(privilege, role)) {
                        Iterator<RoleEntryPrivilege> removeIt = removeList.iterator();
                        while(removeIt.hasNext()){
                            RoleEntryPrivilege _privilege = removeIt.next();
                            // Type is not compared here, unlike makeTable for entry privileges.
                            if(_privilege.getEntryid() == privilege.getEntryid()){
                                removeIds.add(entry.getKey());
                                break;
                            }
                        }
                    }
                }
                Iterator<Long> removeIdsIt = removeIds.iterator();
                while(removeIdsIt.hasNext()){
                    mapInstance.remove(removeIdsIt.next());
                }
            }
            if(addList != null && !addList.isEmpty()){
                Iterator<RoleEntryPrivilege> it = addList.iterator();
                while(it.hasNext()){
                    RoleEntryPrivilege addPrivilege = it.next();
                    long id = generateID(mapInstance);
                    addPrivilege.setId(id);
                    addPrivilege.setRoleId(role.getId());
                    if(!isCompanyRole){
                    	// Custom role additions are rebuilt from the role id, type, entry id,
                    	// view, authorized and edit values of the added privilege, keeping the
                    	// generated id.
                    	addPrivilege = new CustomRoleEntryPrivilege(addPrivilege.getRoleId(),addPrivilege.getType(),addPrivilege.getEntryid(),addPrivilege.getView(),addPrivilege.getAuthorized(),addPrivilege.getEdit());
                    	addPrivilege.setId(id);
                    }
                    mapInstance.put(id,addPrivilege);
                }
            }
            return true;
        }
        return false;

    }
    
    /**
     * 设置/更新权限角色的首页权限
     * @param id 权限角色id
     * @param addList 所要增加的权限列表
     * @param removeList 所要删除的权限列表
     * @return 是否设置成功
     */
    public boolean updateJRoleHomePagePrivileges(long id, List<RoleHomePagePrivilege> addList, List<RoleHomePagePrivilege> removeList){
        // The home page table is written and persistence queued only when the role resolves.
        CompanyRole role = findJRoleByCompanyRoleID(id);
        if(updateRoleHomePagePrivileges(role, addList, removeList, companyRoleHomePageIDMap,true)){
            TableDataDAOControl.getInstance().writeJRole_HomePagePrivilegeTableData(companyRoleHomePageIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }

    /**
     * 设置/更新自定义角色的首页权限
     */
    public boolean updateSRoleHomePagePrivileges(long sRoleId, List<RoleHomePagePrivilege> addList,
            List<RoleHomePagePrivilege> removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleID(sRoleId);
        if(updateRoleHomePagePrivileges(role, addList, removeList, customRoleHomePageIDMap,false)){
            TableDataDAOControl.getInstance().writeSRole_HomePagePrivilegeTableData(customRoleHomePageIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }

    /**
     * 设置/更新自定义角色的首页权限
     */
    public boolean updateSRoleHomePagePrivileges(String roleName, List<RoleHomePagePrivilege> addList,
            List<RoleHomePagePrivilege> removeList) throws CloneNotSupportedException {
        CustomRole role = findSRoleBySRoleName(roleName);
        if(updateRoleHomePagePrivileges(role, addList, removeList, customRoleHomePageIDMap,false)){
            TableDataDAOControl.getInstance().writeSRole_HomePagePrivilegeTableData(customRoleHomePageIDMap.entrySet());
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return false;
    }

    /**
     * Null role gives false; a null map returns true unchanged. Removal matches by home page id
     * among this role's privileges.
     */
    private boolean updateRoleHomePagePrivileges(DAOBean role, List<RoleHomePagePrivilege> addList,
            List<RoleHomePagePrivilege> removeList, Map<Long, RoleHomePagePrivilege> mapInstance, boolean isCompanyRole){
        if(role != null){
            if(mapInstance == null) {
                return true;
            }
            if(removeList != null && !removeList.isEmpty()){
                List<Long> removeIds = new ArrayList<Long>();
                Iterator<Entry<Long, RoleHomePagePrivilege>> it = mapInstance.entrySet().iterator();
                while(it.hasNext()){
                    Entry<Long, RoleHomePagePrivilege> entry = it.next();
                    RoleHomePagePrivilege privilege = entry.getValue();
                    if(isSameRole(privilege, role)) {
                        Iterator<RoleHomePagePrivilege> removeIt = removeList.iterator();
                        while(removeIt.hasNext()){
                            RoleHomePagePrivilege _privilege = removeIt.next();
                            if(_privilege.getHomePageId() == privilege.getHomePageId()){
                                removeIds.add(entry.getKey());
                                break;
                            }
                        }
                    }
                }
                Iterator<Long> removeIdsIt = removeIds.iterator();
                while(removeIdsIt.hasNext()){
                    mapInstance.remove(removeIdsIt.next());
                }
            }
            if(addList != null && !addList.isEmpty()){
                Iterator<RoleHomePagePrivilege> it = addList.iterator();
                while(it.hasNext()){
                    RoleHomePagePrivilege addPrivilege = it.next();
                    long id = generateID(mapInstance);
                    addPrivilege.setId(id);
                    addPrivilege.setRoleId(role.getId());
                    if(!isCompanyRole){
                        // Custom role additions are rebuilt with the role name, keeping the
                        // generated id.
                        addPrivilege = new CustomRoleHomePagePrivilege(addPrivilege.getRoleId(), addPrivilege.getHomePageId(), addPrivilege.getView(),((CustomRole)role).getRolename());
                        addPrivilege.setId(id);
                    }
                    mapInstance.put(id,addPrivilege);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 查询userId对应的用户是否属于roleId对应的自定义角色
     * @param userId 用户id
     * @param roleId 自定义角色id
     * @return 是否属于自定义角色
     */
    public boolean isUserInRole(long userId, long roleId){
        // Membership is checked by the user's current name and the role id; an unknown user id
        // gives false.
        User user = findUserByUserId(userId);
        if (user == null){
            return false;
        }
        Collection<TableDataSRole_User> sRole_UserCol = this.customRoleUserIDMap.values();
        Iterator<TableDataSRole_User> it = sRole_UserCol.iterator();
        while(it.hasNext()) {
            TableDataSRole_User sRole_User = it.next();
            if(ComparatorUtils.equals(user.getUsername(), sRole_User.getUserName()) && sRole_User.getsRoleId() == roleId) {
                return true;
            }
        }
        return false;

    }

    /**
     * @param post 岗位
     * @return true
     */
    public boolean updatePost(Post post) {
    	// Re-keys the post under its new name while keeping its id; returns false when the id is
    	// not cached.
    	if ( post == null ) {
    		return false;
    	}
        Iterator<Entry<String,Long>> it = this.id_postMap.entrySet().iterator();
        while(it.hasNext()){
            Entry<String, Long> entry = it.next();
            long postId = entry.getValue().longValue();
            if(postId == post.getId()){
                // Remove and put happen during iteration, and the method returns right away, so
                // the iterator is not used afterwards.
                this.id_postMap.remove(entry.getKey());
                this.id_postMap.put(post.getPostname(),Long.valueOf(post.getId()));
                return true;
            }
        }
        return false;
    }

    /**
     * @param department 部门
     * @return true
     */
    public boolean updateDepartment(Department department) {
        //id为-1的部门先尝试复用权限角色中已有的部门id
        if(department.getId() == -1){
            // An id of -1 marks a new department: it first takes the department id of a company
            // role with the same name and parent id, so the roles keep pointing at it; only
            // saveJRole sets that parent id.
            Iterator<TableDataJRole> it = this.companyRoleIDListMap.values().iterator();
            while(it.hasNext()){
                TableDataJRole tdRole = it.next();
                //根据部门名称和父Id比较
                if(ComparatorUtils.equals(department.getName(),tdRole.getDpName())
                        && ComparatorUtils.equals(department.getPid(), tdRole.getParentId())){
                    department.setId(tdRole.getDpId());
                    break;
                }
            }
        }
        // Otherwise a fresh id comes from depId, which loading placed above all known department
        // ids.
        if(department.getId() == -1){
            department.setId(this.depId++);
        }

        Department old = dp_idMap.get(department.getId());
        if(old != null) {
            // The old keys are removed before re-putting, so a renamed or moved department leaves
            // no stale name keys; the ancestor path is computed from the current dp_idMap.
            dp_nameMap.remove(old.getName() + old.getPid());
            dpAndParentDpNameMap.remove(old.getName() + getParentAndFullParentName(old)[1]);
        }
        dp_idMap.put(department.getId(), department);
        dp_nameMap.put(department.getName() + department.getPid(), department);
        // Keys use the name plus parent id and the name plus ancestor names, matching
        // findDepartmentByName and findDepartmentByNameAndParentName.
        dpAndParentDpNameMap.put(department.getName() + getParentAndFullParentName(department)[1], department);

        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        return true;
    }

    /**
     * @param departmentId 部门id
     * @return true
     */
    public boolean deleteDepartment(long departmentId) {
        // Removes the department from all three indexes; returns true whether or not it existed,
        // and queues persistence only if it did.
        Department delObj = dp_idMap.get(departmentId);
        if(delObj != null) {
            dp_nameMap.remove(delObj.getName() + delObj.getPid());
            dpAndParentDpNameMap.remove(delObj.getName() + getParentAndFullParentName(delObj)[1]);
            dp_idMap.remove(departmentId);
            TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
            return true;
        }
        return true;
    }

    /**
     * @param post 岗位.
     */
    public void addPost(Post post) {
        // An id of -1 takes the next post id. The name is the key, so adding an existing name
        // replaces that name's id.
        if (post.getId() == -1) {
        		post.setId(postId++);
        }
        id_postMap.put(post.getPostname(), Long.valueOf(post.getId()));
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }

    /**
     * @param postId 岗位id
     * @return true
     */
    public boolean deletePost(long postId) {
        Iterator<Entry<String, Long>> it = id_postMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Long> entry = it.next();

            long storedPostId = entry.getValue().longValue();
            if (postId == storedPostId) {
                id_postMap.remove(entry.getKey());
                TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
                return true;
            }
        }
        return true;
    }

    /**
     * @param roleId 角色id
     * @param department 部门
     * @param post 岗位
     * @return true
     */
    public boolean updateJRole(long roleId, Department department, Post post) {
        
        // Creates the role if missing and sets department name, post name and department id; the
        // parent id and description are left as they were.
        TableDataJRole tdRole = companyRoleIDListMap.get(roleId);
        if(tdRole == null){
            tdRole = new TableDataJRole(roleId);
        }
        tdRole.setDpName(department.getName());
        tdRole.setPostName(post.getPostname());
        tdRole.setDpId(department.getId());
        this.companyRoleIDListMap.put(roleId, tdRole);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        return true;
    }

    /**
     * @param roleId 角色id
     */
    public void deleteJRole(long roleId){
        // Only the role entry goes; its privilege entries stay in the privilege maps.
        this.companyRoleIDListMap.remove(roleId);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }

    /**
     * @param user 用户
     */
    public void addUser(User user){
        // An id of -1 takes the next user id. The new cached user starts with no jobs or custom
        // roles.
        if(user.getId() == -1){
            user.setId(this.userId++);
        }
        TableDataUser tableDataUser = new TableDataUser(user.getId(), user.getUsername(),user.getPassword());
        tableDataUser.setName(user.getRealname());
        tableDataUser.setEmail(user.getEmail());
        tableDataUser.setMobile(user.getMobile());
        this.tdUser_idListMap.put(tableDataUser.getId(), tableDataUser);
        this.tdUser_NameListMap.put(tableDataUser.getUserName(), tableDataUser);
        // The per-department relation caches are dropped because the set of users changed; they
        // rebuild on the next findUserAndPostIterator.
        this.roleObjSet_idMap.clear();
        this.roleNonObjSet_idMap.clear();
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }

    /**
     * @param userId 用户id
     */
    public void deleteUser(long userId) {
        // Removes the user from both indexes and every membership held under its name; favorites
        // are left as they are.
        TableDataUser tableDataUser = tdUser_idListMap.get(userId);
        if(tableDataUser == null){
            return;
        }
        this.tdUser_NameListMap.remove(tableDataUser.getUserName());
        this.tdUser_idListMap.remove(Long.valueOf(userId));
        Set<Entry<Long, TableDataSRole_User>> set = this.customRoleUserIDMap.entrySet();
        Iterator<Entry<Long, TableDataSRole_User>> it = set.iterator();
        while(it.hasNext()){
            Entry<Long, TableDataSRole_User> entry = it.next();
            TableDataSRole_User sRole_User = entry.getValue();
            if(ComparatorUtils.equals(sRole_User.getUserName(),tableDataUser.getUserName())){
                // Removing while iterating is permitted on a ConcurrentHashMap.
                customRoleUserIDMap.remove(entry.getKey());
            }
        }
        this.roleObjSet_idMap.clear();
        this.roleNonObjSet_idMap.clear();
        
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }

    /**
     * 给用户增加新的岗位和部门
     * @param userId 用户id
     * @param departmentId 部门id
     * @param postId 岗位id
     * @return 是否增加成功
     */
    public boolean addJob2User(long userId, long departmentId, long postId) {
        // The user must be cached under both its id and its name; the department and post must
        // also exist, otherwise false.
        TableDataUser tdUser_id = this.tdUser_idListMap.get(userId);
        TableDataUser tdUser_name = tdUser_id == null ? null : this.tdUser_NameListMap.get(tdUser_id.getUserName());
        if(tdUser_id == null || tdUser_name == null){
            return false;
        }
        Department department = findDepartmentByID(departmentId);
        Post post = findPostById(postId);
        if(department == null || post == null){
            return false;
        }
        
        try {
        	// The job is added to the objects from both indexes; when they are the same object it
        	// receives the call twice.
        	tdUser_id.addJob(department.getName(), post.getPostname(), department.getPid());
        	tdUser_name.addJob(department.getName(), post.getPostname(), department.getPid());
        } catch (CloneNotSupportedException e) {
        	 FRContext.getLogger().error(e.getMessage(), e);
        }
        
        
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        return true;
    }

    /**
     * @param name 部门名字与父部门id拼接成的key
     * @return 对应的部门
     */
    public Department findDepartmentByName(String name) {
        // The key is name plus parent id, for example "Sales-1" for a top-level Sales.
        return dp_nameMap.get(name);
    }

    /**
     * 根据id查找用户并更新其信息，用户名也可以修改。
     * @param userId 用户id
     * @param userName 用户名
     * @param password 密码
     * @param name 真实名字
     * @param mobile 移动电话
     * @param email 邮箱
     * @return true
     */
    public boolean updateTableDataUser(long userId, String userName, String password, String name, String mobile,String email) {
        // Updates a user by id; a changed name is re-keyed in the name index, and memberships and
        // favorites stored under the old name follow it.
        TableDataUser tableDataUser = this.tdUser_idListMap.get(userId);
        if(tableDataUser == null){
            return false;
        }
        if(!ComparatorUtils.equals(tableDataUser.getUserName(), userName)) {
            this.tdUser_NameListMap.remove(tableDataUser.getUserName());
            // 按用户名记下的自定义角色成员与收藏随之改名
            for (Entry<Long, TableDataSRole_User> entry : customRoleUserIDMap.entrySet()) {
                if (ComparatorUtils.equals(entry.getValue().getUserName(), tableDataUser.getUserName())) {
                    // Entries are replaced because memberships are keyed by id but matched by user
                    // name; setValue on a ConcurrentHashMap entry writes through to the map.
                    entry.setValue(new TableDataSRole_User(entry.getValue().getId(), entry.getValue().getsRoleId(), userName));
                }
            }
            for (TableDataFavoriteNode node : tdFavorite_idMap.values()) {
                if (ComparatorUtils.equals(node.getUserName(), tableDataUser.getUserName())) {
                    node.setUserName(userName);
                }
            }
            // The favorite table is written at once since its rows hold user names.
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet());
            tableDataUser.setUserName(userName);
        }
        tableDataUser.setName(name);
        tableDataUser.setPassword(password);
        tableDataUser.setMobile(mobile);
        tableDataUser.setEmail(email);
        // The id index already holds this object, so only the name index needs the re-put.
        this.tdUser_NameListMap.put(tableDataUser.getUserName(), tableDataUser);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
        return true;
    }

    /**
     * @param userId 用户id
     * @param object 角色关系对象
     */
    public void removeJobFromUser(long userId, RelationObject object){
        // The relation object must hold Long values for Department.class and Post.class; a missing
        // or other value makes the cast or unboxing throw.
        long departmentId = ((Long) object.getValue(Department.class)).longValue();
        long postId = ((Long) object.getValue(Post.class)).longValue();
        TableDataUser tableDataUser = this.tdUser_idListMap.get(userId);
        if(tableDataUser == null){
            return;
        }
        tableDataUser.removeJob(departmentId, postId);
        this.tdUser_NameListMap.put(tableDataUser.getUserName(), tableDataUser);
        TableDataSyncAndPersistenceThreadHolder.getInstance().getTableDataPersistenceThread().triggerWork(new TableDataPersistenceAction());
    }

    /**
     * 将缓存的数据写入表数据
     */
    public void writeTableData(){
        // Writes the six core tables from the cache; the privilege and favorite tables are written
        // by their own update methods. Departments come from dp_nameMap, so the 'all' department
        // is written along with the rest.
        TableDataDAOControl.getInstance().writePostTableData(id_postMap.entrySet());
        TableDataDAOControl.getInstance().writeDepartmentTableData(dp_nameMap.entrySet());
        TableDataDAOControl.getInstance().writeSRoleTableData(customRoleIDListMap.entrySet());
        TableDataDAOControl.getInstance().writeJRoleTableData(companyRoleIDListMap.entrySet());
        TableDataDAOControl.getInstance().writeUserTableData(tdUser_idListMap.entrySet());
        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet());
    }

    /**
     * The key is the department name followed by the concatenated ancestor names. Example: ("C",
     * "BA") finds C under B under A.
     */
    public Department findDepartmentByNameAndParentName(String department, String parentDpt) {
        return dpAndParentDpNameMap.get(department+parentDpt);
    }

}
