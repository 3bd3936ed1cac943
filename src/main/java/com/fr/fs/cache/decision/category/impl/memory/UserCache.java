/*
 * Keeps an in-process cache of users keyed by id, where each UserCacheInfo entry holds the User
 * (absent for the super manager), its custom role ids, its department/post jobs and the company
 * roles those jobs resolve to. Alongside it sit a username-to-id index, a set of ids that have no
 * role, and a per-user list of IDText history entries. Entries load lazily, either through
 * cache(long)/cache(String) or through UserCacheMap.get(long), which asks MemoryUserExecutor to
 * load a missing id; createUserCacheInfo reads roles and jobs from the user DAO. The getAll*
 * privilege methods and contain* checks walk a user's custom roles and then its company roles,
 * merging what CustomRoleControl, TableDataCustomRoleDAO and MemoryCompanyRoleExecutor report, and
 * the getAll* methods also prune role references those role caches no longer hold. Per-entry edits
 * lock the UserCacheInfo object, loads and removals take a per-id lock, and whole-cache rebuilds
 * lock the userMap monitor.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOException;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyOACache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.web.ShowType;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 此类用来缓存User
 */
public class UserCache {

    /**
     * Hands out the per-user-id lock objects used by cache(long), cache(String) and removeCache;
     * every getIDLock call here is paired with releaseIDLock in a finally block, so the release
     * also runs when loading throws.
     */
    private static final IDLockCreator USERIDLOCKCREATOR = new IDLockCreator();

    /**
     * Organisation-switch history, keyed by boxed user id with an ArrayList of IDText as the
     * value. It is a Hashtable, so single get/put/remove calls are synchronised, but edits to the
     * lists it holds are not. removeCache drops a user's entry; removeAllCache leaves it
     * untouched.
     */
    private static Map historyMap = new Hashtable();

    /**用Map模拟Cache*/
    private static UserCacheMap<Long, UserCacheInfo> userMap = new UserCacheMap<Long, UserCacheInfo>(128);

    /**Username to ID 的映射表*/
    private static ConcurrentHashMap<String, Long> usernameIndexMap = new ConcurrentHashMap<String, Long>(128);

    /**没有任何角色的用户ID集合*/
    private static final HashSet<Long> NO_ROLE_USERS = new HashSet<Long>();

    /**冲突的用户列表*/
    private static List duplicatedUsers;

    /**
     * A single monitor shared by all calls to refreshCacheInfo, so two profile updates never
     * interleave their DAO write with the username index swap, even for different users.
     */
    private static final Object REFRESH_LOCK = new Object();


    /**
     * Resolves a username to an id, loading the user on a miss; returns null when loading throws,
     * -1 when the name is still unknown after loading, otherwise the cached id.
     */
    private static Long getFromUserNameIndexMap(String userName) {
        Long id = usernameIndexMap.get(userName);
        if (id == null) {
            try {
                // After this call the index is read again, so it only helps if the executor's load
                // ends up putting the name into usernameIndexMap.
                MemoryUserExecutor.getInstance().cache(userName);
            } catch (Exception e) {
                return null;
            }
            id = usernameIndexMap.get(userName);
        }
        // Returning -1 rather than null keeps "unknown name" apart from "load failed";
        // getUserByName treats both, and any other negative value, as not found.
        return id == null ? -1 : id;
    }

    /**
     * Looks up the company role for jobID and returns the users the DAO lists for that role's
     * department and post; it never touches the user cache. A missing role or any exception gives
     * an empty set, and the exception is logged.
     */
    public static Set getUsersByJob(long jobID) {
        Set set = new HashSet();
        try {
            CompanyRole role = CompanyRoleControl.getInstance().getJRole(jobID);
            if (role != null)
                set = FSConfig.getProviderInstance().getControl().getUserDAO().getUserSet(
                        role.getDepartmentId(), role.getPostId()
                );
        } catch (Exception e) {
            FRContext.getLogger().error("companyRole get Failed : " + e.getMessage(), e);
        }
        return set;
    }

    /**用户添加组织历史信息，用于多级组织架构的切组织**/
    @SuppressWarnings("unchecked")
    public static void addToHistory(long userId, IDText t) {
        // Boxed so the key matches the Long keys that the other history methods build with new
        // Long(userId).
        Long key = userId;
        java.util.List list = (ArrayList) historyMap.get(key);
        if (list == null) {
            list = new ArrayList();
            historyMap.put(key, list);
        }
        // IDText equality compares only the id, so a second entry with the same id but different
        // text or ShowType is ignored and the first one is kept.
        if (!list.contains(t)) {
            list.add(t);
        }
    }

    /**
     * Number of IDText entries recorded for the user; 0 when there is no list yet.
     */
    @SuppressWarnings("unchecked")
    public static int getHistoryCount(long userId) {
        java.util.List list = (List) historyMap.get(new Long(userId));
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the n-th history entry in insertion order, or null when n is out of range or the
     * user has no history.
     */
    @SuppressWarnings("unchecked")
    public static IDText getHistory(long userId, int n) {
        java.util.List list = (List) historyMap.get(new Long(userId));
        // With no history the count is 0, so the upper bound is -1 and any n of 0 or more returns
        // null before list.get is reached; for example, a count of 3 allows n = 0, 1 or 2.
        if (n < 0 || n > getHistoryCount(userId) - 1) {
            return null;
        }
        return (IDText) list.get(n);
    }

    /**
     * Removes the entry whose id matches tt's id; text and ShowType of tt play no part because of
     * IDText.equals. A user with no list is a no-op.
     */
    @SuppressWarnings("unchecked")
    public static void removeHistory(long userId, IDText tt) {
        java.util.List list = (List) historyMap.get(new Long(userId));
        if (list != null) {
            list.remove(tt);
        }
    }

    /**
     * True only if the user has a history list containing an entry with the same id as t.
     */
    @SuppressWarnings("unchecked")
    public static boolean checkHistory(long userId, IDText t) {
        java.util.List list = (List) historyMap.get(new Long(userId));
        if (list == null) {
            return false;
        }
        return list.contains(t);
    }

    /**
     * Loads one user into userMap if absent. The existence check runs under the per-id lock, so
     * concurrent callers for the same id build the entry once. On success the username index and
     * the no-role set are kept in step with the new entry.
     */
    public static void cache(long userID) throws Exception {
        // Negative ids are ignored unless they equal the super manager id, which lets the super
        // manager through whatever its value is.
        if (userID < 0 && userID != UserControl.getInstance().getSuperManagerID()) {
            return;
        }

        // Taken before the try so the finally block's release matches this acquire; the lock is
        // per id, so loads of different users do not wait on each other.
        Object idLock = USERIDLOCKCREATOR.getIDLock(userID);
        try {
            synchronized (idLock) {
                // 检查用户是否已经被其他线程加载
                if (userMap.containsKey(userID)) {
                    // Another thread already loaded this id while we waited for the lock.
                    return;
                }
                // Returns an entry without a User for the super manager, null when the DAO finds
                // no user, and otherwise a fully populated entry.
                UserCacheInfo userCacheInfo = createUserCacheInfoById(userID);
                if (userCacheInfo != null) {
                    userMap.put(userID, userCacheInfo);
                    // 超级管理员的Info中User为null
                    if (userCacheInfo.getUser() != null) {
                        // The super manager's entry is therefore never reachable by name through
                        // this index.
                        usernameIndexMap.put(userCacheInfo.getUser().getUsername(), userID);
                    }
                    //此处添加一个如果无角色,则加到无角色的列表中
                    if (userCacheInfo.companyRoleSet.isEmpty() && userCacheInfo.customRoleSet.isEmpty()) {
                        // A user counts as role-less only when both the company role set and the
                        // custom role set are empty.
                        addNoRoleUser(userID);
                    }
                }
            }
        } finally {
            // CompanyOACache is cleared after every attempt, whether it loaded, found the entry
            // already present, or threw.
            USERIDLOCKCREATOR.releaseIDLock();
            CompanyOACache.clearCache();
        }
    }

    /**
     * this method cache the user that invoke this method,
     * this user must not in the cache list.
     *
     * @param userName
     * @throws Exception
     */
    public static void cache(String userName) throws Exception {
        // Passes for any non-empty name or for the root manager name; for the root name
        // createUserCacheInfoByName builds an entry without a User, so the method returns further
        // down without storing anything.
        if (StringUtils.isNotEmpty(userName)
                || ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName())) {

            // 检查用户名是否已经被其他线程加载
            if (usernameIndexMap.containsKey(userName)) {
                return;
            }
            // Unlike cache(long), the DAO read happens before any lock is taken, because the id
            // needed for the lock is only known once the User has been loaded.
            UserCacheInfo userCacheInfo = createUserCacheInfoByName(userName);
            if (userCacheInfo == null) {
                return;
            }
            User user = userCacheInfo.getUser();
            // The root manager's entry carries no User and so no id to lock or store under.
            if (user == null) {
                return;
            }
            long userID = user.getId();
            // Two threads loading the same name can both reach this point; each puts its own
            // freshly built entry, and the later put replaces the earlier one.
            Object idLock = USERIDLOCKCREATOR.getIDLock(userID);

            try {
                synchronized (idLock) {
                    // No containsKey check here, so an entry already cached under this id (for
                    // example one loaded by id) is replaced by the new one.
                    userMap.put(userID, userCacheInfo);
                    usernameIndexMap.put(user.getUsername(), userID);

                    //此处添加一个如果无角色,则加到无角色的列表中
                    if (userCacheInfo.companyRoleSet.isEmpty() && userCacheInfo.customRoleSet.isEmpty()) {
                        addNoRoleUser(userID);
                    }
                }
            } finally {
                USERIDLOCKCREATOR.releaseIDLock();
                CompanyOACache.clearCache();
            }
        }
    }

