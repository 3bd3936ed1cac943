/*
 * Manages custom roles: creating, deleting, renaming and reordering them, assigning users to them,
 * and reading or changing their module, home page, department/post, data connection, plate, entry,
 * template and ES privileges. Reads go to the decision cache through DecisionCacheManager. Writes
 * go to the custom role DAO first and then patch the matching cache, and when that patch throws,
 * the whole custom role cache is rebuilt so it does not drift from the stored data. Privilege
 * writes for one role are serialized with a per-ID lock, and reordering is serialized with one
 * shared lock. The role with ID -999 is built in memory and passes every privilege check.
 */
package com.fr.fs.control;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateController;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleBean;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Used as a process-wide singleton reached through getInstance. Several methods call getInstance()
 * internally instead of using this, so after reset() those calls act on the newly created
 * instance.
 */
public class CustomRoleControl {

    /**
     * Guards sortCustomRoleOrder so only one reorder at a time reads, rearranges and rewrites the
     * sort indexes. Without it, two concurrent reorders could each write indexes from their own
     * stale snapshot of the role list.
     */
    private final Object SORT_LOCK = new Object();
    private static CustomRoleControl instance;
    /**
     * Hands out a lock object per role ID. Every DAO write to a role's privileges, and every role
     * deletion, takes that lock and gives it back with releaseIDLock in a finally block, so the
     * lock is returned even when the DAO throws.
     */
    private final IDLockCreator sroleDaoIDLockCreator = new IDLockCreator();

    /**
     * Creates the instance lazily on first call. Because reset() sets it back to null, the next
     * call after a reset builds a fresh instance with new lock objects.
     */
    public static synchronized CustomRoleControl getInstance() {

        if (null == instance) {
            instance = new CustomRoleControl();
        }

        return instance;
    }

    /**
     * Fixed ID of the built-in super role; the privilege queries and checks below short-circuit on
     * this value.
     */
    public long getSuperCustomRoleID() {
        return -999;
    }

    public String getSupperRoleName() {
        return "SUPERROLE";
    }

    /**
     * For the super role ID, a new CustomRole is built in memory on every call, named by
     * getSupperRoleName, and the DAO is never asked. Any other ID is fetched from the DAO, and its
     * result for an unknown ID is returned as is.
     */
    public CustomRole getCustomRole(long customrole_id) throws Exception {
        if(customrole_id == getSuperCustomRoleID()){
            CustomRole superCustomRole = new CustomRole(customrole_id);
            superCustomRole.setRolename(getSupperRoleName());
            superCustomRole.setDescription(FSConstants.CUSTOMROLE.COMPATIABLE_SUPER_SROLE_NAME);
            return superCustomRole;
        }

        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                .findByID(customrole_id);
    }

    /**
     * Walks every cached role and asks the DAO for that role's members through getUsersID, so this
     * costs one member lookup per role. The long argument is boxed to Long to match the ID sets.
     * Returns an empty set when the user belongs to no role.
     */
    public Set<CustomRole> getCustomRoleSet(long userID) throws Exception {

        Set<CustomRole> customRoleSet = new HashSet();
        for(CustomRole role : getAllCustomRole()){
            if(getUsersID(role.getId()).contains(userID)){
                customRoleSet.add(role);
            }
        }

        return customRoleSet;
    }

    /**
     * A null role is rejected with false before anything is stored.
     */
    public boolean addCustomRole(CustomRole customrole) throws Exception {

        if (customrole == null) {

            return false;

        }

        // Any ID the caller put on the role is overwritten with -1 before saving.
        customrole.setId(-1);

        FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                .save(customrole);

        // The row is already saved at this point. So when the cache insert throws, the cache is
        // rebuilt and false is returned, even though the role now exists in storage.
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().cacheNew(customrole);//再更新缓存
            return true;
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }

