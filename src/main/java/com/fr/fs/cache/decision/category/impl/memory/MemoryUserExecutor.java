/*
 * Exposes the user cache through one shared instance; every method forwards its arguments
 * unchanged to a UserCache static method and returns that method's result. The class keeps no
 * state of its own, so building, clearing and every lookup act on whatever UserCache holds. Any
 * exception UserCache throws reaches the caller, so callers of the methods declaring throws must
 * handle checked exceptions.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.Set;

/**
 * 内存中的用户缓存, 交给UserCache完成
 */
public class MemoryUserExecutor {

    private static final MemoryUserExecutor INSTANCE = new MemoryUserExecutor();

    public static MemoryUserExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE stays the only object and all calls go through getInstance.
     */
    private MemoryUserExecutor() {
    }

    /**
     * Forwards to initCache, while clearCache below forwards to removeAllCache.
     */
    public void buildCache() throws Exception {
        UserCache.initCache();
    }

    public void clearCache() {
        UserCache.removeAllCache();
    }

    /**
     * The two overloads load a single user into the cache, one by ID and one by user name.
     */
    public void cache(long userID) throws Exception {
        UserCache.cache(userID);
    }

    public void cache(String userName) throws Exception {
        UserCache.cache(userName);
    }

    public void removeCache(long userID) {
        UserCache.removeCache(userID);
    }

    public Set<Long> getUsersByJob(long jroleID) {
        return UserCache.getUsersByJob(jroleID);
    }

    public User getUserById(long userID) throws Exception {
        return UserCache.getUserById(userID);
    }

    public User getUserByName(String userName) throws Exception {
        return UserCache.getUserByName(userName);
    }

    /**
     * The arguments pass through in this order, with mobile before email, so callers must keep
     * that order; the boolean comes straight from UserCache.
     */
    public boolean refreshCacheInfo(long userID, String userName, String password, String realName, String mobile, String email) throws Exception {
        return UserCache.refreshCacheInfo(userID, userName, password, realName, mobile, email);
    }

    public void cacheJob(long userID, long departmentID, long postID) throws Exception {
        UserCache.cacheJob(userID, departmentID, postID);
    }

    public void refreshCacheJob(long userID) throws Exception {
        UserCache.refreshCacheJob(userID);
    }

    public void cacheSRole(long userID, CustomRole role) {
        UserCache.cacheSRole(userID, role);
    }

    public void removeCacheSRole(long userID, CustomRole role) throws Exception {
        UserCache.removeCacheSRole(userID, role);
    }

    /**
     * The role-membership refreshes take an array of user IDs and one custom role ID, for users
     * added to or removed from that role.
     */
    public void refreshAfterAddSRole(long[] userIDs, long customRoleID) {
        UserCache.refreshAfterAddSRole(userIDs, customRoleID);
    }

    public void refreshAfterDelSRoleUser(long[] userIDs, long customRoleID) throws Exception {
        UserCache.refreshAfterDelSRoleUser(userIDs, customRoleID);
    }

    public void refreshAfterDelSRole(long customRoleID) {
        UserCache.refreshAfterDelSRole(customRoleID);
    }

    public void refreshAfterDeleteCompanyRole(long companyRoleID) {
        UserCache.refreshAfterDeleteCompanyRole(companyRoleID);
    }

    public void refreshAfterUpdateJRole(CompanyRole companyRole) {
        UserCache.refreshAfterUpdateJRole(companyRole);
    }

    /**
     * The set of users without a role is maintained by explicit add, remove and check-and-add
     * calls, all of which are forwarded.
     */
    public void addNoRoleUser(long userID) {
        UserCache.addNoRoleUser(userID);
    }

    public void removeNoRoleUser(long userID) {
        UserCache.removeNoRoleUser(userID);
    }

    public void checkAndAddNoRoleUser(long userID) throws Exception {
        UserCache.checkAndAddNoRoleUser(userID);
    }

    public Set<User> getNoRoleUsers() throws Exception {
        return UserCache.getNoRoleUsers();
    }

    public Set<CustomRole> getSRoles(long userID) throws Exception {
        return UserCache.getSRoles(userID);
    }

    public Set<Long> getAllCompanyRoleIDs(long userID) {
        return UserCache.getAllCompanyRoleIDs(userID);
    }

    public Set<EntryTypeAndID> getAllEntryPrivileges(long userID) throws Exception {
        return UserCache.getAllEntryPrivileges(userID);
    }

    /**
     * Returns a raw Set, since UserCache's result is passed on without an element type.
     */
    public Set getAllTemplatePrivileges(long userID) throws Exception {
        return UserCache.getAllTemplatePrivileges(userID);
    }

    public Set<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long userID) throws Exception {
        return UserCache.getAllDepAndCRolePrivileges(userID);
    }

    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userID) throws Exception {
        return UserCache.getAllDataConnectionPrivileges(userID);
    }

    public Set<RoleModulePrivilege> getAllModulePrivileges(long userID) throws Exception {
        return UserCache.getAllModulePrivileges(userID);
    }

    public Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userID) throws Exception {
        return UserCache.getAllHomePagePrivileges(userID);
    }

    /**
     * These two checks declare no checked exception, unlike the set getters above.
     */
    public boolean containModulePrivilege(long userID, long moduleID) {
        return UserCache.containModulePrivilege(userID, moduleID);
    }

    public boolean containEntryPrivilege(long userID, int entryType, long entryID) {
        return UserCache.containEntryPrivilege(userID, entryType, entryID);
    }
}