    /**
     * Cache into the memory.
     *
     * @param userID 用户ID
     * @param did    部门id
     * @param pid    岗位id
     * @throws Exception 抛出异常
     */
    public static void cacheJob(long userID, long did, long pid) throws Exception {
        // Adds one department/post job to an already cached user and folds in the company roles
        // that job resolves to. Negative user, department or post ids are rejected, so a negative
        // super manager id is rejected too.
        if (!isValidate(userID, did, pid)) {
            return;
        }

        UserCacheInfo userCacheInfo = userMap.get(userID);
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                // jobSet.add returns false for a job already held, which skips the role lookup and
                // the no-role update entirely.
                if (userCacheInfo.jobSet.add(new Job(did, pid))) {
                    List<CompanyRole> list = CompanyRoleControl.getInstance().getJRole(did, pid);
                    if (list != null) {
                        for (Iterator<CompanyRole> iterator = list.iterator(); iterator.hasNext(); ) {
                            CompanyRole companyRole = iterator.next();
                            userCacheInfo.companyRoleSet.add(companyRole);
                        }
                    }
                    // Any company role, whether newly added or already present, takes the user out
                    // of the no-role set.
                    if (!userCacheInfo.companyRoleSet.isEmpty()) {
                        removeNoRoleUser(userID);
                    }
                }
            }
        }
    }

    /**
     * 修改内存中USER中的个人信息，主要包括用户名，密码，真实姓名，移动电话，电子邮件
     *
     * @param userID   用户ID
     * @param userName 用户名
     * @param password 密码
     * @param realName 真实姓名
     * @param mobile   移动电话
     * @param email    电子邮件
     * @return 是否修改成功
     * @throws java.lang.Exception 抛出异常
     */
    public static boolean refreshCacheInfo(long userID, String userName, String password, String realName, String mobile, String email) throws Exception {
        // Writes the profile fields to the database and then mirrors them into the cached User,
        // re-keying the username index. Returns false for a negative id, an uncached or unloadable
        // user, a DAO update that returns false, or a DAOException; other exceptions propagate.
        if (userID < 0) {
            return false;
        }

        // Passing a primitive long selects UserCacheMap.get(long), which tries to load a missing
        // user before this null check.
        UserCacheInfo userCacheInfo = userMap.get(userID);
        if (userCacheInfo != null) {
            synchronized (REFRESH_LOCK) {
                try {
                    //更新数据库中的个人信息
                    if (!FSConfig.getProviderInstance().getControl().getUserDAO().update(userID, userName, password, realName, mobile, email)) {
                        // The database is updated first, so a failed write leaves the in-memory
                        // user and the name index unchanged.
                        return false;
                    }
                    //更新缓存内存中User, 用户名的索引随之更换
                    usernameIndexMap.remove(userCacheInfo.getUser().getUsername());
                    // The old name's index entry is removed before the new one is added, so a
                    // lookup by the previous username misses afterwards; renaming to the same name
                    // simply re-adds it.
                    usernameIndexMap.put(userName, userID);
                    userCacheInfo.getUser().setUsername(userName);
                    userCacheInfo.getUser().setPassword(password);
                    userCacheInfo.getUser().setRealname(realName);
                    userCacheInfo.getUser().setMobile(mobile);
                    userCacheInfo.getUser().setEmail(email);
                } catch (DAOException e) {
                    return false;
                }
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * 重新加载内存用户岗位列表.
     *
     * @param userID 用户ID
     * @throws Exception 抛出异常
     */
    public static void refreshCacheJob(long userID) throws Exception {
        // Rebuilds the cached jobs and company roles of one user from the DAO; custom roles and
        // the no-role set are left as they are.
        if (userID < 0) {
            return;
        }
        // Passing a Long object selects the inherited ConcurrentHashMap.get(Object), not
        // UserCacheMap.get(long), so an uncached user is not loaded and the method does nothing.
        UserCacheInfo userCacheInfo = userMap.get(new Long(userID));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                // Both sets are cleared under the entry's monitor before the reload, so readers
                // that also lock the entry never see a half-rebuilt job list.
                userCacheInfo.jobSet.clear();
                userCacheInfo.companyRoleSet.clear();

                // Each job relation yields its post and department ids; every company role
                // returned for that pair is added, the same per-job lookup createUserCacheInfo
                // performs.
                for (RelationObject relationObject : FSConfig.getProviderInstance().getControl().getUserDAO().getJobSet(userID)) {
                    long pid = (Long) relationObject.getValue(Post.class);
                    long did = (Long) relationObject.getValue(Department.class);
                    userCacheInfo.jobSet.add(new Job(did, pid));

                    List<CompanyRole> list = CompanyRoleControl.getInstance().getJRole(did, pid);
                    if (list != null) {
                        Iterator<CompanyRole> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            CompanyRole companyRole = iterator.next();
                            userCacheInfo.companyRoleSet.add(companyRole);
                        }
                    }
                }
            }
        }
    }

    /**
     * UserID 为用户的ID. 加载内存中用户的自定义角色列表
     *
     * @param userID 用户ID
     * @param role   自定义角色
     */
    public static void cacheSRole(long userID, CustomRole role) {
        // Adds a custom role to a user's cached role ids; a null role is ignored.
        if (role == null) {
            return;
        }

        UserCacheInfo userCacheInfo = userMap.get(new Long(userID));
        // The user leaves the no-role set even when no cache entry exists for them, because this
        // runs before the null check.
        removeNoRoleUser(userID);
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                userCacheInfo.customRoleSet.add(role.getId());
            }
        }
    }

    /**
     * 根据用户ID数组和自定义角色ID,把自定义角色加入内存中用户对应的自定义角色列表.
     *
     * @param userIds              用户ID数组
     * @param customRolePrivilegeId 自定义角色ID
     */
    public static void refreshAfterAddSRole(long[] userIds, long customRolePrivilegeId) {
        // Bulk form of cacheSRole for one role id: every listed user leaves the no-role set, and
        // those with an entry get the id added. userMap.get(long) may load an absent user first.
        for (long userId : userIds) {
            UserCacheInfo userCacheInfo = userMap.get(userId);

            removeNoRoleUser(userId);
            if (userCacheInfo != null) {
                synchronized (userCacheInfo) {
                    userCacheInfo.customRoleSet.add(customRolePrivilegeId);
                }
            }
        }
    }

    /**
     * 根据用户ID数组和自定义角色ID,删除内存中用户对应的自定义角色列表中对应的自定义角色.
     *
     * @param userIds              用户ID数组
     * @param customRolePrivilegeId 自定义角色ID
     * @throws java.lang.Exception 抛出异常
     */
    public static void refreshAfterDelSRoleUser(long[] userIds, long customRolePrivilegeId) throws Exception {
        // Removes one custom role id from each listed user, then re-checks whether that user now
        // has no role at all.
        for (long userId : userIds) {
            UserCacheInfo userCacheInfo = userMap.get(userId);

            if (userCacheInfo != null) {
                synchronized (userCacheInfo) {
                    userCacheInfo.customRoleSet.remove(customRolePrivilegeId);
                    // Called while holding the entry's monitor; checkAndAddNoRoleUser looks the
                    // entry up again through userMap.get(long) and takes the NO_ROLE_USERS
                    // monitor, so the locks are taken in the order entry then set.
                    checkAndAddNoRoleUser(userId);
                }
            }
        }
    }

    /**
     * 删除内存中单个用户对应的自定义角色
     *
     * @param userId     用户ID
     * @param customRole 自定义角色
     * @throws java.lang.Exception 抛出异常
     */
    public static void removeCacheSRole(long userId, CustomRole customRole) throws Exception {
        // A null role or the id -999L is ignored; any other id is removed from the user's custom
        // role ids, followed by a no-role re-check.
        if (customRole == null || customRole.getId() == -999L) {
            return;
        }

        UserCacheInfo userCacheInfo = userMap.get(userId);
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                userCacheInfo.customRoleSet.remove(customRole.getId());
                checkAndAddNoRoleUser(userId);
            }
        }
    }

    /**
     * 把用户id添加进没有角色的用户集合.
     *
     * @param userId 用户ID
     */
    public static void addNoRoleUser(long userId) {
        // Every read and write of NO_ROLE_USERS synchronises on the set itself, since HashSet is
        // not thread-safe.
        synchronized (NO_ROLE_USERS) {
            NO_ROLE_USERS.add(userId);
        }
    }

    /**
     * 从没有角色的用户集合中删除用户
     *
     * @param userId
     */

    public static void removeNoRoleUser(long userId) {
        // The contains check is redundant with remove but harmless; an absent id is a no-op.
        synchronized (NO_ROLE_USERS) {
            if (NO_ROLE_USERS.contains(userId)) {
                NO_ROLE_USERS.remove(userId);
            }
        }
    }

    /**
     * 检测用户角色关系，并添加无角色用户
     *
     * @param userId
     * @throws Exception
     */
    public static void checkAndAddNoRoleUser(long userId) throws Exception {
        // Only ever adds to the no-role set, never removes. Requires that userMap.get(long) yields
        // an entry, which can load the user; a null entry makes the role checks throw.
        UserCacheInfo userCacheInfo = userMap.get(userId);
        //此处添加一个如果无角色,则加到无角色的列表中
        if (userCacheInfo.companyRoleSet.isEmpty() && userCacheInfo.customRoleSet.isEmpty()) {
            addNoRoleUser(userId);
        }
    }

    /**
     * 获得系统中没有任何角色的用户
     *
     * @return 用户集合
     * @throws Exception 读取用户时异常
     */
    public static Set<User> getNoRoleUsers() throws Exception {
        // Returns a fresh set of User objects for ids in the no-role set, taken while holding that
        // set's monitor; entries without a User, such as the super manager's, are skipped.
        Set<User> userSet = new HashSet<User>();
        synchronized (NO_ROLE_USERS) {
            for (Long userID : NO_ROLE_USERS) {
                // userID is a Long, so this resolves to the inherited get(Object) and does not
                // load missing users; each id is expected to still have an entry.
                User user = userMap.get(userID).getUser();
                if (user != null) {
                    userSet.add(user);

                }
            }
        }
        return userSet;
    }

    /**
     * The super manager gets a synthetic entry with no User and the super custom role as its only
     * role, without any DAO access.
     */
    private static UserCacheInfo createUserCacheInfoById(long userId) throws Exception {
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            UserCacheInfo userCacheInfo = new UserCacheInfo();
            userCacheInfo.customRoleSet.add(CustomRoleControl.getInstance().getSuperCustomRoleID());
            return userCacheInfo;
        }

        // A missing user gives null from createUserCacheInfo, which the callers take as "nothing
        // to cache".
        User user = FSConfig.getProviderInstance().getControl().getUserDAO().findByID(userId);
        return createUserCacheInfo(user);
    }

    private static UserCacheInfo createUserCacheInfoByName(String userName) throws Exception {
        // Name-based twin of createUserCacheInfoById: the root manager name yields the same
        // synthetic entry without a User.
        if (ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            UserCacheInfo userCacheInfo = new UserCacheInfo();
            userCacheInfo.customRoleSet.add(CustomRoleControl.getInstance().getSuperCustomRoleID());
            return userCacheInfo;
        }

        User user = FSConfig.getProviderInstance().getControl().getUserDAO().findByUserName(userName);
        return createUserCacheInfo(user);
    }

    /**
     * Builds a full entry from the DAO: custom role ids from the user's role relations, then for
     * each job relation its Job and the company roles of that department/post pair. Returns null
     * for a null user.
     */
    private static UserCacheInfo createUserCacheInfo(User user) throws Exception {
        if (user == null) {
            return null;
        }
        UserCacheInfo userCacheInfo = new UserCacheInfo();
        userCacheInfo.setUser(user);
        // Each relation object carries the custom role id under the CustomRole key.
        for (RelationObject relationObject : FSConfig.getProviderInstance().getControl().getUserDAO().getSRoleSet(user.getId())) {
            userCacheInfo.customRoleSet.add((Long) relationObject.getValue(CustomRole.class));
        }
        // Example: relations (department 3, post 7) and (department 4, post 7) add two Jobs and
        // the union of getJRole(3,7) and getJRole(4,7).
        for (RelationObject relationObject : FSConfig.getProviderInstance().getControl().getUserDAO().getJobSet(user.getId())) {
            long pid = (Long) relationObject.getValue(Post.class);
            long did = (Long) relationObject.getValue(Department.class);
            userCacheInfo.jobSet.add(new Job(did, pid));

            List<CompanyRole> list = CompanyRoleControl.getInstance().getJRole(did, pid);
            if (list != null) {
                Iterator<CompanyRole> iterator = list.iterator();
                while (iterator.hasNext()) {
                    CompanyRole companyRole = iterator.next();
                    userCacheInfo.companyRoleSet.add(companyRole);
                }
            }
        }

        // Users that gained at least one company role also receive the first role defined for the
        // all-departments/all-posts pair; a user without any job-derived role does not get it.
        if (!userCacheInfo.companyRoleSet.isEmpty()) {
            List<CompanyRole> list = CompanyRoleControl.getInstance().getJRole(CompanyRoleControl.getInstance().getDepartmentAllID(),
                    CompanyRoleControl.getInstance().getPostAllID());
            if (!list.isEmpty()) {
                userCacheInfo.companyRoleSet.add(list.get(0));
            }
        }

        return userCacheInfo;
    }

    /**
     * Empties the user map, the username index and the no-role set; historyMap and duplicatedUsers
     * are left untouched.
     */
    public static void removeAllCache() {
        // Holding the userMap monitor makes this clear atomic with respect to initCache,
        // reInitCache and getAllCacheList, which synchronise on the same object.
        synchronized (userMap) {
            userMap.clear();
            usernameIndexMap.clear();
        }
        synchronized (NO_ROLE_USERS) {
            NO_ROLE_USERS.clear();
        }
    }

    /**
     * Evicts one user: history, name index entry, map entry and no-role membership, all under the
     * same per-id lock cache(long) uses, so an eviction and a load of the same id do not
     * interleave.
     */
    public static void removeCache(long userID) {
        // 数值合法性检查,防止没有必要的操作
        if (userID < 0 && userID != UserControl.getInstance().getSuperManagerID()) {
            return;
        }

        Object idLock = USERIDLOCKCREATOR.getIDLock(userID);
        try {
            synchronized (idLock) {
                // History is dropped together with the cache entry, so a reloaded user starts with
                // an empty history.
                historyMap.remove(Long.valueOf(userID));
                UserCacheInfo userCacheInfo = userMap.get(userID);
                if (userCacheInfo != null && userCacheInfo.getUser() != null) {
                    /*根据对应的ID拿出USER,并根据USER中的userName去清空usernameIndexMap*/
                    usernameIndexMap.remove(userCacheInfo.getUser().getUsername());
                }
                // A Long argument selects the inherited remove(Object); the entry goes even when
                // it has no User.
                userMap.remove(new Long(userID));

                // Done last so the no-role set never refers to an id whose entry is still being
                // removed by this call.
                removeNoRoleUser(userID);
            }
        } finally {
            USERIDLOCKCREATOR.releaseIDLock();
            CompanyOACache.clearCache();
        }
    }

    /**
     * Ensures the user is loaded, then returns the cached User. Load failures are only logged; the
     * result is null for an unknown id and for the super manager, whose entry has no User.
     */
    public static User getUserById(long userId) throws Exception {
        try {
            // Any exception from loading is logged and then the map is still consulted, so an
            // entry loaded earlier is returned even if this load attempt failed.
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        // The primitive long selects UserCacheMap.get(long), which may attempt a second load
        // through MemoryUserExecutor.
        UserCacheInfo userCacheInfo = userMap.get(userId);
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                return userCacheInfo.getUser();
            }
        }
        return null;
    }

    public static User getUserByName(String userName) throws Exception {
        // Null means loading failed and a negative id means the name is unknown; both return null
        // without touching userMap.
        Long id = getFromUserNameIndexMap(userName);
        if (id == null || id < 0) {
            return null;
        }
        UserCacheInfo userCacheInfo = userMap.get(id);
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                return userCacheInfo.getUser();
            }
        }
        return null;
    }

    /**
     * 获取用户的自定义角色集合
     *
     * @param userId
     * @return Set<CustomRole>
     */
    public static Set<CustomRole> getSRoles(long userId) throws Exception {
        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return null;
        }

        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        // A Long argument selects the inherited get(Object), so this only sees entries that
        // cache(userId) above managed to store.
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<CustomRole> customRoleSet = new HashSet<CustomRole>();
                // Role ids missing from MemoryCustomRoleExecutor are pruned from the cached set in
                // place, except the super custom role id, which is kept even if absent there.
                for (Iterator<Long> iterator = userCacheInfo.customRoleSet.iterator(); iterator.hasNext(); ) {

                    Long customRoleId = iterator.next();
                    // Whether this compares values or references depends on the declared return
                    // type of getSuperCustomRoleID; customRoleId itself is a Long.
                    if (customRoleId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                        // 如果在Cache中找不到,说明已被删除,从用户的角色列表中移除
                        if (!MemoryCustomRoleExecutor.getInstance().containCache(customRoleId)) {
                            iterator.remove();
                        }
                    }

                    //此处有可能为空
                    CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
                    // Roles that CustomRoleControl can no longer resolve are left out of the
                    // result but, unless pruned above, remain in the cached id set.
                    if (customRole != null) {
                        customRoleSet.add(customRole);
                    }
                }
                return customRoleSet;
            }
        }
        return null;
    }

    /**
     * Ensures the user is loaded, then returns the ids of its company roles while pruning roles
     * that MemoryCompanyRoleExecutor no longer caches from the entry. Invalid ids and unknown
     * users yield an empty set rather than null.
     */
    public static Set<Long> getAllCompanyRoleIDs(long userId) {
        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return new HashSet<Long>();
        }

        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<Long> companyRoleIds = new HashSet<Long>();
                for (Iterator<CompanyRole> iterator = userCacheInfo.companyRoleSet.iterator(); iterator.hasNext(); ) {
                    CompanyRole companyRole = iterator.next();
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(companyRole.getId())) {
                        iterator.remove();
                    }
                    // The id is collected for every role walked, including one just pruned on this
                    // pass.
                    companyRoleIds.add(companyRole.getId());
                }
                return companyRoleIds;
            }
        }
        return new HashSet<Long>();
    }

    /**
     * Same walk and pruning as getAllCompanyRoleIDs, but collects each role's toString() instead
     * of its id.
     */
    public static Set<String> getAllCompanyRoleNames(long userId) {
        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return new HashSet<String>();
        }

        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<String> companyRoleNames = new HashSet<String>();
                for (Iterator<CompanyRole> iterator = userCacheInfo.companyRoleSet.iterator(); iterator.hasNext(); ) {
                    CompanyRole companyRole = iterator.next();
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(companyRole.getId())) {
                        iterator.remove();
                    }
                    companyRoleNames.add(companyRole.toString());
                }
                return companyRoleNames;
            }
        }
        return new HashSet<String>();
    }

    /**
     * Common guard for the getAll*Privileges methods: false for a negative id other than the super
     * manager's, or when loading the user throws.
     */
    private static boolean examineId(long userId) {
        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return false;
        }

        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
            // Unlike most callers of cache(userId), a failed load here is fatal to the request and
            // the caller returns null.
            return false;
        }

        return true;
    }

    /**
     * 根据用户ID获取用户的入口权限集合,内存中用户的自定义角色列表和岗位角色列表都要遍历一次
     *
     * @param userId 用户ID
     * @return 入口权限的集合
     * @throws Exception 获取自定义角色入口权限或者岗位角色入口权限时抛出异常
     */
    public static Set<EntryTypeAndID> getAllEntryPrivileges(long userId) throws Exception {
        // Unioned entry privileges from custom roles first, then company roles; an entry found in
        // several roles is merged field by field through processRepeatEntryPrivilege. Null for
        // rejected or unknown users.
        if (!examineId(userId)) {
            return null;
        }

        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<EntryTypeAndID> rolePrivilegeSet = new HashSet<EntryTypeAndID>();
                List<EntryTypeAndID> allEntryTypeAndIDList = new ArrayList<EntryTypeAndID>();
                // Each custom role is handled by dealWithRoleEntryPrivileges, which may remove it
                // from the user's set through this iterator, so the iterator is passed in rather
                // than created there.
                for (Iterator<Long> customRoleIterator = userCacheInfo.customRoleSet.iterator();
                     customRoleIterator.hasNext(); ) {
                    Long customRoleId = customRoleIterator.next();
                    dealWithRoleEntryPrivileges(customRoleIterator, customRoleId, allEntryTypeAndIDList, rolePrivilegeSet);
                }
                /*再合并岗位角色的入口权限*/
                for (Iterator<CompanyRole> companyRoleIterator = userCacheInfo.companyRoleSet.iterator();
                     companyRoleIterator.hasNext(); ) {
                    CompanyRole jRole = companyRoleIterator.next();
                    // The stale role is pruned from the entry but its privileges are still read
                    // and merged on this pass.
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(jRole.getId())) {
                        companyRoleIterator.remove();
                    }
                    // The for-each needs a non-null collection from the executor.
                    for (EntryTypeAndID someEntryPrivilege : MemoryCompanyRoleExecutor.getInstance().getAllEntryPrivileges(jRole.getId())) {
                        if (rolePrivilegeSet.contains(someEntryPrivilege)) {
                            // An equal entry already in the set is updated in place and the new
                            // object is discarded, so the set keeps the first instance seen for
                            // each entry.
                            processRepeatEntryPrivilege(rolePrivilegeSet, someEntryPrivilege);
                        } else {
                            rolePrivilegeSet.add(someEntryPrivilege);
                        }
                    }
                }
                return rolePrivilegeSet;
            }
        } else {
            return null;
        }
    }

    /***
     处理同一个入口在多个角色中重复出现的情形,合并各项权限.

     规则如下:
     1.      如果任一方的权限值为1,则取1.
     2.      否则取较大的权限值.
     */
    private static void processRepeatEntryPrivilege(Set rolePrivilegeSet, EntryTypeAndID someEntryPrivilege) {
        // Walks the whole set because a Set offers no way to fetch the stored element equal to a
        // given one; every equal element has its authorized, edit and view values raised to the
        // merged value.
        for (Object existing : rolePrivilegeSet) {
            if (ComparatorUtils.equals(someEntryPrivilege, existing)) {
                EntryTypeAndID existingPrivilege = (EntryTypeAndID) existing;
                existingPrivilege.setAuthorized(maxEntryPrivilege(someEntryPrivilege.getAuthorized(), existingPrivilege.getAuthorized()));
                existingPrivilege.setEdit(maxEntryPrivilege(someEntryPrivilege.getEdit(), existingPrivilege.getEdit()));
                existingPrivilege.setView(maxEntryPrivilege(someEntryPrivilege.getView(), existingPrivilege.getView()));
            }
        }
    }

    /**
     * Merges two privilege values: 1 wins outright, otherwise the larger value. Examples: (1, 2)
     * gives 1, (3, 1) gives 1, (0, 2) gives 2, (-1, 0) gives 0.
     */
    private static long maxEntryPrivilege(long p1, long p2) {
        if (p1 == 1L) {
            return p1;
        }
        if (p2 == 1L) {
            return p2;
        }

        return Math.max(p1, p2);
    }

    /**
     * 根据角色Id处理入口权限
     *
     * @param customRoleIterator
     * @param customRoleId
     * @param allEntryTypeAndIDList
     * @param rolePrivilegeSet
     * @throws Exception
     */
    private static void dealWithRoleEntryPrivileges(Iterator<Long> customRoleIterator, Long customRoleId, List<EntryTypeAndID> allEntryTypeAndIDList, Set<EntryTypeAndID> rolePrivilegeSet) throws Exception {
        // Prunes custom roles that MemoryCustomRoleExecutor no longer caches, except the super
        // custom role id, before reading privileges for this role.
        if (customRoleId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
            // 如果在Cache中找不到,说明已被删除,从用户的角色列表中移除
            if (!MemoryCustomRoleExecutor.getInstance().containCache(customRoleId)) {
                customRoleIterator.remove();
            }
        }

        // Ids at or below SYNCROLEIDSTARTINGID are treated as table-data user groups: the role's
        // name is looked up and its entry privileges come from TableDataCustomRoleDAO, appended to
        // the list the caller passed in.
        if (customRoleId <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
            /*此角色为CustomRole的用户组*/
            CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
            String roleName = customRole.getRolename();
            Set<RoleEntryPrivilege> roleEntryPrivileges = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(roleName);
            for (RoleEntryPrivilege entryPrivilege : roleEntryPrivileges) {
                allEntryTypeAndIDList.add(EntryTypeAndID.getInstance(entryPrivilege.getType(), entryPrivilege.getEntryid(),
                        entryPrivilege.getView(), entryPrivilege.getAuthorized(), entryPrivilege.getEdit()));
            }
        } else {
            // Reassigning the parameter affects only this call; the caller keeps its own list,
            // which continues to collect entries appended by group roles and is re-merged on later
            // calls.
            allEntryTypeAndIDList = CustomRoleControl.getInstance().getAllEntryPrivileges4Obj(customRoleId);
        }

        // Merging is idempotent for repeats: an entry already in rolePrivilegeSet goes through
        // processRepeatEntryPrivilege instead of being added twice.
        if (allEntryTypeAndIDList != null) {
            for (Iterator<EntryTypeAndID> entryIterator = allEntryTypeAndIDList.iterator(); entryIterator.hasNext(); ) {
                EntryTypeAndID entryTypeAndID = entryIterator.next();
                if (rolePrivilegeSet.contains(entryTypeAndID)) {
                    processRepeatEntryPrivilege(rolePrivilegeSet, entryTypeAndID);
                } else {
                    rolePrivilegeSet.add(entryTypeAndID);
                }
            }
        }
    }


    /**
     * 根据用户ID获取用户的模板权限集合,内存中用户的自定义角色列表和岗位角色列表都要遍历一次
     *
     * @param userId 用户ID
     * @return 模板权限的集合
     * @throws Exception 获取自定义角色模板权限或者岗位角色模板权限时抛出异常
     */
    public static Set getAllTemplatePrivileges(long userId) throws Exception {
        // Unions template privileges from the user's custom roles and company roles into a raw
        // set; equal elements collapse by their own equals. Null for rejected or unknown users.
        if (!examineId(userId)) {
            return null;
        }

        UserCacheInfo userCacheInfo = userMap.get(userId);
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set templatePrivilegeSet = new HashSet();
                List allTemplatePrivilegesList = new ArrayList();
                // The same local list serves every custom role: group roles append to it and
                // ordinary roles replace it, and on each pass all its current items are added to
                // the set.
                for (Iterator<Long> customRoleIterator = userCacheInfo.customRoleSet.iterator();
                     customRoleIterator.hasNext(); ) {
                    Long customRoleId = customRoleIterator.next();
                    if (customRoleId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                        // 如果在Cache中找不到,说明已被删除,从用户的角色列表中移除
                        if (!MemoryCustomRoleExecutor.getInstance().containCache(customRoleId)) {
                            customRoleIterator.remove();
                        }
                    }

                    // Group-role branch; ids at or below SYNCROLEIDSTARTINGID are read through
                    // TableDataCustomRoleDAO by role name.
                    if (customRoleId <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                        /*此角色为CustomRole的用户组*/
                        CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
                        String roleName = customRole.getRolename();
                        allTemplatePrivilegesList.addAll(TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName));
                    } else {
                        // From here on the list is the one CustomRoleControl returned, so a
                        // following group role appends to that list.
                        allTemplatePrivilegesList = CustomRoleControl.getInstance().getAllTemplatePrivileges(customRoleId);
                    }
                    // A null list from CustomRoleControl simply contributes nothing for this role.
                    if (allTemplatePrivilegesList != null) {
                        for (int k = 0; k < allTemplatePrivilegesList.size(); k++) {
                            templatePrivilegeSet.add(allTemplatePrivilegesList.get(k));
                        }
                    }
                }
                /*再合并岗位角色的模板权限*/
                for (Iterator<CompanyRole> companyRoleIterator = userCacheInfo.companyRoleSet.iterator();
                     companyRoleIterator.hasNext(); ) {
                    CompanyRole jRole = companyRoleIterator.next();
                    // Stale company roles are pruned from the entry while their template
                    // privileges are still collected on this pass.
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(jRole.getId())) {
                        companyRoleIterator.remove();
                    }
                    List companyTemplatePrivilegesList = MemoryCompanyRoleExecutor.getInstance().getAllTemplatePrivileges(jRole.getId());
                    if (companyTemplatePrivilegesList != null) {
                        for (int n = 0; n < companyTemplatePrivilegesList.size(); n++) {
                            templatePrivilegeSet.add(companyTemplatePrivilegesList.get(n));
                        }
                    }
                }
                return templatePrivilegeSet;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据用户ID获取用户的部门和岗位权限集合,内存中用户的自定义角色列表和岗位角色列表都要遍历一次
     *
     * @param userId 用户ID
     * @return 部门和岗位权限的集合
     * @throws Exception 抛出异常
     */
    public static Set<RoleDepAndCRolePrivilege> getAllDepAndCRolePrivileges(long userId) throws Exception {
        // Unions department and company-role privileges from all of the user's roles; the list
        // handling mirrors getAllTemplatePrivileges. Null for rejected or unknown users.
        if (!examineId(userId)) {
            return null;
        }
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<RoleDepAndCRolePrivilege> rolePrivilegeSet = new HashSet<RoleDepAndCRolePrivilege>();
                List<RoleDepAndCRolePrivilege> allDepAndCrolePrivilegesList = new ArrayList<RoleDepAndCRolePrivilege>();
                for (Iterator<Long> customRoleIterator = userCacheInfo.customRoleSet.iterator();
                     customRoleIterator.hasNext(); ) {

                    Long customRoleId = customRoleIterator.next();
                    if (customRoleId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                        // 如果在Cache中找不到,说明已被删除,从用户的角色列表中移除
                        if (!MemoryCustomRoleExecutor.getInstance().containCache(customRoleId)) {
                            customRoleIterator.remove();
                        }
                    }
                    // longValue() makes the comparison with SYNCROLEIDSTARTINGID explicitly
                    // numeric.
                    if (customRoleId.longValue() <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                        /*此角色为CustomRole的用户组*/
                        CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
                        String roleName = customRole.getRolename();
                        allDepAndCrolePrivilegesList.addAll(TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(roleName));
                    } else {
                        // Replaces the running list for ordinary custom roles; a later group role
                        // appends to whatever list this returned.
                        allDepAndCrolePrivilegesList = CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(customRoleId.longValue());
                    }
                    if (allDepAndCrolePrivilegesList != null) {
                        for (RoleDepAndCRolePrivilege depAndCRolePrivilege : allDepAndCrolePrivilegesList) {
                            rolePrivilegeSet.add(depAndCRolePrivilege);
                        }
                    }
                }
                /*再合并岗位角色的部门和岗位权限*/
                for (Iterator<CompanyRole> companyRoleIterator = userCacheInfo.companyRoleSet.iterator();
                     companyRoleIterator.hasNext(); ) {
                    CompanyRole jRole = companyRoleIterator.next();
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(jRole.getId())) {
                        companyRoleIterator.remove();
                    }
                    Set<RoleDepAndCRolePrivilege> companyDepAndCRolePrivileges = MemoryCompanyRoleExecutor.getInstance().getAllDepAndCRolePrivileges(jRole.getId());
                    if (companyDepAndCRolePrivileges != null) {
                        for (RoleDepAndCRolePrivilege depAndCRolePrivilege : companyDepAndCRolePrivileges) {
                            rolePrivilegeSet.add(depAndCRolePrivilege);
                        }
                    }
                }
                return rolePrivilegeSet;
            }
        } else {
            return null;
        }
    }


    /**
     * 根据用户ID获取用户的数据连接权限集合,内存中用户的自定义角色列表和岗位角色列表都要遍历一次
     *
     * @param userId 用户ID
     * @return 数据权限的集合
     * @throws Exception 抛出异常
     */
    public static Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userId) throws Exception {
        // Unions data connection privileges from all roles directly into the set, without an
        // intermediate list. Null for rejected or unknown users.
        if (!examineId(userId)) {
            return null;
        }

        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<RoleDataConnectionPrivilege> rolePrivilegeSet = new HashSet<RoleDataConnectionPrivilege>();
                for (Iterator<Long> customRoleIterator = userCacheInfo.customRoleSet.iterator();
                     customRoleIterator.hasNext(); ) {

                    Long customRoleId = customRoleIterator.next();
                    if (customRoleId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                        // 如果在Cache中找不到,说明已被删除,从用户的角色列表中移除
                        if (!MemoryCustomRoleExecutor.getInstance().containCache(customRoleId)) {
                            customRoleIterator.remove();
                        }
                    }
                    // Group roles read their privileges by role name from TableDataCustomRoleDAO,
                    // others by id from CustomRoleControl; both results are passed straight to
                    // addAll, so neither may be null.
                    if (customRoleId.longValue() <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                        /*此角色为CustomRole的用户组*/
                        CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
                        String roleName = customRole.getRolename();
                        rolePrivilegeSet.addAll(TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName));
                    } else {
                        // Set.addAll drops privileges equal to ones already collected from earlier
                        // roles.
                        rolePrivilegeSet.addAll(CustomRoleControl.getInstance().getAllDataConnectionPrivileges(customRoleId));
                    }
                }
                /*再合并岗位角色的数据连接权限*/
                for (Iterator<CompanyRole> companyRoleIterator = userCacheInfo.companyRoleSet.iterator();
                     companyRoleIterator.hasNext(); ) {
                    CompanyRole jRole = companyRoleIterator.next();
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(jRole.getId())) {
                        companyRoleIterator.remove();
                    }
                    // Stale company roles are pruned above, yet their data connection privileges
                    // are still added here.
                    rolePrivilegeSet.addAll(MemoryCompanyRoleExecutor.getInstance().getAllDataConnectionPrivileges(jRole.getId()));
                }
                return rolePrivilegeSet;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据用户ID获取用户的模块权限集合,内存中用户的自定义角色列表和岗位角色列表都要遍历一次
     *
     * @param userId 用户ID
     * @return 模块权限的集合
     * @throws Exception 抛出异常
     */
    public static Set<RoleModulePrivilege> getAllModulePrivileges(long userId) throws Exception {
        // Unions module privileges from all roles; the list handling mirrors
        // getAllTemplatePrivileges, with an extra null check before appending group-role
        // privileges. Null for rejected or unknown users.
        if (!examineId(userId)) {
            return null;
        }

        UserCacheInfo userCacheInfo = userMap.get(userId);
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<RoleModulePrivilege> rolePrivilegeSet = new HashSet<RoleModulePrivilege>();
                List<RoleModulePrivilege> allModulePrivilegeList = new ArrayList<RoleModulePrivilege>();
                for (Iterator<Long> customRoleIterator = userCacheInfo.customRoleSet.iterator();
                     customRoleIterator.hasNext(); ) {

                    Long customRoleId = customRoleIterator.next();
                    if (customRoleId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                        // 如果在Cache中找不到,说明已被删除,从用户的角色列表中移除
                        if (!MemoryCustomRoleExecutor.getInstance().containCache(customRoleId)) {
                            customRoleIterator.remove();
                        }
                    }

                    if (customRoleId.longValue() <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                        /*此角色为CustomRole的用户组*/
                        CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
                        String roleName = customRole.getRolename();
                        // Guards against a null list left behind by an earlier CustomRoleControl
                        // result before appending.
                        if (allModulePrivilegeList != null) {
                            allModulePrivilegeList.addAll(TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName));
                        }
                    } else {
                        allModulePrivilegeList = CustomRoleControl.getInstance().getAllModulePrivileges(customRoleId);
                    }
                    if (allModulePrivilegeList != null) {
                        for (RoleModulePrivilege modulePrivilegeStatus : allModulePrivilegeList) {
                            rolePrivilegeSet.add(modulePrivilegeStatus);
                        }
                    }
                }
                /*再合并岗位角色的模块权限*/
                for (Iterator<CompanyRole> companyRoleIterator = userCacheInfo.companyRoleSet.iterator();
                     companyRoleIterator.hasNext(); ) {
                    CompanyRole jRole = companyRoleIterator.next();
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(jRole.getId())) {
                        companyRoleIterator.remove();
                    }
                    List<RoleModulePrivilege> companyModulePrivilegeList = MemoryCompanyRoleExecutor.getInstance().getAllModulePrivileges(jRole.getId());
                    if (companyModulePrivilegeList != null) {
                        for (RoleModulePrivilege modulePrivilegeStatus : companyModulePrivilegeList) {
                            rolePrivilegeSet.add(modulePrivilegeStatus);
                        }
                    }
                }
                return rolePrivilegeSet;
            }
        } else {
            return null;
        }
    }

    /**
     * 用户在其可能从属角色中针对对象模块是否有权限
     *
     * @param userId   用户ID
     * @param moduleId 模块ID
     * @return 有就返回true
     */
    public static boolean containModulePrivilege(long userId, long moduleId) {
        // The super manager is granted every module before any validation or cache access.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 || moduleId < 0) {
            return false;
        }

        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                for (Long customRoleID : userCacheInfo.customRoleSet) {
                    // Group roles check the module ids stored under the role name, other roles ask
                    // CustomRoleControl; the first match ends the search with true.
                    if (customRoleID <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                        /*此角色为CustomRole的用户组*/
                        CustomRole customRole = null;
                        try {
                            customRole = CustomRoleControl.getInstance().getCustomRole(customRoleID);
                            String roleName = customRole.getRolename();
                            Set<RoleModulePrivilege> allModulePrivileges = TableDataCustomRoleDAO.getInstance().getModulePrivileges(roleName);
                            if (allModulePrivileges != null) {
                                for (RoleModulePrivilege modulePrivilegeStatus : allModulePrivileges) {
                                    if (modulePrivilegeStatus.getModuleid() == moduleId) {
                                        return true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure reading one group role, such as an unresolvable role,
                            // skips that role instead of failing the whole check.
                            continue;
                        }
                    } else {
                        if (CustomRoleControl.getInstance().containModulePrivilege(customRoleID, moduleId)) {
                            return true;
                        }
                    }
                }
                // Company roles are consulted only after no custom role matched; unlike the
                // getAll* methods, no stale role is pruned here.
                for (CompanyRole jRole : userCacheInfo.companyRoleSet) {
                    if (MemoryCompanyRoleExecutor.getInstance().containModulePrivilege(jRole.getId(), moduleId)) {
                        return true;
                    }
                }
            }
        } else {
            // A user that cannot be found or loaded is an error here rather than a false result.
            throw new RuntimeException("No user exist!");
        }
        return false;
    }

    /**
     * 根据用户ID获取用户的首页权限集合,内存中用户的自定义角色列表和岗位角色列表都要遍历一次
     * @param userId 用户ID
     * @return 首页权限的集合
     * @throws Exception 获取自定义角色或者用户组的首页权限的过程中抛出异常.
     */
    public static Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userId) throws Exception {
        // Unions home page privileges from all roles, keeping only those whose home page
        // MemoryHomePageExecutor still caches. Null for rejected or unknown users.
        if (!examineId(userId)) {
            return null;
        }

        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                Set<RoleHomePagePrivilege> rolePrivilegeSet = new HashSet<RoleHomePagePrivilege>();
                List<RoleHomePagePrivilege> allHomePagePrivilegesList = new ArrayList<RoleHomePagePrivilege>();
                for (Iterator<Long> customRoleIterator = userCacheInfo.customRoleSet.iterator();
                     customRoleIterator.hasNext(); ) {

                    Long customRoleId = customRoleIterator.next();
                    if (customRoleId != CustomRoleControl.getInstance().getSuperCustomRoleID()) {
                        // 如果在Cache中找不到,说明已被删除,从用户的角色列表中移除
                        if (!MemoryCustomRoleExecutor.getInstance().containCache(customRoleId)) {
                            customRoleIterator.remove();
                        }
                    }

                    if (customRoleId <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                        /*此角色为CustomRole的用户组*/
                        CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
                        String roleName = customRole.getRolename();
                        allHomePagePrivilegesList.addAll(TableDataCustomRoleDAO.getInstance().getHomePagePrivileges(roleName));
                    } else {
                        allHomePagePrivilegesList = CustomRoleControl.getInstance().getAllHomePagePrivileges(customRoleId);
                    }
                    if (allHomePagePrivilegesList != null) {
                        for (RoleHomePagePrivilege homePagePrivilege : allHomePagePrivilegesList) {
                            // Privileges for home pages absent from the home page cache are
                            // dropped from the result, although the role still lists them.
                            if (MemoryHomePageExecutor.getInstance().containCache(homePagePrivilege.getHomePageId())) {
                                rolePrivilegeSet.add(homePagePrivilege);
                            }
                        }
                    }
                }
                /*再合并岗位角色的首页权限*/
                for (Iterator<CompanyRole> companyRoleIterator = userCacheInfo.companyRoleSet.iterator();
                     companyRoleIterator.hasNext(); ) {
                    CompanyRole jRole = companyRoleIterator.next();
                    if (!MemoryCompanyRoleExecutor.getInstance().containCache(jRole.getId())) {
                        companyRoleIterator.remove();
                    }
                    List<RoleHomePagePrivilege> companyHomePagePrivilegesList = MemoryCompanyRoleExecutor.getInstance().getAllHomePagePrivileges(jRole.getId());
                    if (companyHomePagePrivilegesList != null) {
                        for (RoleHomePagePrivilege homePagePrivilege : companyHomePagePrivilegesList) {
                            if (MemoryHomePageExecutor.getInstance().containCache(homePagePrivilege.getHomePageId())) {
                                rolePrivilegeSet.add(homePagePrivilege);
                            }
                        }
                    }
                }
                return rolePrivilegeSet;
            }
        } else {
            return null;
        }
    }

    /**
     * 用户在其可能从属角色中针对对象首页是否有权限
     *
     * @param userId     用户ID
     * @param homePageId 首页ID
     * @return 有就返回true
     */
    public static boolean containHomePagePrivilege(long userId, long homePageId) {
        // Same structure as containModulePrivilege, applied to home page ids; the super manager
        // always passes.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 || homePageId < 0) {
            return false;
        }
        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                for (Long customRoleID : userCacheInfo.customRoleSet) {
                    if (customRoleID <= TableDataSyncDB.SYNCROLEIDSTARTINGID) {
                        /*此角色为CustomRole的用户组*/
                        CustomRole customRole = null;
                        try {
                            customRole = CustomRoleControl.getInstance().getCustomRole(customRoleID);
                            String roleName = customRole.getRolename();
                            Set<RoleHomePagePrivilege> allHomePagePrivileges = TableDataCustomRoleDAO.getInstance().getHomePagePrivileges(roleName);
                            if (allHomePagePrivileges != null) {
                                for (RoleHomePagePrivilege thisHomePagePrivilege : allHomePagePrivileges) {
                                    // Group roles match on the stored home page id; any exception
                                    // for a role skips to the next one.
                                    if (thisHomePagePrivilege.getHomePageId() == homePageId) {
                                        return true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    } else {
                        if (CustomRoleControl.getInstance().containHomPagePrivilege(customRoleID, homePageId)) {
                            return true;
                        }
                    }
                }
                for (CompanyRole jRole : userCacheInfo.companyRoleSet) {
                    if (MemoryCompanyRoleExecutor.getInstance().containHomePagePrivilege(jRole.getId(), homePageId)) {
                        return true;
                    }
                }
            }
        } else {
            // A user that cannot be found or loaded is an error rather than a false result.
            throw new RuntimeException("No user exist!");
        }
        return false;
    }

    /**
     * 用户在其可能从属角色中是否有板块权限
     *
     * @param userId    用户ID
     * @param plateId   板块ID
     * @param plateName 板块名称
     * @return 是否有权限
     */
    public static boolean containPlatePrivilege(long userId, long plateId, String plateName) {
        // Checks plate access by asking CustomRoleControl for every custom role, with no
        // group-role branch, then MemoryCompanyRoleExecutor for each company role; the super
        // manager always passes.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 || plateId < 0) {
            return false;
        }

        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                // Returns on the first role that grants the plate; both the id and the name are
                // handed to the role checks.
                for (Long customRoleID : userCacheInfo.customRoleSet) {
                    if (CustomRoleControl.getInstance().containPlatePrivilege(customRoleID, plateId, plateName)) {
                        return true;
                    }
                }
                for (CompanyRole jRole : userCacheInfo.companyRoleSet) {
                    if (MemoryCompanyRoleExecutor.getInstance().containPlatePrivilege(jRole.getId(), plateId, plateName)) {
                        return true;
                    }
                }
            }
        } else {
            // A user that cannot be found or loaded is an error rather than a false result.
            throw new RuntimeException("No user exist!");
        }
        return false;
    }

    /**
     * 用户在其可能从属角色中针对对象入口是否有权限
     *
     * @param userId    用户ID
     * @param entryType 入口类型
     * @param entryId   入口ID
     * @return 有就true
     */
    public static boolean containEntryPrivilege(long userId, int entryType, long entryId) {
        // The super manager always passes; otherwise the search runs in containPrivilegeInCache
        // under the entry's monitor.
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        // 数值合法性检查,防止没有必要的操作
        if (userId < 0 || entryId < -1) {
            // An entryId of -1 passes this check; only values below -1 and negative user ids are
            // rejected.
            return false;
        }

        try {
            /*取得角色之前先确保在cache中*/
            cache(userId);
        } catch (Exception e) {
            FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
        }
        UserCacheInfo userCacheInfo = userMap.get(new Long(userId));
        if (userCacheInfo != null) {
            synchronized (userCacheInfo) {
                // Returning from inside the synchronized block releases the monitor only after the
                // role walk has finished.
                return containPrivilegeInCache(userCacheInfo, entryType, entryId);
            }
        } else {
            throw new RuntimeException("No user exist!");
        }
    }

    /**
     * Caller must hold the entry's monitor. Custom roles are asked first, then company roles; the
     * first grant returns true and no role is pruned.
     */
    private static boolean containPrivilegeInCache(UserCacheInfo userCacheInfo, int entryType, long entryId) {
        for (Long customRoleID : userCacheInfo.customRoleSet) {
            if (CustomRoleControl.getInstance().containEntryPrivilege(customRoleID, entryType, entryId)) {
                return true;
            }
        }

        for (CompanyRole jRole : userCacheInfo.companyRoleSet) {
            if (MemoryCompanyRoleExecutor.getInstance().containEntryPrivilege(jRole.getId(), entryType, entryId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 删除某部门后,在内存中移除用户属于这个部门的岗位,角色列表也要移除部门对应的角色
     *
     * @param departmentID 部门ID
     */
    public static void refreshAfterDelDepartment(long departmentID) {
        // Walks a snapshot of all cached entries, dropping jobs in the deleted department and
        // company roles tied to it, and marking users whose last job went as role-less when they
        // also have no custom role.
        List list = getAllCacheList();
        Set jobSet;
        Set companyRoleSet;
        for (int i = 0, n = list.size(); i < n; i++) {
            UserCacheInfo userCacheInfo = (UserCacheInfo) list.get(i);

            if (userCacheInfo != null) {
                synchronized (userCacheInfo) {
                    jobSet = userCacheInfo.jobSet;
                    // Example: jobs {(3,7), (4,7)} and department 3 deleted leave {(4,7)}, so the
                    // cascade does nothing; with only {(3,7)} the set empties, company roles are
                    // cleared and the no-role check runs.
                    for (Iterator it = jobSet.iterator(); it.hasNext(); ) {
                        if (((Job) it.next()).getDepartmentID() == departmentID) {
                            it.remove();
                            // Invoked after each removal, but it acts only when the job set has
                            // become empty.
                            doJobNoRoleCascade(jobSet, userCacheInfo);
                        }
                    }

                    // Also removes roles whose department matches even when the user still holds
                    // other jobs.
                    companyRoleSet = userCacheInfo.companyRoleSet;
                    for (Iterator it = companyRoleSet.iterator(); it.hasNext(); ) {
                        CompanyRole role = (CompanyRole) it.next();
                        if (role.getDepartmentId() == departmentID) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除某岗位后,在内存中移除用户属于这个岗位的岗位,角色列表也要移除岗位对应的角色
     *
     * @param postID 岗位ID
     */
    public static void refreshAfterDelPost(long postID) {
        // Post-based twin of refreshAfterDelDepartment: jobs and company roles whose post id
        // matches are removed, with the same empty-job cascade.
        List list = getAllCacheList();
        Set jobSet;
        Set companyRoleSet;
        for (int i = 0, n = list.size(); i < n; i++) {
            UserCacheInfo userCacheInfo = (UserCacheInfo) list.get(i);

            if (userCacheInfo != null) {
                synchronized (userCacheInfo) {
                    jobSet = userCacheInfo.jobSet;
                    for (Iterator it = jobSet.iterator(); it.hasNext(); ) {
                        if (((Job) it.next()).getPostID() == postID) {
                            it.remove();
                            // Acts only once the last job is gone; it then clears every company
                            // role of the user and may mark the user role-less.
                            doJobNoRoleCascade(jobSet, userCacheInfo);
                        }
                    }

                    // Roles are removed by their post id regardless of which jobs remain.
                    companyRoleSet = userCacheInfo.companyRoleSet;
                    for (Iterator it = companyRoleSet.iterator(); it.hasNext(); ) {
                        CompanyRole role = (CompanyRole) it.next();
                        if (role.getPostId() == postID) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取所有用户Cache的缓存
     *
     * @return List 包含所有缓存
     */
    private static List getAllCacheList() {
        // Copies the entries so callers can lock each UserCacheInfo in turn without holding the
        // userMap monitor for the whole sweep.
        List list;
        // The monitor keeps the copy from overlapping a removeAllCache, initCache or reInitCache
        // run, which synchronise on the same object.
        synchronized (userMap) {
            list = new ArrayList(userMap.size());
            for (Map.Entry entry : userMap.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * 删除某岗位角色后,从各用户缓存的角色列表中移除该角色
     *
     * @param companyRoleID 岗位角色ID
     */
    public static void refreshAfterDeleteCompanyRole(long companyRoleID) {
        if (companyRoleID < 0) {
            return;
        }

        // A probe built from the id alone; removal takes effect only if CompanyRole equality
        // treats it as equal to the cached role.
        CompanyRole role = new CompanyRole(companyRoleID);
        List list = getAllCacheList();
        for (int i = 0, n = list.size(); i < n; i++) {
            UserCacheInfo userCacheInfo = (UserCacheInfo) list.get(i);

            if (userCacheInfo != null) {
                synchronized (userCacheInfo) {
                    // No no-role re-check follows, so a user left without roles is not added to
                    // NO_ROLE_USERS here.
                    userCacheInfo.companyRoleSet.remove(role);
                }
            }
        }
    }

    /**
     * 更新岗位角色后,按用户的岗位是否匹配来加入或移除该角色
     *
     * @param companyRole 岗位角色
     */
    public static void refreshAfterUpdateJRole(CompanyRole companyRole) {
        // For every cached user, keeps the updated role when any of the user's jobs matches it
        // under isJRoleMatch and removes it otherwise.
        if (companyRole == null) {
            return;
        }

        List list = getAllCacheList();
        for (int i = 0, n = list.size(); i < n; i++) {
            UserCacheInfo userCacheInfo = (UserCacheInfo) list.get(i);

            if (userCacheInfo != null) {
                synchronized (userCacheInfo) {
                    // One matching job is enough, so the loop stops at the first match.
                    boolean jMatch = false;
                    for (Iterator it = userCacheInfo.jobSet.iterator(); it.hasNext(); ) {
                        if (isJRoleMatch(companyRole, (Job) it.next())) {
                            jMatch = true;
                            break;
                        }
                    }
                    // No no-role bookkeeping happens on either branch.
                    if (jMatch) {
                        userCacheInfo.companyRoleSet.add(companyRole);
                    } else {
                        userCacheInfo.companyRoleSet.remove(companyRole);
                    }
                }
            }
        }
    }

    /**
     * 删除自定义角色后,要清除各个用户对应的角色,并更新
     *
     * @param customRoleId 角色ID
     */
    public static void refreshAfterDelSRole(long customRoleId) {
        // Drops one custom role id from every cached user and re-checks each user's no-role
        // status.
        List list = getAllCacheList();
        for (int i = 0, n = list.size(); i < n; i++) {
            UserCacheInfo userCacheInfo = (UserCacheInfo) list.get(i);

            if (userCacheInfo != null) {
                synchronized (userCacheInfo) {
                    // The id is boxed so the set's remove compares against its Long elements.
                    userCacheInfo.customRoleSet.remove(new Long(customRoleId));
                    // Exceptions from the no-role check are swallowed so one entry, such as one
                    // without a User, does not stop the sweep over the rest.
                    try {
                        checkAndAddNoRoleUser(userCacheInfo.getUser().getId());
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Returns the list last stored by setDuplicatedUsers, as the same reference, or null if none
     * was set.
     */
    public static List getDuplicatedUsers() {
        return duplicatedUsers;
    }

    /**
     * Stores the caller's list as is, with no copy and no locking.
     */
    public static void setDuplicatedUsers(List duplicatedUsers) {
        UserCache.duplicatedUsers = duplicatedUsers;
    }

    /**
     * All three ids must be non-negative; there is no super manager exception as in cache(long).
     */
    private static boolean isValidate(long userID, long did, long pid) {
        return userID >= 0 && did >= 0 && pid >= 0;
    }

    /**
     * A zero department or post in the role acts as a wildcard for that side. Examples: role (0,7)
     * matches job (3,7), role (3,0) matches job (3,9), role (0,0) matches any job, and role (3,7)
     * matches only job (3,7).
     */
    private static boolean isJRoleMatch(CompanyRole jRole, Job job) {
        return (jRole.getDepartmentId() == 0 && job.getPostID() == jRole.getPostId()) ||
                (jRole.getPostId() == 0 && job.getDepartmentID() == jRole.getDepartmentId()) ||
                (job.getDepartmentID() == jRole.getDepartmentId() && job.getPostID() == jRole.getPostId())
                || (jRole.getPostId() == 0 && jRole.getDepartmentId() == 0);
    }

    /**
     * Runs after a job removal: once the user has no jobs left, all company roles go and the
     * no-role check runs; with jobs remaining it does nothing.
     */
    private static void doJobNoRoleCascade(Set<Job> jobs, UserCacheInfo info) {
        //此处添加一个如果无岗位,则加到无角色的列表中
        if (jobs.isEmpty()) {
            // Roles are cleared because with no jobs none can still be derived from one.
            info.companyRoleSet.clear();
            try {
                checkAndAddNoRoleUser(info.getUser().getId());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }

    }

    /**
     * Loads every user the DAO lists, but only into an empty map, so repeated calls after a
     * successful load do nothing.
     */
    public static void initCache() throws Exception {
        synchronized (userMap) {
            // 数据只有为空的时候才进行加载,防止多次重复加载
            if (userMap.isEmpty()) {
                try {
                    // Each user goes through cache(long), so the name index and the no-role set
                    // are filled as users load; the whole load runs under the userMap monitor.
                    List<User> allUser = FSConfig.getProviderInstance().getControl().getUserDAO().findAll();
                    if (allUser != null) {
                        for (Iterator<User> iterator = allUser.iterator(); iterator.hasNext(); ) {
                            User user = iterator.next();
                            cache(user.getId());
                        }
                    }
                } catch (Exception e) {
                    // 出现异常的情况下,把已经进行的部分加载清除出去,防止不完全的情况,下次再初始化
                    userMap.clear();
                    // userMap is cleared before rethrowing so the next call sees an empty map and
                    // retries the full load; the name index and the no-role set are not cleared
                    // here.
                    throw e;
                }
            }
        }
    }

    /**
     * Clears and reloads inside one userMap monitor; Java monitors are reentrant, so the nested
     * synchronized blocks in removeAllCache and initCache do not block this thread.
     */
    public static void reInitCache() throws Exception {
        synchronized (userMap) {
            removeAllCache();
            initCache();
        }
    }

    /**
     * ConcurrentHashMap that adds a lazy-loading get(long). Only calls passing a primitive long
     * pick this overload; a Long or other Object argument goes to the inherited get(Object), which
     * never loads.
     */
    private static class UserCacheMap<K, V> extends ConcurrentHashMap<K, V> {
        public UserCacheMap(int size) {
            super(size);
        }

        /**
         * Boxes the key for the lookup; on a miss it asks MemoryUserExecutor to load the id and
         * reads the map again, returning null if loading throws or the id is still absent.
         */
        public V get(long key) {
            V v = super.get(key);
            if (v == null) {
                try {
                    // Expected to fill this map, usually through UserCache.cache(long); whatever
                    // the executor does, only what lands in the map is returned.
                    MemoryUserExecutor.getInstance().cache(key);
                } catch (Exception e) {
                    return null;
                }
                v = super.get(key);
            }
            return v;
        }
    }

    /**用户历史组织架构信息*/
    static public class IDText implements Serializable {
        /**
         * Identity of the history entry; equals and hashCode use only this field.
         */
        private String id;
        private String text;
        private ShowType showType;

        /**
         * Fills in empty text and ShowType.NONE; since equality looks only at the id, such an
         * instance matches any stored entry with the same id in removeHistory or checkHistory.
         */
        public IDText(String id) {
            this(id, "", ShowType.NONE);
        }

        public IDText(String id, String text, ShowType showType) {
            super();
            this.id = id;
            this.text = text;
            this.showType = showType;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public ShowType getShowType() {
            return showType;
        }

        /**
         * Compares ids with ComparatorUtils.equals, ignoring text and showType, so two entries
         * with id "a" and different texts are equal.
         */
        public boolean equals(Object obj) {
            return obj instanceof IDText && ComparatorUtils.equals(((IDText) obj).id, id);
        }

        /**
         * Consistent with equals because both depend only on id; a null id makes this call throw.
         */
        public int hashCode() {
            return id.hashCode();
        }
    }
}