        return false;

    }

    /**
     * Served entirely from the custom role cache; the DAO is not consulted.
     */
    public List<CustomRole> getAllCustomRole() throws Exception {

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllCustomRole();//进缓存中取所有角色

    }

    //获取范围内的自定义角色信息
    public JSONArray getCustomRoleInfoPrivilege(long userID) throws Exception {

        // Returns, as JSON, the custom roles that the given user's department/role privileges
        // cover. An argument equal to the super role ID gets every role.
        if (userID == getSuperCustomRoleID()) {
            return getAllCustomRoleInfo();
        }

        JSONArray customRoleInfoArray = new JSONArray();
        // If loading the user's privileges throws, the error is logged and this empty set is kept.
        // The method then returns an empty array instead of an exception.
        Set<RoleDepAndCRolePrivilege> set = new HashSet<RoleDepAndCRolePrivilege>();
        try {
            set = DecisionCacheManager.getCacheExecutor().getUserExecutor().getAllDepAndCRolePrivileges(userID);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        // For each role, the privilege set is scanned. An entry with ID -2 and type 0 returns the
        // full role list at once. An entry of type 2 whose ID equals the role's ID adds that role
        // and ends the scan for it, so each role is added at most once. Example: with roles 5 and
        // 8 and the single entry {type 2, id 8}, only role 8 is returned. Because the scan sits
        // inside the role loop, an empty role list gives an empty array even when the -2 entry
        // exists.
        List sroleList = getAllCustomRole();
        if (sroleList != null) {

            int sroleCount = sroleList.size();
            for (int i = 0; i < sroleCount; i++) {

                CustomRole customRole = (CustomRole) sroleList.get(i);
                Iterator<RoleDepAndCRolePrivilege> itRoleDepAndCRolePrivilege = set.iterator();

                while (itRoleDepAndCRolePrivilege.hasNext()) {

                    RoleDepAndCRolePrivilege roleDepAndCRolePrivilege = itRoleDepAndCRolePrivilege
                            .next();

                    if ((roleDepAndCRolePrivilege.getDeporcroleid() == -2)
                            && (roleDepAndCRolePrivilege.getType() == 0)) {
                        return getAllCustomRoleInfo();
                    }

                    if ((roleDepAndCRolePrivilege.getType() == 2)
                            && (customRole.getId() == roleDepAndCRolePrivilege
                            .getDeporcroleid())) {
                        customRoleInfoArray.put(customRole.createJSONConfig());
                        break;
                    }
                }
            }

        }

        return customRoleInfoArray;
    }

    /**
     * Converts every cached role to its JSON config in cache order; a null list gives an empty
     * array.
     */
    public JSONArray getAllCustomRoleInfo()
            throws Exception {
        JSONArray customRoleInfoArray = new JSONArray();

        List<CustomRole> customRoleList = getAllCustomRole();//向缓存要所有角色

        if (customRoleList != null) {
            int sroleCount = customRoleList.size();

            for (int i = 0; i < sroleCount; i++) {
                customRoleInfoArray.put(customRoleList.get(i).createJSONConfig());
            }
        }

        return customRoleInfoArray;
    }

    /**
     * IDs from -999 to -1 are refused with false before any lock is taken, and this range includes
     * the super role. Example: -5 and -999 are refused, while -1000 and 0 go on to the DAO delete.
     */
    public boolean deleteCustomRole(long sroleID) throws Exception {

        //系统默认自定义角色，不允许删除
        if(sroleID<0 && sroleID > (-1*1000)){
            return false;
        }
		// The DAO delete runs under this role's ID lock so it cannot interleave with a privilege
		// update on the same role.
		Object idLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        boolean deleted;
        try {
            synchronized(idLock){
                deleted = FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                        .deleteByID(sroleID);
            }
        } finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
        // The caches are touched only after a successful delete. The role is dropped from the role
        // cache, with a full rebuild as fallback, and the users' cached memberships are refreshed,
        // with a user cache clear as fallback. The two steps have separate handlers, so a failure
        // in the first does not skip the second.
        if (deleted) {

            try{
                DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().removeCache(sroleID);
            }catch (Exception e){
                DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
            }

            try{
                DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshAfterDelSRole(sroleID);
            }catch (Exception e){
                DecisionCacheManager.getCacheExecutor().getUserExecutor().clearCache();
            }

        }

        return deleted;

    }

    /**
     * Writes the new name through the DAO. Only when that succeeds is the name patched in the
     * cache, and the cache is rebuilt if the patch throws.
     */
    public boolean updateCustomRoleName(long sroleID,String newName) throws Exception {
        boolean result = FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                .updateRoleName(sroleID,newName);

        if(result){
            try{
                DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshCustomRoleName(sroleID,newName);
            }catch (Exception e){
                DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
            }
        }

        return result;
    }

    /**
     * Looks the name up directly in the DAO, bypassing the cache; the super role's name gets no
     * special case here.
     */
    public CustomRole findByCustomRoleName(String rolename) throws Exception {

        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                .findByRoleName(rolename);

    }

    /**
     * For the super role, a one-element list holding a fixed EntryTypeAndID is returned instead of
     * a cache lookup. Other roles are read from the cache.
     */
    public List<EntryTypeAndID> getAllEntryPrivileges(long sroleID){
        if(sroleID == getSuperCustomRoleID()){
            List<EntryTypeAndID> list = new ArrayList<EntryTypeAndID>(1);
            list.add(EntryTypeAndID.getInstance(0,-1,1,1,1));
            return list;
        }

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllEntryPrivileges(sroleID);

    }

    /**
     * Converts each entry privilege to JSON. An entry whose conversion throws is logged and left
     * out, so the result can be shorter than the privilege list.
     */
    public List<JSONObject> getAllEntryPrivilegesJO(long sroleID){
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (EntryTypeAndID eta : getAllEntryPrivileges(sroleID)) {
            try {
                all.add(eta.toJSONObject());
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }

        return all;
    }


    /**
     * The super role gets a fixed one-element description list; other roles are read from the
     * cache.
     */
    public List<String> getAllESPrivilegeDescriptions(long sroleID){
        if(sroleID == getSuperCustomRoleID()){
            List<String> list = new ArrayList<String>(1);
            list.add("0-1");
            return list;
        }
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllESPrivilegeDescriptions(sroleID);
    }

    /**
     * Returns the same result as getAllEntryPrivileges, including the super role's fixed entry.
     */
    public List<EntryTypeAndID> getAllEntryPrivileges4Obj(long sroleID){
        if(sroleID == getSuperCustomRoleID()){
            List<EntryTypeAndID> list = new ArrayList<EntryTypeAndID>(1);
            list.add(EntryTypeAndID.getInstance(0,-1,1,1,1));
            return list;
        }
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllEntryPrivileges(sroleID);
    }

    /**
     * For the super role, returns all company roles followed by all custom roles, appending the
     * custom role JSON onto the company role array.
     */
    public JSONArray getAllDepAndCRoleInfo(long roleID)
            throws Exception {
        if (roleID == getSuperCustomRoleID()) {
            JSONArray result = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
            JSONArray customRoleInfos = getAllCustomRoleInfo();
            int len = customRoleInfos.length();
            for (int i = 0; i < len; i++) {
                result.put(customRoleInfos.get(i));
            }
            return result;
        }

        JSONArray depAndCRoleInfoListArray = new JSONArray();
        // For other roles, each cached entry is resolved by its type: type 1 names a company role,
        // type 2 names a custom role, and any other type is skipped.
        List<RoleDepAndCRolePrivilege> depAndCRoleSet = DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllDepAndCRolePrivileges(roleID);//向缓存要指定角色关联的所有部门和岗位
        Iterator<RoleDepAndCRolePrivilege> itDepAndCRoles = depAndCRoleSet.iterator();

        while (itDepAndCRoles.hasNext()) {

            RoleDepAndCRolePrivilege roleDepAndCRole = itDepAndCRoles
                    .next();

            // The company role's JSON is extended with its department's full name, parts joined by
            // commas, and its post name.
            if (roleDepAndCRole.getType() == 1) {

                CompanyRole jRole = CompanyRoleControl.getInstance().getJRole(
                        roleDepAndCRole.getDeporcroleid());//向缓存要部门和岗位的具体实体

                JSONObject depAndCRoleInfo = jRole.createJSONConfig();//转JSON

                String depName = DepartmentControl.getInstance()
                        .getDepartmentShowName(jRole.getDepartmentId(), ",");//向缓存要部门的全路径名字
                String postName = PostControl.getInstance().getPostName(
                        jRole.getPostId());//向缓存要岗位名字

                // If either name lookup returns null, the entry is left out of the result entirely
                // instead of being added with a missing field.
                if ((depName == null) || (postName == null)) {
                    continue;
                }

                depAndCRoleInfo.put("departmentname", depName);
                depAndCRoleInfo.put("postname", postName);

                depAndCRoleInfoListArray.put(depAndCRoleInfo);
            } else if (roleDepAndCRole.getType() == 2) {

                // Resolved through getCustomRole, so an entry that points at the super role ID
                // yields the in-memory super role.
                CustomRole customRole = getInstance().getCustomRole(roleDepAndCRole.getDeporcroleid());

                depAndCRoleInfoListArray.put(customRole.createJSONConfig());//转JSON
            }


        }

        return depAndCRoleInfoListArray;
    }

    /**
     * Returns a raw list of module privilege JSON objects in the order of getAllModulePrivileges,
     * which for the super role means every module privilege.
     */
    public List getAllModulePrivilegesJO(long sroleID){
        List result = new ArrayList();
        List<RoleModulePrivilege> all = getAllModulePrivileges(sroleID);

        for (int i = 0, size = all.size(); i < size; i++) {
            result.add(all.get(i).toJSONObject());

        }

        return result;
    }

    /**
     * Reads straight from the cache with no super role special case, unlike the module and home
     * page readers.
     */
    public List<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long sroleID){
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllDepAndCRolePrivileges(sroleID);
    }
    public List<String> getAllDepAndCRolePrivilegeDescriptions(long sroleID){
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllDepAndCRolePrivilegeDescriptions(sroleID);
    }

    /**
     * The flag is passed unchanged to the cache executor, which decides what it selects.
     */
    public List getAllDepAndCRolePrivileges(long roleID, boolean flag)
            throws JSONException {
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllDepAndCRolePrivileges(roleID,flag);
    }


    /**
     * Read from the cache only; the super role is not expanded to all data connections here.
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long sroleID){
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllDataConnectionPrivileges(sroleID);
    }

    /**
     * 获取所有模板权限
     */
    public List<RoleTemplatePrivilege> getAllTemplatePrivileges(long sroleID){
        // No super role case here either; the cache returns whatever it holds for this ID.
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllTemplatePrivileges(sroleID);
    }

    /**
     * The super role gets every module privilege known to ModuleControl; other roles get only
     * their cached grants.
     */
    public List<RoleModulePrivilege> getAllModulePrivileges(long sroleID){
        if (sroleID == getSuperCustomRoleID()) {
            return ModuleControl.getInstance().getAllRoleModulePrivilege();
        }

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllModulePrivileges(sroleID);
    }

    /**
     * The super role gets every home page privilege known to HomePageControl; other roles get only
     * their cached grants.
     */
    public List<RoleHomePagePrivilege> getAllHomePagePrivileges(long sroleID){
        if (sroleID == getSuperCustomRoleID()) {
            return HomePageControl.getInstance().getAllRoleHomePagePrivilege();
        }

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllHomePagePrivileges(sroleID);
    }

    /**
     * The super role gets every privilege ID of the named plate. The plate name must resolve to a
     * plate, because the lookup result is dereferenced directly.
     */
    public List<String> getAllPlatePrivileges(long roleID,String plateName){
        if(roleID == getSuperCustomRoleID()){
            return PlateController.getPlateByName(plateName).getAllPrivilegesID();
        }

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .getAllPrivilegesWithPlateName(roleID,plateName);
    }

    /**
     * The checks run in a fixed order: the super role always passes, then a negative module ID
     * always fails, and only then is the cache asked. Example: role -999 with module -3 gives
     * true, while role 7 with module -3 gives false.
     */
    public boolean containModulePrivilege(long roleID, long moduleID) {

        if(roleID == getSuperCustomRoleID()){
            return true;
        }

        if(moduleID<0){
            return false;
        }
        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .containModulePrivilege(roleID,moduleID);
    }

    /**
     * The checks run in the same order as the module check: the super role passes, then a negative
     * home page ID fails, then the cache decides.
     */
    public boolean containHomPagePrivilege(long roleID, long homepageID) {

        if(roleID == getSuperCustomRoleID()){
            return true;
        }

        if(homepageID<0){
            return false;
        }

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .containHomePagePrivilege(roleID,homepageID);
    }

    /**
     * The checks run in the same order as the module check; the plate name is used only by the
     * cache lookup.
     */
    public boolean containPlatePrivilege(long roleID, long privilegeID, String plateName) {
        if(roleID == getSuperCustomRoleID()){
            return true;
        }

        if(privilegeID<0){
            return false;
        }

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .containPlatePrivilege(roleID,privilegeID,plateName);
    }

    /**
     * Here the lower bound is -1 instead of 0. An entry ID of -1 reaches the cache, while -2 and
     * below return false. The super role passes for any type and ID.
     */
    public boolean containEntryPrivilege(long roleID, int type, long entryID) {
        if(roleID == getSuperCustomRoleID()){
            return true;
        }

        if(entryID<-1){
            return false;
        }

        return DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor()
                .containEntryPrivilege(roleID,type,entryID);
    }

    /**
     * Applies additions and removals of module privileges for one role. Negative IDs, which
     * include the super role and the built-in roles, are ignored without error.
     */
    public void updateModulePrivileges(long sroleid,
                                               Set<RoleModulePrivilege> addSet,
                                               Set<RoleModulePrivilege> removeSet)
            throws Exception {
        if (sroleid < 0) {
            return;
        }

		// The DAO update runs under this role's lock. Null add or remove sets count as empty, and
		// the sets are copied into lists because the DAO takes lists.
		Object idLock = sroleDaoIDLockCreator.getIDLock(sroleid);
        try {
            synchronized (idLock) {
                List<RoleModulePrivilege> addList = new ArrayList<RoleModulePrivilege>();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List<RoleModulePrivilege> removeList = new ArrayList<RoleModulePrivilege>();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                        .updateModulePrivileges(sroleid, addList, removeList);
            }
        } finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
        // After the lock is released, the role's module privileges are read back from the DAO and
        // stored in the cache. The cache therefore reflects the stored state, not just the
        // requested delta. If this fails, the whole cache is rebuilt.
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshModulePrivileges(sroleid,FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                    .getModulePrivileges(sroleid));
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same steps for home page privileges: negative IDs are ignored, the DAO update runs under the
     * lock, then the cache is refreshed from the DAO with a rebuild as fallback.
     */
    public void updateHomePagePrivileges(long roleID,
                                                 Set<RoleHomePagePrivilege> addSet, Set<RoleHomePagePrivilege> removeSet)
            throws Exception {
        if (roleID < 0) {
            return;
        }

		Object idLock = sroleDaoIDLockCreator.getIDLock(roleID);
        try {
            synchronized (idLock) {
                List<RoleHomePagePrivilege> addList = new ArrayList<RoleHomePagePrivilege>();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List<RoleHomePagePrivilege> removeList = new ArrayList<RoleHomePagePrivilege>();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                        .updateHomePagePrivileges(roleID, addList, removeList);
            }
        } finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshHomePagePrivileges(roleID,
                    FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                            .getHomePagePrivileges(roleID));
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same steps again; here the add and remove entries are strings passed unchanged to the DAO.
     */
    public void updateDepAndCRolePrivileges(long sroleid,
                                                    Set<String> addSet,
                                                    Set<String> removeSet)
            throws Exception {
        if (sroleid < 0) {
            return;
        }

		Object idLock = sroleDaoIDLockCreator.getIDLock(sroleid);
        try {
            synchronized (idLock) {
                List<String> addList = new ArrayList<String>();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List<String> removeList = new ArrayList<String>();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                        .updateDepAndCrolePrivilege(sroleid, addList, removeList);
            }
        } finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshDepAndCRolePrivileges(sroleid,
                    FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                            .getDepAndCrolePrivileges(sroleid));
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same steps for data connection privileges, using untyped sets whose elements go straight
     * into the DAO lists.
     */
    public void updateDataConnectionPrivileges(long sroleID,
                                               Set addSet, Set removeSet)
            throws Exception {
        if (sroleID < 0) {
            return;
        }

		Object idLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try {
            synchronized (idLock) {
                List addList = new ArrayList();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List removeList = new ArrayList();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                        .updateDataConnectionPrivileges(sroleID, addList, removeList);
            }
        } finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshDataConnectionPrivileges(sroleID,FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                    .getDataConnectionPrivileges(sroleID));
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    public void updatePlatePrivileges(long roleID, Set addSet,
                                              Set removeSet, String plateName) throws Exception {
        // Which role IDs are refused is decided by RoleCheckUtils.isNotNormalID rather than a sign
        // test.
        if (RoleCheckUtils.isNotNormalID(roleID)) {
            return;
        }

        Object idLock = sroleDaoIDLockCreator.getIDLock(roleID);

        try{
            synchronized (idLock){
                List addList = new ArrayList();
                if(addSet != null){
                    addList.addAll(addSet);
                }
                List removeList = new ArrayList();
                if(removeSet != null){
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updatePlatePrivileges(roleID,addList,removeList,plateName);
            }
        }finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }

        // Only the named plate's privileges are read back and refreshed in the cache.
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshPrivilegesWithPlateName(roleID,FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                    .getPrivilegesWithPlateName(roleID, plateName),plateName);
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same lock, update and refresh steps for entry privileges, with negative IDs ignored.
     */
    public void updateEntryPrivileges(long sroleID, Set<EntryTypeAndID> addSet,
                                              Set<EntryTypeAndID> removeSet) throws Exception {
        if (sroleID < 0) {
            return;
        }

        Object idLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try {
            synchronized (idLock) {
                List<EntryTypeAndID> addList = new ArrayList<EntryTypeAndID>();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List<EntryTypeAndID> removeList = new ArrayList<EntryTypeAndID>();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                        .updateEntryPrivileges(sroleID, addList, removeList);
            }
        } finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshEntryPrivileges(sroleID,
                    FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                            .getEntryPrivileges(sroleID));
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Same lock, update and refresh steps for template privileges, with negative IDs ignored.
     */
    public void updateTemplatePrivileges(long sroleID, Set<RoleTemplatePrivilege> addSet,
                                         Set<RoleTemplatePrivilege> removeSet) throws Exception {
        if (sroleID < 0) {
            return;
        }

        Object idLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try {
            synchronized (idLock) {
                List<RoleTemplatePrivilege> addList = new ArrayList<RoleTemplatePrivilege>();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List<RoleTemplatePrivilege> removeList = new ArrayList<RoleTemplatePrivilege>();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                        .updateTemplatePrivileges(sroleID, addList, removeList);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshTemplatePrivileges(sroleID,
                    FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                            .getTemplatePrivileges(sroleID));
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Removes the template privileges of all roles in the DAO only; the cached template privileges
     * are not refreshed here.
     */
    public void removeAllTemplatePrivileges() throws Exception {
        FSConfig.getProviderInstance().getControl().getCustomRoleDAO().removeAllTemplatePrivileges();
    }

    /**
     * Removes one role's template privileges in the DAO only, without a lock or a cache refresh.
     */
    public void removeTemplatePrivileges(long roleId) throws Exception{
        FSConfig.getProviderInstance().getControl().getCustomRoleDAO().removeTemplatePrivileges(roleId);
    }

    /**
     * Unlike the other privilege updates, there is no role ID check, so any ID, negative ones
     * included, reaches the DAO. The rest follows the same lock, update and refresh steps.
     */
    public void updateESPrivileges(long sroleID, Set<EntryTypeAndID> addSet, Set<EntryTypeAndID> removeSet) throws Exception {

        Object idLock = sroleDaoIDLockCreator.getIDLock(sroleID);
        try{
            synchronized (idLock){
                List<EntryTypeAndID> addList = new ArrayList<EntryTypeAndID>();
                if(addSet != null){
                    addList.addAll(addSet);
                }
                List<EntryTypeAndID> removeList = new ArrayList<EntryTypeAndID>();
                if(removeSet != null){
                    removeList.addAll(removeSet);
                }
                FSConfig.getProviderInstance().getControl().getCustomRoleDAO().updateESPrivileges(sroleID,addList,removeList);
            }
        }finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().refreshESPrivileges(sroleID,FSConfig.getProviderInstance().getControl().getCustomRoleDAO().getESPrivileges(sroleID));
        }catch (Exception e){
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().rebuildCache();
        }
    }

    /**
     * Collects the role's user IDs as Long values from the DAO relation objects, passing true for
     * contain. A null relation set gives an empty set.
     */
    public Set getUsersID(long sroleID) throws Exception {
        Set<Long> userIDs = new HashSet<Long>();
        Set<RelationObject> set = getUsers(sroleID, true);

        if (set != null) {
            Iterator<RelationObject> it = set.iterator();
            while (it.hasNext()) {
                RelationObject ro = it.next();
                User user = (User) ro.getValue(User.class);
                userIDs.add(new Long(user.getId()));
            }
        }

        return userIDs;
    }

    /**
     * Goes straight to the DAO; how contain filters the result is decided by the DAO's getUserSet.
     */
    public Set<RelationObject> getUsers(long sroleID, boolean contain) throws Exception {

        return FSConfig.getProviderInstance().getControl()
                .getCustomRoleDAO().getUserSet(sroleID, contain);

    }

    /**
     * Builds one JSON object per member, with keys userid and text, where text holds the username.
     * The order follows the set's iteration order.
     */
    public JSONArray getUsersInfo(long sroleID) throws Exception {

        JSONArray array = new JSONArray();
        Set<RelationObject> set = getUsers(sroleID, true);
        if (set != null) {
            Iterator<RelationObject> it = set.iterator();
            while (it.hasNext()) {
                RelationObject ro = it.next();
                User theUser = (User) ro.getValue(User.class);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userid", theUser.getId());
                jsonObject.put("text", theUser.getUsername());

                array.put(jsonObject);

            }

        }
        return array;
    }

    /**
     * A negative role ID or a null array does nothing. The IDs are wrapped as User objects in a
     * set and stored through the DAO, and then the user cache is told about the new membership.
     * There is no fallback here if the cache refresh throws, so the exception reaches the caller
     * after the DAO write.
     */
    public void addUsers(long sroleID, long[] userIDList) throws Exception {

        if (sroleID < 0 || userIDList == null) {
            return;
        }

        Set<User> set = new HashSet<User>();
        for (int i = 0; i < userIDList.length; i++) {
            set.add(new User(userIDList[i]));
        }
        FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                .addUsers(sroleID, set);//再存储到数据库中

        DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshAfterAddSRole(userIDList,sroleID);

    }

    /**
     * Mirror of addUsers for removal, with the same guards and the same absence of a cache
     * fallback.
     */
    public void removeUsers(long sroleID, long[] userIDList) throws Exception {

        if (sroleID < 0 || userIDList == null) {
            return;
        }

        Set<User> set = new HashSet<User>();
        for (int i = 0; i < userIDList.length; i++) {
            set.add(new User(userIDList[i]));
        }
        FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                .removeUsers(sroleID, set);//再存储到数据库中

        DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshAfterDelSRoleUser(userIDList,sroleID);

    }

    /**
     * Reads the stored membership from the DAO, independent of the user cache.
     */
    public boolean isUserInRole(long sroleID, long userID) {

        return FSConfig.getProviderInstance().getControl().getCustomRoleDAO()
                .isUserInRole(sroleID, userID);
    }

    /**
     * After this, getInstance builds a new instance with new lock objects. Code still holding the
     * old instance keeps using its own locks.
     */
    public void reset() {
        instance = null;
    }

    /**
     * IDs of zero or below and negative indexes are ignored, and so is an ID the lookup does not
     * find.
     */
    public void sortCustomRole(long roleId, int index) throws Exception {
        if (roleId <= 0 || index < 0) {
            return;
        }
        CustomRole sroleHasToSort = getInstance().getCustomRole(roleId);
        if (sroleHasToSort == null) {
            return;
        }

        // 重新排序
        sortCustomRoleOrder(sroleHasToSort, index);
    }

    private void sortCustomRoleOrder(CustomRole sroleHasToSort, int desiredIndex) throws Exception {
        synchronized (SORT_LOCK) {
            // The target slot counts back from the end of the sorted array: finalSortNum = length
            // - desiredIndex, with desiredIndex kept within 1..length. Example: five roles and
            // desiredIndex 2 give slot 3, which is the fourth position and sort index 4; index 0
            // gives the last slot, as index 1 does.
            CustomRole[] array = getInstance().getAllSortedSRole();

            //最终该角色排序号
            int finalSortNum = array.length - Math.max(1, Math.min(desiredIndex, array.length));

            for (int i = 0; i < array.length; i++) {
                // Once the role is found at i, the entries after it shift left one place to close
                // its gap. Then entries from finalSortNum onward shift right to open a gap there.
                // Example: with [A,B,C,D,E] and B moving to slot 3, the left shift gives
                // [A,C,D,E,E], the right shift leaves it unchanged, and placing B gives
                // [A,C,D,B,E].
                if (array[i].getId() == sroleHasToSort.getId()) {

                    //后面的所有角色往前移，前面空出个位置
                    for(int f = i; f < array.length -1; f++){
                        array[f] = array[f+1];
                    }
                    //再腾出位置给排序号靠前的角色
                    for(int f = array.length - 1; f > finalSortNum; f--){
                        array[f] = array[f - 1];
                    }
                    //角色塞到顺序ok的位置上
                    array[finalSortNum] = sroleHasToSort;

                    // Every role is renumbered 1..n in array order and written to the DAO. The
                    // cached copy is updated only for roles whose DAO update returned true.
                    for (int n = 0; n < array.length; n++) {
                        array[n].setSortindex(n + 1);
                        if (FSConfig.getProviderInstance().getControl().getCustomRoleDAO().update(array[n])) {
                            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().cacheUpdate(array[n]);
                        }
                    }
                }
            }

        }
    }

    /**
     * A failure reading the roles yields an empty array. Otherwise the roles are ordered by
     * RoleBean.RoleSORTComparator.
     */
    public CustomRole[] getAllSortedSRole() {

        List sroleList;
        try {
            sroleList = getInstance().getAllCustomRole();
        } catch (Exception e) {
            return new CustomRole[0];
        }

        CustomRole[] array = (CustomRole[]) sroleList
                .toArray(new CustomRole[sroleList.size()]);
        Arrays.sort(array, RoleBean.RoleSORTComparator.getInstance());

        return array;
    }

    /**
     * The cache indexes are reset before the DAO's. If the DAO call throws, false is returned with
     * the cache already reset.
     */
    public boolean resetSortIndex(){

        try{
            DecisionCacheManager.getCacheExecutor().getCustomRoleExecutor().resetSortIndex();
            FSConfig.getProviderInstance().getControl().getCustomRoleDAO().resetSortIndex();
            return true;
        }catch (Exception e){
            return false;
        }

    }


}
