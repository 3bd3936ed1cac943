/*
 * Serves as the single access point for user accounts: lookups, creation and deletion, profile and
 * password changes, job (department plus post) and custom role assignment, privilege queries,
 * favorites and home page resolution. A built-in super manager is identified by a fixed negative
 * id and by the root manager name. Its data lives in the PrivilegeManager provider rather than the
 * user DAO, so many methods branch on that id or name before doing anything else. Writes go to the
 * DAO obtained from FSConfig and are then mirrored into the user executor of DecisionCacheManager,
 * and many reads come from that cache alone. When a cache update after a successful write throws,
 * the method evicts that user's cache entry and still reports the write's result.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.base.PlatformFunctionProcessor;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.HomePage;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleHomePagePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.platform.entry.Entry;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.web.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 系统用户Control
 */
public class UserControl {

    //超级管理员的id
    private final static long SUPERMANAGERID = -999;


    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no per-instance
     * state, since everything is read from FSConfig, PrivilegeManager and the cache.
     */
    private static UserControl instance;

    public static UserControl getInstance() {
        if (instance == null) {
            instance = new UserControl();
        }
        return instance;
    }

    /**
     * 判断管理员密码是否匹配
     *
     * @param rootManagerPassword 管理员密码
     * @return 是否匹配
     */
    public static boolean isRootManagerPasswordMatch(String rootManagerPassword) {
        // A configured custom validator takes precedence; it receives the stored root password
        // first and the candidate second.
        PasswordValidator pv = PrivilegeManager.getProviderInstance().getCustomPasswordValidatorProcessor();
        String rootPassword = PrivilegeManager.getProviderInstance().getRootManagerPassword();
        if (pv != null) {
            return pv.validatePassword(rootPassword, rootManagerPassword);
        }
        // Without a validator the candidate is compared with the stored root password exactly as
        // stored, with no encoding applied to either side.
        return com.fr.general.ComparatorUtils.equals(rootManagerPassword, rootPassword);
    }

    /**
     * 根据jrole获取拥有该角色的用户
     */
    public Set<Long> getUsersByJRoleID(long jroleID) {
        // Answered from the cache only; the job id is forwarded unchanged.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getUsersByJob(jroleID);
    }

    /**
     * 返回超级管理员的id
     *
     * @return 超级管理员的id
     */
    public long getSuperManagerID() {
        // The super manager is not a DAO row. Its id is the constant -999, which is why other
        // methods test for -999 before rejecting negative ids in general.
        return SUPERMANAGERID;
    }

    /**
     * 根据用户名，密码获取系统用户
     *
     * @param username 用户名
     * @param password 密码
     * @return 用户
     * @throws Exception 数据库异常
     */
    public User getUser(String username, String password) throws Exception {
        // The root manager name is checked before the DAO, so the built-in account never reaches
        // the user table. A wrong or null password returns null here rather than falling through
        // to the DAO.
        if (username != null && com.fr.general.ComparatorUtils.equals(username, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return (password != null && isRootManagerPasswordMatch(password))
                    ? getSysManagerUser() : null;
        } else if (StringUtils.isEmpty(username)) {
            // Null or empty names return null without any lookup.
            return null;
        }
        // The password reaches findByUserNameAndPassWord exactly as passed in; this method applies
        // no encoding before the lookup.
        return FSConfig.getProviderInstance().getControl().getUserDAO().findByUserNameAndPassWord(username, password);
    }

    /**
     * Follows the same name rules as getUser(String, String) but performs no password check and is
     * served from the cache rather than the DAO. The root name yields a freshly built super
     * manager user.
     */
    public User getByUserName(String username) throws Exception {

        if (username != null && com.fr.general.ComparatorUtils.equals(username, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return getSysManagerUser();
        } else if (StringUtils.isEmpty(username)) {
            return null;
        }
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getUserByName(username);
    }

    /**
     * 根据系统用户ID号获取系统用户
     *
     * @param id 系统用户ID号
     * @return 系统用户
     * @throws Exception 数据库异常
     */
    public User getUser(long id) throws Exception {
        // -999 maps to the built-in account; every other negative id returns null without touching
        // the cache.
        if (id == getSuperManagerID()) {
            return getSysManagerUser();
        } else if (id < 0) {
            return null;
        }
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getUserById(id);
    }

    /**
     * 先从缓存中查找用户
     *
     * @param username userName
     * @return user
     * @throws Exception 数据库异常
     */
    public User getUserByNameCacheFirst(String username) throws Exception {
        // Checks emptiness before the root-name comparison, the reverse of getByUserName's order;
        // for non-empty names both methods end in the same cache lookup.
        if (StringUtils.isEmpty(username)) {
            return null;
        }
        if (com.fr.general.ComparatorUtils.equals(username, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return getSysManagerUser();
        }
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getUserByName(username);
    }

    /**
     * 根据手机号获取系统用户
     *
     * @param mobile 手机号
     * @return 系统用户
     * @throws Exception 数据库异常
     */
    public User getUserByMobile(String mobile) throws Exception {
        if (StringUtils.isEmpty(mobile)) {
            return null;
        }
        // Mobile lookups go straight to the DAO, not the cache, and never resolve to the super
        // manager.
        return FSConfig.getProviderInstance().getControl().getUserDAO().findByMobile(mobile);
    }

    /**
     * 根据系统用户名获取id号
     *
     * @param username 系统用户名
     * @return 系统用户ID号
     * @throws Exception 数据库异常
     */
    public Long getUser(String username) throws Exception {
        // Three outcomes are possible: null for an empty name, -999 for the root manager name, and
        // otherwise the cached user's id, or -1 when no user has that name. Callers therefore have
        // to treat both null and -1 as not found.
        if (StringUtils.isEmpty( username )) {
            return null;
        } else if (com.fr.general.ComparatorUtils.equals( username, PrivilegeManager.getProviderInstance().getRootManagerName() )) {
            return getSuperManagerID();
        } else {
            User user = DecisionCacheManager.getCacheExecutor().getUserExecutor().getUserByName( username );
            return user == null ? -1 : user.getId();
        }
    }

    public <T> T getOpenDAO(Class<? extends T> daoClass) {
        // Delegates to the configured control's getOpenDAO with the requested class and returns
        // whatever that yields.
        return FSConfig.getProviderInstance().getControl().getOpenDAO(daoClass);
    }

    /**
     * 缓存用户相关信息
     *
     * @param id 用户ID
     * @throws Exception 数据库异常
     */
    public void login(long id) throws Exception {
        // Loads the user's data into the cache; logout(id) removes it again.
        DecisionCacheManager.getCacheExecutor().getUserExecutor().cache(id);
    }

    /**
     * 删除用户相关的信息的缓存
     */
    public void logout(long id) {
        // Only drops cached data; the user row and any online-user record are left as they are.
        DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(id);
    }

    /**
     * 增加用户
     *
     * @param user 系统用户
     * @return 是否增加成功
     * @throws Exception 数据库异常
     */
    public boolean addUser(User user) throws Exception {
        // Uses the encoding path, so the password goes through encodePassword(password, username)
        // before saving.
        return addUser(user, true);
    }

    /**
     * 添加用户
     *
     * @param user                 用户
     * @param useEncodePasswordDAO 是否使用加密的password
     * @return 是否增加成功
     * @throws Exception
     */
    public boolean addUser(User user, boolean useEncodePasswordDAO) throws Exception {
        // A null user, or one whose name equals the root manager name, is rejected with false, so
        // this method cannot create a table row under the built-in account's name.
        if (user != null && !com.fr.general.ComparatorUtils.equals(getInstance().getSysManagerUser().getUsername(), user.getUsername())) {
            if (useEncodePasswordDAO) {
                // The username takes part in the encoding unless the validator ignores it. A null
                // password is replaced by a default before encoding; see encodePassword(String,
                // String).
                user.setPassword(encodePassword(user.getPassword(), user.getUsername()));
            } else {
                // On this path the password counts as already prepared and is stored unchanged,
                // except when the EMPTY_PASSWORD_VALIDATOR is configured.
                if (FSConfig.getProviderInstance().getControl().getPv() == PasswordValidator.EMPTY_PASSWORD_VALIDATOR){
                    //密码校验器为EMPTY_PASSWORD_VALIDATOR时进行sha256加密
                    user.setPassword(CodeUtils.sha256Encode(user.getPassword()));
                }
            }
            // The FSContext flag is set before the save, and it stays set even if the save then
            // fails.
            FSContext.setUsingFS();
            // Setting the id to -1 makes the DAO treat the object as new. After save the id field
            // holds the assigned id, and a value that is still negative is read as failure.
            user.setId(-1);
            FSConfig.getProviderInstance().getControl().getUserDAO().save(user);
            long userID = user.getId();
            if (userID >= 0) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().cache(userID);
                // A freshly added user has no jobs or roles yet, so it joins the cache's no-role
                // set. findAllAuthUser shows members of that set to every non-super user.
                DecisionCacheManager.getCacheExecutor().getUserExecutor().addNoRoleUser(userID);
            }
            return user.getId() >= 0;
        } else {
            return false;
        }
    }

    /**
     * 删除用户
     *
     * @param userID 系统用户ID号
     * @return 是否删除成功
     * @throws Exception 数据库异常
     */
    public boolean deleteUser(long userID) throws Exception {
        // Negative ids, including the super manager's -999, cannot be deleted and return false.
        if (userID >= 0) {
            // The username is read before the row is deleted, because the online-user record is
            // looked up by name and the row is gone afterwards.
            User user = FSConfig.getProviderInstance().getControl().getUserDAO().findByID(userID);
            String username = user.getUsername();
            boolean bool = FSConfig.getProviderInstance().getControl().getUserDAO().deleteByID(userID);
            if (bool) {
                //在在线用户表中删除
                LoginUser luser = LoginUserControl.getLoginUser(username);
                LoginUserControl.deleteLoginUser(luser);
                try {
                    DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(userID);
                } catch (Exception exp) {
                    //移除用户缓存,如果用户缓存移除错误,那清空所有的用户缓存信息
                    DecisionCacheManager.getCacheExecutor().getUserExecutor().clearCache();
                }
            }
            return bool;
        } else {
            return false;
        }
    }

    /**
     * 更新系统用户的信息
     *
     * @param user 系统用户
     * @return boolean
     * @throws Exception 数据库异常
     */
    public boolean updateUserAuthInfo(User user) throws Exception {
        // Reads the fields up front. Only username, password, realname, mobile and mail are
        // applied, so birthday, gender and workphone on the argument are ignored by this method.
        long userID = user.getId();
        String username = user.getUsername();
        String password = user.getPassword();
        String realname = user.getRealname();
        String mail = user.getEmail();
        String mobile = user.getMobile();

        //不是有效用户
        if (isInvalidUser(userID, username, realname)) {
            return false;
        }

        // The stored row serves two purposes: detecting a rename and supplying the old password
        // when none is given.
        User oldUser = FSConfig.getProviderInstance().getControl().getUserDAO().findByID(userID);
        boolean usernameChanged = !com.fr.general.ComparatorUtils.equals(username, oldUser.getUsername());

        // On a rename the online-user record is moved to the new name before the cache refresh, so
        // LoginUserControl finds it under the new name.
        if (usernameChanged) {
            updateLoginUserInfo(oldUser.getUsername(), username);
        }

        // A null password means unchanged, and the stored value is reused as it stands. A supplied
        // password is encoded together with the new username.
        if (password == null) {
            password = oldUser.getPassword();
        } else {
            password = encodePassword(password, username);
        }

        // The result is whatever refreshCacheInfo returns; this method itself makes no DAO update
        // call.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshCacheInfo(userID, username, password, realname, mobile, mail);
    }

    /**
     * Does nothing when the old name has no online-user record; otherwise that record is renamed
     * and saved.
     */
    private void updateLoginUserInfo(String oldUsername, String newUsername) throws Exception {
        //在在线用户表中更新
        if (LoginUserControl.hasLoginUser(oldUsername)) {
            LoginUser luser = LoginUserControl.getLoginUser(oldUsername);
            luser.setUsername(newUsername);
            LoginUserControl.saveOrUpdateLoginUser(luser);
        }
    }

    /**
     * 更新有关个人信息
     *
     * @param user 系统用户
     * @return boolean
     * @throws Exception 数据库异常
     */
    public boolean updateUserPersonalInfo(User user) throws Exception {
        // The super manager's profile belongs to the PrivilegeManager provider, so it is set there
        // and written back as a resource; the user DAO is not involved.
        if (user.getId() == UserControl.getInstance().getSuperManagerID()) {
            PrivilegeManager.getProviderInstance().setUserInfo(user.getRealname(), user.getBirthday(), user.isMale(), user.getMobile(), user.getWorkphone(), user.getEmail());
            //写入文件
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getProviderInstance());
            return true;
        } else if (user.getId() < 0) {
            return false;
        } else {
            // For table users only gender, birthday, mobile and email are passed on; realname and
            // workphone on the argument are not written by this branch.
            return FSConfig.getProviderInstance().getControl().getUserDAO()
                    .update( user.getId(), user.isMale(), user.getBirthday(), user.getMobile(), user.getEmail() );
        }
    }

    /**
     * 更新用户的密码
     *
     * @param userID      系统用户ID号
     * @param oldPassword 旧密码 不加密
     * @param password    密码 不加密
     * @return 是否更新成功
     * @throws Exception 数据库异常
     */
    public boolean updatePassword(long userID, String oldPassword, String password) throws Exception {
        // For the super manager the old password is compared as stored, with no encoding, and the
        // new one is stored exactly as given.
        if (userID == UserControl.getInstance().getSuperManagerID()) {
            if (!com.fr.general.ComparatorUtils.equals(oldPassword, PrivilegeManager.getProviderInstance().getRootManagerPassword())) {
                return false;
            }
            PrivilegeManager.getProviderInstance().setRootManagerPassword(password);
            //写入文件
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getProviderInstance());
            return true;
        } else if (userID < 0) {
            return false;
        } else {
            // Goes through getUser(long), which reads the cache. A missing user raises an
            // exception here rather than returning false.
            User user = getUser(userID);
            if (user != null) {
                String username = user.getUsername();
                //数据库的值是加密过的，比较时 需解密后比较
                String dbPassword = user.getPassword();
                // Stored values with the "___" prefix are decoded before comparison. Values
                // without the prefix stay encoded and are compared against encoded forms of the
                // old password.
                boolean decoded = dbPassword.startsWith("___");
                if (decoded) {
                    dbPassword = CodeUtils.passwordDecode(dbPassword);
                }
                // Any one of three tests is enough: the default encoding of the old password
                // equals the stored value, its customPasswordEncode form equals it, or a decoded
                // stored value equals the plain old password. For example, a "___"-prefixed value
                // that decodes to the typed password passes through the last test even when
                // neither encoding matches.
                if (isPass(encodePassword(oldPassword, username), oldPassword, dbPassword)
                        || (decoded && com.fr.general.ComparatorUtils.equals(dbPassword, oldPassword))) {
                    // Under EMPTY_PASSWORD_VALIDATOR the new password is encoded with
                    // customPasswordEncode, otherwise with the validator's encoding, so the stored
                    // form follows the configured validator and not the form of the old value.
                    String afterPassword = FSConfig.getProviderInstance().getControl().getPv() == PasswordValidator.EMPTY_PASSWORD_VALIDATOR ?
                            CodeUtils.customPasswordEncode(password) : encodePassword(password, username);
                    return FSConfig.getProviderInstance().getControl().getUserDAO().updatePassword(userID, afterPassword);
                } else {
                    // A wrong old password raises a RuntimeException instead of returning false,
                    // so callers must catch it.
                    throw new RuntimeException("Password is not right!");
                }
            } else {
                throw new RuntimeException("User not exist!");
            }
        }
    }

    /**
     * [说明]
     * encodePassword(oldPassword, username)为默认加密方式
     * customPasswordEncode这一层校验也是为了兼容改密码时用户默认使用sha256这种加密方式
     * @param oldPasswordEncoded
     * @param password
     * @param dbPassword
     * @return
     */
    private boolean isPass(String oldPasswordEncoded, String password, String dbPassword) {
        // A match with either encoding is enough; both sides are compared as exact strings.
        return com.fr.general.ComparatorUtils.equals(oldPasswordEncoded, dbPassword)
                || com.fr.general.ComparatorUtils.equals(CodeUtils.customPasswordEncode(password), dbPassword);
    }

    public String encodePassword(String password) {
        // Encodes without the username, whatever shouldIgnoreUsername says; null passes through as
        // null.
        return password == null ? null : FSConfig.getProviderInstance().getControl().getPv().encodePassword(password);
    }

    /**
     * @param password 密码
     * @param username 如果是新建用户且密码为null,需要使用默认密码进行加密
     * @return
     */
    public String encodePassword(String password, String username) {
        // When the validator ignores usernames, null stays null. Otherwise a null password is
        // replaced by a fixed default and then encoded together with the username, so a user
        // created without a password still gets a stored value.
        PasswordValidator pv = FSConfig.getProviderInstance().getControl().getPv();
        if (pv.shouldIgnoreUsername()) {
            return password == null ? null : pv.encodePassword(password);
        } else {
            return pv.encodePassword((password == null ? "123456" : password), username);
        }
    }

    /**
     * 获取所有自定义角色名称数组
     *
     * @param userID 系统用户ID号
     * @return 所有自定义角色名称数组
     * @throws Exception
     */
    public FArray getAllSRoleNames(long userID) throws Exception {
        // getSRoles returns an empty set instead of null, so a user with no cached roles yields an
        // empty FArray. Names appear in the role set's iteration order.
        Set<CustomRole> sroles = getSRoles(userID);
        FArray names = new FArray();
        if (sroles != null) {
            Iterator<CustomRole> iter = sroles.iterator();
            while (iter.hasNext()) {
                CustomRole srole = iter.next();
                names.add(srole.getRolename());
            }
        }
        return names;
    }

    /**
     * 查找所有用户
     *
     * @return 所有用户
     * @throws Exception 数据库异常
     */
    public List findAllUser() throws Exception {
        // Read from the DAO sorted by user name, bypassing the cache.
        return FSConfig.getProviderInstance().getControl().getUserDAO().findAllSortByUserName();
    }

    public List findAllUserWithoutSort() throws Exception {
        // The same DAO read without sorting.
        return FSConfig.getProviderInstance().getControl().getUserDAO().findAll();
    }

    /**
     * @param isAll 是否显示真实姓名
     * @return js所需所有用户数组
     * @throws Exception 数据异常
     */
    public JSONArray getAllMailUser(Boolean isAll) throws Exception {
        JSONArray jsonArray = new JSONArray();
        List userList = findAllUser();
        for (int i = 0; i < userList.size(); i++) {
            User user = (User) userList.get(i);
            // Only users with a non-blank email are included; each becomes a combobox option whose
            // value is the email address.
            if (StringUtils.isNotBlank(user.getEmail())) {
                //自适应combobox
                JSONObject jo = new JSONObject();
                // With isAll the text reads realname(username), so realname R and username u give
                // "R(u)"; otherwise the text is the username alone.
                if (isAll) {
                    jo.put("text", user.getRealname() + "(" + user.getUsername() + ")");
                } else {
                    jo.put("text", user.getUsername());
                }
                jo.put("value", user.getEmail());
                jsonArray.put(jo);
            }
        }
        return jsonArray;
    }

    /**
     * 过渡
     *
     * @return js所需所有用户数组
     * @throws Exception 数据异常
     */
    public JSONArray getAllMailUser() throws Exception {
        // Shows usernames only.
        return getAllMailUser(false);
    }

    /**
     * 查找所有用户
     *
     * @param userID 系统用户ID号
     * @return 所有用户
     * @throws Exception 数据库异常
     */
    public List findAllAuthUser(long userID) throws Exception {
        // The full sorted list is fetched first, so the filtered result keeps username order.
        List allUsers = findAllUser();
        //如果是admin帐号的话 肯定是具有查询所有用户权限
        if (userID == getSuperManagerID()) {
            // The super manager sees every user without any filtering.
            return allUsers;
        }

        List authUsers = new ArrayList();

        if (allUsers != null) {

            Set allUsersWithAuth = new HashSet();
            // 先增加该用户具有权限的部门下的用户, 然后增加该用户具有权限角色下信息
            Iterator depPrivilegeIte = getAllDepAndCRolePrivilege(userID).iterator();
            while (depPrivilegeIte.hasNext()) {
                RoleDepAndCRolePrivilege depPrivilege = (RoleDepAndCRolePrivilege) depPrivilegeIte.next();
                allUsersWithAuth.addAll(findAllRoleUsers(depPrivilege));
            }
            // 无角色用户都能被看到
            allUsersWithAuth.addAll(getNoRoleUsers());

            // Filtering the sorted list against the set drops users who were not granted and lists
            // each user once; membership relies on User's equals and hashCode. Example: a granted
            // department holds users 3 and 5 and the no-role set holds 8, so the list [1,3,5,8]
            // becomes [3,5,8].
            Iterator userIte = allUsers.iterator();
            while (userIte.hasNext()) {
                User user = (User) userIte.next();
                if (allUsersWithAuth.contains(user)) {
                    authUsers.add(user);
                }
            }

        }

        return authUsers;
    }

    /**
     * 查找角色下的用户
     *
     * @param privilege 角色权限
     * @return Set<User> 角色下的用户
     * @throws Exception 数据库异常
     */
    protected Set<User> findAllRoleUsers(RoleDepAndCRolePrivilege privilege) throws Exception {
        Set users = new HashSet();
        // Type 1 resolves the id as a department and returns its users. Type 2 resolves it as a
        // custom role and unwraps each relation to its User. Any other type yields an empty set.
        if (privilege.getType() == 1) {
            Department department = DepartmentControl.getInstance().getDepartment(privilege.getDeporcroleid());
            // A department id that no longer resolves gives an empty set.
            if (department != null) {
                users = DepartmentControl.getInstance().getUsers(department.getId());
            }
        } else if (privilege.getType() == 2) {
            // Each returned relation object carries the User under the key User.class.
            Set<RelationObject> userWithName = CustomRoleControl.getInstance().getUsers(privilege.getDeporcroleid(), true);
            Iterator<RelationObject> ite = userWithName.iterator();
            while (ite.hasNext()) {
                RelationObject ro = ite.next();
                User user = (User) ro.getValue(User.class);
                users.add(user);
            }
        }
        return users;
    }

    protected Set<User> getNoRoleUsers() throws Exception {
        // Served from the cache's set of users with no job or custom role. addUser adds to that
        // set, addDepartmentAndPost2User removes from it, and the job removal methods recheck it.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getNoRoleUsers();
    }

    /**
     * 获取所有用户信息
     *
     * @return 数组
     * @throws Exception
     */
    public JSONArray getAllUserInfo4D() throws Exception {
        // Builds a JSON array of department groups, each with a departmentname and a users array
        // of id and text pairs.
        JSONArray jsonArray = new JSONArray();
        List users = findAllUser();

        //<Long, Set<User>>
        Map departmentsMap = new HashMap(32);
        //Not grouped
        Set noGroupUserList = new HashSet();

        if (users != null) {
            int userLength = users.size();
            for (int i = 0; i < userLength; i++) {
                User user = (User) users.get(i);
                if (user.getId() == getSuperManagerID()) {
                    continue;
                }
                // Jobs are read from the DAO one user at a time, so this method issues one query
                // per listed user.
                Set jobSet = getJobs(user.getId());
                boolean hasDepartment = false;
                if (jobSet != null) {
                    Iterator iterator = jobSet.iterator();
                    while (iterator.hasNext()) {
                        hasDepartment = true;
                        RelationObject relationObject = (RelationObject) iterator.next();
                        // Keys are the department ids carried by each job relation. A user with
                        // posts in two departments is listed under both, but appears only once per
                        // department because each group is a set.
                        Set userList = (Set) departmentsMap.get(relationObject.getValue(Department.class));
                        if (userList == null) {
                            userList = new HashSet();
                            departmentsMap.put(relationObject.getValue(Department.class), userList);
                        }
                        userList.add(user);
                    }
                }
                // Users without any job go into the ungrouped set, which is emitted last.
                if ( !hasDepartment ) {
                    noGroupUserList.add( user );
                }
            }
        }
        // Department groups come first, in HashMap order, followed by the no-department group when
        // it is non-empty.
        dealWithDepartmentUser(jsonArray, departmentsMap);
        dealWithNoDepUser(jsonArray, noGroupUserList);
        return jsonArray;
    }

    /**
     * 根据用户ID号获取职位集
     *
     * @param userID 系统用户ID号
     * @return 职位集
     * @throws Exception 数据库异常
     */
    @Deprecated
    public Set getJobs(long userID) throws Exception {
        // Negative ids, including the super manager's, return null rather than an empty set.
        if (userID < 0) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getUserDAO().getJobSet(userID);
    }

    /**
     * 获取对应部门和Post的所有用户
     *
     * @param departmentID
     * @param postID
     * @return set
     * @throws Exception 数据库异常
     */
    public Set getDepartPostUsers(long departmentID, long postID) throws Exception {
        // A negative department or post id returns null without a query.
        if (departmentID < 0 || postID < 0) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getUserDAO().getUserSet(departmentID, postID);
    }

    /**
     * 获取cache中对应用户和部门
     *
     * @param userID 系统用户ID号
     * @return 部门名称
     * @throws Exception 数据库异常
     */
    public String getCacheDepart(long userID) throws Exception {
        if (userID < 0) {
            return null;
        }
        // Only the first job the set yields is used, so for a user with several jobs the
        // department shown depends on the set's iteration order.
        Set jobSet = getJobs(userID);
        Iterator iter = jobSet.iterator();
        if (iter.hasNext()) {
            RelationObject relationObject = (RelationObject) iter.next();
            // 显示的是部门名称
            return DepartmentControl.getInstance().getDepartmentShowName(((Long) (relationObject.getValue(Department.class))).longValue());
        } else {
            // A user with no jobs has no department name.
            return null;
        }
    }

    /**
     * 获取某用户的所有部门和POST
     *
     * @param userID 系统用户ID号
     * @return 部门和POST数组
     * @throws Exception 数据库异常
     */
    public FArray getUserDP(long userID) throws Exception {
        // Each job becomes one entry with departments and jobTitle, where the department path
        // names are joined by ",". Jobs whose department or post name cannot be resolved are
        // skipped.
        Set jobSet = getJobs(userID);
        if (jobSet != null) {
            Iterator iter = jobSet.iterator();
            FArray array = new FArray();
            while (iter.hasNext()) {
                JSONObject jo = new JSONObject();
                RelationObject relationObject = (RelationObject) iter.next();
                String depName = DepartmentControl.getInstance().getDepartmentShowName(((Long) (relationObject.getValue(Department.class))).longValue() , ",");
                if (depName != null) {
                    String postName = PostControl.getInstance().getPostName(((Long) (relationObject.getValue(Post.class))));
                    if (postName != null) {
                        jo.put("departments", depName).put("jobTitle", postName);
                        array.add(jo);
                    }
                }
            }
            // An empty result is returned as null, the same as for an unknown user, so callers
            // only need to test for null.
            return array.length() > 0 ? array : null;
        } else {
            return null;
        }
    }

    /**
     * 获取某用户的所有部门和POST，不按部门名称展示，按所有部门展示
     * 以下查询的结果可能会产生重复的，比如：用户=A，部门=B(1,2,3,4)，岗位=C(1,2,3),那么最后查询出来的结果=(1,1)、(1,2)、(1,3)、(2,1)、(2,2)、(2,3)、(3,1)、(3,2)、(3,3)、(4,1)、(4,2)、(4,3)
     * 所展示的是，在该部门下，同时存在这个岗位，所以这些结果肯定有重复的。
     * @param userID
     * @return
     * @throws Exception
     */
    public FArray getUserDPWithAllDepartment(long userID) throws Exception {
        // Unlike getUserDP, each job is expanded into every company role that CompanyRoleControl
        // returns for its department and post pair, and the names come from those roles.
        Set jobSet = getJobs(userID);
        if (jobSet != null) {
            Iterator iter = jobSet.iterator();
            FArray array = new FArray();
            while (iter.hasNext()) {
                RelationObject relationObject = (RelationObject) iter.next();
                Long dep = (Long)(relationObject.getValue(Department.class));
                Long post = (Long)(relationObject.getValue(Post.class));
                List<CompanyRole> list = CompanyRoleControl.getInstance().getJRole(dep, post);
                if (list != null && !list.isEmpty()) {
                    for (CompanyRole jrole : list) {
                        String depName = DepartmentControl.getInstance().getDepartmentShowName(jrole.getDepartmentId(), ",");
                        if (depName != null) {
                            String postName = PostControl.getInstance().getPostName(jrole.getPostId());
                            if (postName != null) {
                                JSONObject jo = new JSONObject();
                                jo.put("departments", depName).put("jobTitle", postName);
                                array.add(jo);
                            }
                        }
                    }
                }
            }
            // An empty result is returned as null here as well.
            return array.length() > 0 ? array : null;
        } else {
            return null;
        }
    }

    /**
     * 增加部门和Post给用户
     *
     * @param userID       系统用户ID号
     * @param departmentID 部门ID号
     * @param postID       Post ID号
     * @return 部门和Post关系的ID号
     * @throws Exception 数据库异常
     */
    public long addDepartmentAndPost2User(long userID, long departmentID, long postID)
            throws Exception {
        // Negative user ids, including the super manager's, cannot hold jobs; -1 signals failure.
        if (userID < 0) {
            return -1;
        }
        // The job is described by a relation of a Department and a Post built from the ids alone;
        // the DAO links that relation to the user.
        DAOBean[] daoBeans = new DAOBean[2];
        daoBeans[0] = new Department(departmentID);
        daoBeans[1] = new Post(postID);
        RelationObject ro = RelationObject.getInstance(daoBeans);

        boolean bool = FSConfig.getProviderInstance().getControl().getUserDAO().addJob(userID, ro);
        if (bool) {
            try {
                // The cache is touched only after the DAO succeeds: the job is added and the user
                // leaves the no-role set. If either cache call throws, the user's cache entry is
                // evicted instead.
                DecisionCacheManager.getCacheExecutor().getUserExecutor().cacheJob(userID, departmentID, postID);
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeNoRoleUser(userID);
            } catch (Exception exp) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(userID);
            }
            // Returns the relation's id, the same kind of id that updateDepartmentAndPost2User
            // takes as jobID.
            return ro.getId();
        } else {
            return -1;
        }
    }

    /**
     * 删除用户的部门和Post
     *
     * @param userID       系统用户ID号
     * @param departmentID 部门ID号
     * @param postID       Post ID号
     * @return boolean
     * @throws Exception 数据库异常
     */
    public boolean removeDepartmentAndPost2User(long userID, long departmentID,
                                                long postID) throws Exception {
        // Any negative department or post id returns false before any DAO work.
        if (departmentID < 0 || postID < 0) {
            return false;
        }
        if (userID >= 0) {
            DAOBean[] daoBeans = new DAOBean[2];
            daoBeans[0] = new Department(departmentID);
            daoBeans[1] = new Post(postID);
            RelationObject ro = RelationObject.getInstance(daoBeans);

            boolean bool = FSConfig.getProviderInstance().getControl().getUserDAO().removeJob(userID, ro);
            if (!bool) {
                return false;
            }
            try {
                // After removal the cached jobs are reloaded and the user is rechecked for the
                // no-role set. A cache error evicts the user, but the method still reports
                // success.
                DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshCacheJob(userID);
                DecisionCacheManager.getCacheExecutor().getUserExecutor().checkAndAddNoRoleUser(userID);
            } catch (Exception e) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(userID);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将用户上的所有部门与职务清除
     *
     * @param userID
     * @return 是否清成功
     * @throws Exception
     */
    public boolean removeDepartmentAndPost2User(long userID)
            throws Exception {
        if (userID < 0) {
            return false;
        }

        // The DAO returns a user id, or a negative value when nothing was removed, and the cache
        // refresh below uses that returned id.
        long jobUserID = FSConfig.getProviderInstance().getControl().getUserDAO().removeJob(userID);
        if (jobUserID >= 0) {
            try {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshCacheJob(jobUserID);
                DecisionCacheManager.getCacheExecutor().getUserExecutor().checkAndAddNoRoleUser(jobUserID);
            } catch (Exception e) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(jobUserID);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * 更新用户的部门和Post
     *
     * @param userID        系统用户ID号
     * @param jobID         部门和Post关系ID号
     * @param newPost       Post ID号
     * @return 是否更新成功
     * @throws Exception 数据库异常
     */
    public boolean updateDepartmentAndPost2User(long userID, long jobID,
                                                long newPost) throws Exception {
        // All three ids must be non-negative.
        if (!isValidateDepUser(userID, jobID, newPost)) {
            return false;
        }

        // The returned relation's User and Department values are used below as the job's previous
        // holder and department; null means nothing was updated.
        RelationObject ro = FSConfig.getProviderInstance().getControl().getUserDAO().updateJob(jobID, userID, newPost);
        if (ro != null) {
            long oldUserID = ((Long) ro.getValue(User.class)).longValue();
            long oldDepartment = ((Long) ro.getValue(Department.class)).longValue();

            // When the job moves to another user, the former holder's jobs are reloaded and its
            // no-role status rechecked. The job is then cached for the new user with the kept
            // department and the new post. Separate try blocks mean a failure evicts only the user
            // whose cache update threw.
            if (oldUserID != userID) {
                try {
                    DecisionCacheManager.getCacheExecutor().getUserExecutor()
                            .refreshCacheJob(oldUserID);
                    DecisionCacheManager.getCacheExecutor().getUserExecutor()
                            .checkAndAddNoRoleUser(oldUserID);
                } catch (Exception exp) {
                    // 从缓存去掉
                    DecisionCacheManager.getCacheExecutor().getUserExecutor()
                            .removeCache(oldUserID);
                }

                try {
                    DecisionCacheManager.getCacheExecutor().getUserExecutor()
                            .cacheJob(userID, oldDepartment, newPost);
                } catch (Exception exp) {
                    DecisionCacheManager.getCacheExecutor().getUserExecutor()
                            .removeCache(userID);
                }
            } else {
                // When the owner is unchanged, reloading this user's jobs picks up the new post.
                try {
                    DecisionCacheManager.getCacheExecutor().getUserExecutor()
                            .refreshCacheJob(userID);
                } catch (Exception exp) {
                    DecisionCacheManager.getCacheExecutor().getUserExecutor()
                            .removeCache(userID);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取对应ID号用户的自定义角色
     *
     * @param userID 系统用户ID号
     * @return 自定义角色集
     * @throws Exception 数据库异常
     */
    public Set<CustomRole> getSRoles(long userID) throws Exception {

        // Never returns null: a user absent from the cache yields a new empty set.
        Set<CustomRole> set = DecisionCacheManager.getCacheExecutor().getUserExecutor().getSRoles(userID);
        if (set == null) {
            return new HashSet<CustomRole>();
        }
        return set;

    }

    /**
     * 给用户增加自定义角色
     *
     * @param userID  系统用户ID号
     * @param sroleID 自定义角色ID号
     * @return boolean
     * @throws Exception 数据库异常
     */
    public boolean addSRole(long userID, long sroleID) throws Exception {
        // Negative ids, including -999, cannot hold custom roles.
        if (userID < 0) {
            return false;
        }

        // The role object is looked up first, and the object rather than the id is passed to both
        // the DAO and the cache.
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(sroleID);
        boolean bool = FSConfig.getProviderInstance().getControl().getUserDAO().addSRole(userID, role);
        if (bool) {
            try {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().cacheSRole(userID, role);
            } catch (Exception exp) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(userID);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删去用户的自定义角色
     *
     * @param userID  系统用户ID号
     * @param sroleID 自定义角色ID号
     * @return boolean
     * @throws Exception 数据库异常
     */
    public boolean removeSRole(long userID, long sroleID) throws Exception {
        if (userID < 0) {
            return false;
        }

        // Mirrors addSRole: the DAO removal comes first, then the cached role is dropped, or the
        // whole user is evicted if that fails.
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(sroleID);
        boolean bool = FSConfig.getProviderInstance().getControl().getUserDAO().removeSRole(userID, role);
        if (bool) {
            try {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCacheSRole(userID, role);
            } catch (Exception exp) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(userID);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取用户的权限管理数据入口信息
     *
     * @param userID 系统用户ID号
     * @return 权限管理数据入口信息集
     * @throws Exception 数据库异常
     */
    public Set getAllEntryPrivileges(long userID) throws Exception {
        // Usage is recorded before the cached read; see recordAuthFunc for when recording is
        // skipped.
        recordAuthFunc( userID );
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getAllEntryPrivileges(userID);
    }

    /**
     * 获取用户的权限管理模板信息
     *
     * @param userID 系统用户ID号
     * @return 权限管理模板信息集
     * @throws Exception 数据库异常
     */
    public Set getAllTemplatePrivileges(long userID) throws Exception {
        // The same usage recording step as getAllEntryPrivileges.
        recordAuthFunc( userID );
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getAllTemplatePrivileges(userID);

    }

    /**
     * 获取拥有该角色的部门和示图信息
     *
     * @param roleID 角色ID号
     * @return JSON格式数组
     * @throws Exception 数据库异常
     */
    public JSONArray getAllDepAndCRoleInfo(long roleID) throws Exception {

        // The super custom role sees everything: company roles with all departments, followed by
        // every custom role.
        if (roleID == CustomRoleControl.getInstance().getSuperCustomRoleID()) {
            JSONArray companyJa = CompanyRoleControl.getInstance()
                    .getAllCompanyRoleInfoWithDepAll();
            JSONArray customJa = CustomRoleControl.getInstance()
                    .getAllCustomRoleInfo();
            int len = customJa.length();
            for (int i = 0; i < len; i++) {
                companyJa.put(customJa.get(i));
            }
            return companyJa;
        }

        JSONArray allJa = new JSONArray();
        Set depOrCRolePrivileges = getAllDepAndCRolePrivilege(roleID);
        // The first pass only looks for the two type 0 markers, with ids -1 and -2. They have to
        // be known before the second pass, because individual type 1 grants are skipped when the
        // -1 marker is present and type 2 grants when the -2 marker is present.
        boolean hasAllCompanyPrivilege = false;
        boolean hasAllCRolePrivilege = false;
        Iterator depOrCRoleIte = depOrCRolePrivileges.iterator();
        while (depOrCRoleIte.hasNext()) {
            RoleDepAndCRolePrivilege depOrCRolePrivilege = (RoleDepAndCRolePrivilege) depOrCRoleIte
                    .next();
            if (depOrCRolePrivilege.getDeporcroleid() == -1L
                    && depOrCRolePrivilege.getType() == 0) {
                hasAllCompanyPrivilege = true;
            }
            if (depOrCRolePrivilege.getDeporcroleid() == -2L
                    && depOrCRolePrivilege.getType() == 0) {
                hasAllCRolePrivilege = true;
            }
        }
        depOrCRoleIte = depOrCRolePrivileges.iterator();
        while (depOrCRoleIte.hasNext()) {
            RoleDepAndCRolePrivilege depOrCRolePrivilege = (RoleDepAndCRolePrivilege) depOrCRoleIte
                    .next();
            if (depOrCRolePrivilege.getDeporcroleid() == -1L
                    && depOrCRolePrivilege.getType() == 0) {
                // The -1 marker adds every company role from getAllCompanyRoleInfo.
                JSONArray companyJa = CompanyRoleControl.getInstance()
                        .getAllCompanyRoleInfo();
                int len = companyJa.length();
                for (int i = 0; i < len; i++) {
                    allJa.put(companyJa.get(i));
                }
            } else if (depOrCRolePrivilege.getDeporcroleid() == -2L
                    && depOrCRolePrivilege.getType() == 0) {
                // The -2 marker adds every custom role.
                JSONArray customJa = CustomRoleControl.getInstance()
                        .getAllCustomRoleInfo();
                int len = customJa.length();
                for (int i = 0; i < len; i++) {
                    allJa.put(customJa.get(i));
                }
            } else if (depOrCRolePrivilege.getType() == 1
                    && !hasAllCompanyPrivilege) {
                // A type 1 grant names a department. Each company role whose department id path
                // contains that id is added. For example, a role in department 7 whose path is
                // [1,4,7] matches a grant on 4.
                List companyRoleList = CompanyRoleControl.getInstance()
                        .getAllCompanyRole();
                for (int i = 0, len = companyRoleList.size(); i < len; i++) {
                    CompanyRole companyRole = (CompanyRole) companyRoleList
                            .get(i);
                    for (long curDepartment : DepartmentControl.getInstance().getDepartmentIDPath(companyRole.getDepartmentId())) {
                        if (curDepartment == depOrCRolePrivilege
                                .getDeporcroleid()) {
                            JSONObject companyRoleJo = companyRole
                                    .createJSONConfig();
                            String curDepartmentName = DepartmentControl
                                    .getInstance().getDepartmentShowName(companyRole.getDepartmentId(), ",");
                            String postName = PostControl.getInstance().getPostName(companyRole.getPostId());
                            // Roles whose department or post name no longer resolves are not
                            // added, but the break below still ends the path scan for that role.
                            if (curDepartmentName != null
                                    && postName != null) {
                                companyRoleJo.put("departmentname",
                                        curDepartmentName);
                                companyRoleJo.put("postname", postName);
                                allJa.put(companyRoleJo);
                            }
                            break;
                        }
                    }
                }
            } else if (depOrCRolePrivilege.getType() == 2
                    && !hasAllCRolePrivilege) {
                // A type 2 grant adds that single custom role; a role that no longer exists is
                // skipped.
                CustomRole customRole = CustomRoleControl.getInstance()
                        .getCustomRole(depOrCRolePrivilege.getDeporcroleid());
                if (customRole == null) {
                    continue;
                }
                allJa.put(customRole.createJSONConfig());
            }
        }

        return allJa;
    }

    /**
     * 获取用户的权限管理模块信息
     *
     * @param userID 系统用户ID号
     * @return 权限管理模块信息集
     * @throws Exception 数据库异常
     */
    public Set getAllModulePrivileges(long userID) throws Exception {

        // Unlike the entry, template, home page and data connection getters, this one records no
        // usage.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor()
                .getAllModulePrivileges(userID);

    }

    /**
     * 获取用户的权限管理示图信息
     *
     * @param userID 系统用户ID号
     * @return 权限管理示图信息集
     * @throws Exception 数据库异常
     */
    public Set<RoleHomePagePrivilege> getAllHomePagePrivileges(long userID) throws Exception {
        // Records usage, then reads the cache.
        recordAuthFunc( userID );
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getAllHomePagePrivileges(userID);
    }

    /**
     * 获取用户的所有数据连接权限
     *
     * @param userID 系统用户ID号
     * @return Set<RoleDataConnectionPrivilege>  数据连接权限信息集
     * @throws Exception 数据库异常
     */
    public Set<RoleDataConnectionPrivilege> getAllDataConnectionPrivileges(long userID) throws Exception {
        recordAuthFunc( userID );
        return DecisionCacheManager.getCacheExecutor().getUserExecutor()
                .getAllDataConnectionPrivileges(userID);
    }

    /**
     * Skips -999 and does nothing when no function processor is registered. Otherwise each call
     * records one use of the authority control function.
     */
    private void recordAuthFunc(long userId) {
        //超级管理员不记录
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return;
        }
        //记录权限配置功能的使用
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        if (processor != null) {
            processor.recordFunction(PlatformFunctionProcessor.AUTHORITY_CONTROL);
        }
    }

    /** 获得某个用户的所有数据连接权限名
     * @param userId 系统用户ID号
     * @return Set<String>
     */
    public Set<String> getAllDataConnectionPrivilegeNames(long userId) throws Exception {
        // Read straight from the cache with no usage recording; privileges with the same name
        // collapse into one entry.
        Set<RoleDataConnectionPrivilege> dataConnectionPrivileges = DecisionCacheManager.getCacheExecutor().getUserExecutor()
                .getAllDataConnectionPrivileges(userId);
        Set<String> resultNames = new HashSet<String>();
        for (RoleDataConnectionPrivilege privilege : dataConnectionPrivileges) {
            resultNames.add(privilege.getName());
        }
        return resultNames;
    }

    /**
     * 判断某个用户是否具有指定模块的权限
     *
     * @param userID 用户ID
     * @param moduleID 模块ID
     * @return 是否具有权限
     */
    public boolean hasModulePrivilege(long userID, long moduleID) {
        // Answered from the cache alone.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor()
                .containModulePrivilege(userID, moduleID);
    }

    /**
     * 判断某个用户是否具有指定入口的权限
     *
     * @param userID        用户ID
     * @param entryType     入口类型
     * @param entryID       入口ID
     * @return 是否具有权限
     */
    public boolean hasEntryPrivilege(long userID, int entryType, long entryID) {
        // Answered from the cache alone.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor()
                .containEntryPrivilege(userID, entryType, entryID);
    }

    /**
     * 获取某个用户的收藏夹节点
     *
     * @param userID 用户ID
     * @return 收藏夹节点
     * @throws Exception 数据库异常
     */
    public List getFavoriteNodes(long userID) throws Exception {
        // The super manager's favorites come from a separate store; any other negative id gives
        // null.
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysFavoriteNodes();
        } else if (userID < 0) {
            return null;
        }
        return FSConfig.getProviderInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
    }

    /**
     * 获取用户的收藏夹节点的相关信息
     *
     * @param userID 用户ID
     * @return 收藏夹节点信息
     * @throws Exception 数据库异常
     */
    public JSONArray getFavoriteNodesInfo(long userID, long device) throws Exception {

        JSONArray favoriteNodes = new JSONArray();
        // Each favorite is resolved to its entry, and favorites whose entry no longer exists or
        // that fail the device check are left out. Each item carries the favorite's own id and the
        // entry's JSON.
        List list = getFavoriteNodes(userID);
        if (list != null) {
            for (int i = 0, len = list.size(); i < len; i++) {
                FavoriteNode favoriteNode = (FavoriteNode) list.get(i);
                Entry entry = EntryControl.getInstance().getEntry(
                        favoriteNode.getType(), favoriteNode.getEntryid());
                if (entry != null) {
                    JSONObject entryJo = entry.createJSONConfig();
                    if (!checkFavoriteNodeToAdd(entryJo, device)) {
                        continue;
                    }
                    JSONObject favoriteJSONObject = new JSONObject();
                    favoriteJSONObject.put("id", favoriteNode.getId());
                    favoriteJSONObject.put("entry", entryJo);
                    favoriteNodes.put(favoriteJSONObject);
                }
            }
        }

        return favoriteNodes;
    }

    /**
     * device is used as a bit mask. When mobileDeviceConfig is present, the entry is kept if the
     * AND of that value, parentDeviceConfig and device is non-zero: configs 3 and 1 with device 1
     * give 1 and keep it, and with device 2 give 0 and drop it. Otherwise only the lowest bit of
     * device decides, so device 1 keeps the entry and device 2 drops it.
     */
    private boolean checkFavoriteNodeToAdd(JSONObject entryJo, long device) throws JSONException {
        boolean bool = true;

        if (entryJo.has("mobileDeviceConfig")) {
            if ((entryJo.getLong("mobileDeviceConfig")
                    & entryJo.getLong("parentDeviceConfig") & device) == 0) {
                bool = false;
            }
        } else {
            if ((1L & device) == 0) {
                bool = false;
            }
        }
        return bool;
    }

    /**
     * 增加用户的收藏夹节点
     *
     * @param userID   系统用户ID号
     * @param theType  节点类型
     * @param entryUID 收藏夹节点Entry UID号
     * @return 收藏夹节点Entry ID号
     * @throws Exception 数据库异常
     */
    public long addFavoriteNode(long userID, int theType, long entryUID)
            throws Exception {
        // The super manager branch has to come before the negative-id check because -999 is
        // negative; its favorites are saved to the separate store.
        if (userID == getSuperManagerID()) {
            FavoriteNode favoriteNode = new FavoriteNode(userID, theType, entryUID);
            SystemManagerFavoriteAndADHOC.getInstance().saveFavoriteNode(favoriteNode);
            return favoriteNode.getId();
        }
        // Other negative user ids, or a negative entry id, return -1.
        if (userID < 0 || entryUID < 0) {
            return -1;
        }
        FavoriteNode favoriteNode = new FavoriteNode(userID, theType, entryUID);
        // As in addUser, setting -1 before the save lets the DAO assign the id that is then
        // returned.
        favoriteNode.setId(-1);
        FSConfig.getProviderInstance().getControl().getFavoriteNodeDAO().save(favoriteNode);

        return favoriteNode.getId();
    }

    /**
     * 删除收藏夹节点
     *
     * @param userID         系统用户ID号
     * @param favoriteNodeID 收藏夹节点ID号
     * @return boolean
     * @throws Exception 数据库异常
     */
    public boolean deleteFavoriteNode(long userID, long favoriteNodeID)
            throws Exception {
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance()
                    .deleteFavoriteNodeById(favoriteNodeID);
        }

        // Non-super users delete through the DAO by favorite id alone.
        return FSConfig.getProviderInstance().getControl()
                .getFavoriteNodeDAO().deleteByID(favoriteNodeID);
    }

    /**
     * Builds a new User on every call from the root manager fields of the PrivilegeManager
     * provider, with id -999. Changes made to the returned object are not written back anywhere.
     */
    private User getSysManagerUser() {

        User user = new User( PrivilegeManager.getProviderInstance().getRootManagerName(),
                PrivilegeManager.getProviderInstance().getRootManagerPassword(),
                PrivilegeManager.getProviderInstance().getRootManagerRealname(),
                PrivilegeManager.getProviderInstance().getRootManagerBirthday(),
                PrivilegeManager.getProviderInstance().isRootManagerMale(),
                PrivilegeManager.getProviderInstance().getRootManagerMobile(),
                PrivilegeManager.getProviderInstance().getRootManagerWorkphone(),
                PrivilegeManager.getProviderInstance().getRootManagerEmail() );
        user.setId( getSuperManagerID() );
        return user;
    }

    /**
     * 判断某一个用户是否具有某些部门或者角色权限
     *
     * @param privileges 部门或者角色权限集合
     * @param user       用户
     * @return 是否拥有
     */
    private boolean hasUserPrivilege(Set<RoleDepAndCRolePrivilege> privileges, User user) throws Exception {
        long userid = user.getId();
        // Returns true at the first grant that includes the user. Type 1 scans the department's
        // user and post info for a matching userid; type 2 checks the custom role's set of user
        // ids.
        Iterator<RoleDepAndCRolePrivilege> depOrCRolePrivilegesIte = privileges
                .iterator();
        while (depOrCRolePrivilegesIte.hasNext()) {
            RoleDepAndCRolePrivilege depOrCRolePrivilege = depOrCRolePrivilegesIte
                    .next();
            if (depOrCRolePrivilege.getType() == 1) {
                Department department = DepartmentControl.getInstance()
                        .getDepartment(
                                depOrCRolePrivilege.getDeporcroleid());
                if (department != null) {
                    JSONArray departmentsArray = DepartmentControl
                            .getInstance().getUserAndPostsInfo(
                                    department.getId());
                    int len = departmentsArray.length();
                    for (int index = 0; index < len; index++) {
                        if (departmentsArray.getJSONObject(index).getLong(
                                "userid") == userid) {
                            return true;
                        }
                    }
                }
            } else if (depOrCRolePrivilege.getType() == 2
                    && CustomRoleControl.getInstance()
                    .getUsersID(
                            depOrCRolePrivilege.getDeporcroleid())
                    .contains(new Long(user.getId()))) {
                return true;
            }
        }
        return false;
    }

    private boolean isNoDeptOrRoleUser(User user) throws Exception {
        // True only when the cache holds neither company role ids nor custom role names for the
        // user.
        Set companyRoleIDs = getAllCompanyRoleIDs(user.getId());
        FArray allSRoleName = getAllSRoleNames(user.getId());
        return companyRoleIDs.isEmpty() && allSRoleName.length() == 0;
    }

    private boolean isInvalidUser(long userID, String userName, String realName) {
        // A negative id, a blank username or a blank realname makes the user invalid for an auth
        // info update, so -999 is rejected as well.
        return userID < 0 || StringUtils.isBlank(userName) || StringUtils.isBlank(realName);
    }

    /**
     * 获取用户所有岗位权限的ID
     *
     * @param userId 用户ID
     * @return Set<Long>
     */
    public Set<Long> getAllCompanyRoleIDs(long userId) throws Exception {
        // Read from the cache.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getAllCompanyRoleIDs(userId);
    }

    private boolean isValidateDepUser(long userID, long jobID, long newPost) {
        return !(userID < 0 || jobID < 0 || newPost < 0);
    }

    private void dealWithDepartmentUser(JSONArray jsonArray, Map departmentsMap) throws JSONException {
        // Writes one object per department key, holding the department's show name and, when the
        // user set is present, a users array of ids and usernames.
        Set entrySet = departmentsMap.entrySet();
        Iterator entrySetIterator = entrySet.iterator();
        while (entrySetIterator.hasNext()) {
            JSONObject jsonObject = new JSONObject();
            Map.Entry entry = (Map.Entry) entrySetIterator.next();
            jsonObject.put("departmentname",
                    DepartmentControl.getInstance()
                            .getDepartmentShowName((Long) (entry.getKey())));

            Set userSet = (Set) (entry.getValue());
            if (userSet != null) {
                JSONArray userArray = new JSONArray();
                jsonObject.put("users", userArray);
                Iterator userSetIterator = userSet.iterator();
                while (userSetIterator.hasNext()) {
                    JSONObject user = new JSONObject();
                    User theUser = (User) userSetIterator.next();
                    user.put("id", theUser.getId());
                    user.put("text", theUser.getUsername());
                    userArray.put(user);
                }
            }
            jsonArray.put(jsonObject);
        }
    }

    private Set getAllDepAndCRolePrivilege(long userID) throws Exception {
        // The cached department and custom role grants for the given id.
        return DecisionCacheManager.getCacheExecutor().getUserExecutor().getAllDepAndCRolePrivileges(userID);
    }

    private void dealWithNoDepUser(JSONArray jsonArray, Set users) throws JSONException {
        // Emits one group under a localized no-department label, and only when at least one
        // ungrouped user exists.
        Iterator userSetIterator = users.iterator();
        if (userSetIterator.hasNext()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put( "departmentname", Inter.getLocText( "FS-User-No_Department" ) );

            JSONArray userArray = new JSONArray();
            jsonObject.put( "users", userArray );
            while (userSetIterator.hasNext()) {
                JSONObject user = new JSONObject();
                User theUser = (User) userSetIterator.next();
                user.put("id", theUser.getId());
                user.put("text", theUser.getUsername());
                userArray.put(user);
            }
            jsonArray.put(jsonObject);
        }
    }


    /**
     * 返回主界面显示地址
     *
     * @param userId 用户ID
     * @param url    地址
     * @return 主界面显示地址
     */
    public String getHomePageURL(long userId, String url, Device device) throws Exception {
        //返回平台的设置
        String dealWithUrl = FSConfig.getProviderInstance().getSystemAttr().getHomePageURL(device);
        if (userId != UserControl.getInstance().getSuperManagerID()) {  //超级维护角色返回系统的
            // Picks the home page privilege with the highest sortindex above 0, keeping the first
            // one seen on a tie: sortindexes 2, 5 and 5 choose the first 5. When no index exceeds
            // 0, the platform default for the device is kept.
            long sortIndex = 0;
            Set<RoleHomePagePrivilege> thePrivileges = getAllHomePagePrivileges(userId);
            for (RoleHomePagePrivilege thePrivilege : thePrivileges) {
                // 用户配置的是主界面时
                HomePage homePage = HomePageControl.getInstance().getHomePage(thePrivilege.getHomePageId());
                if (homePage.getSortindex() > sortIndex) {
                    sortIndex = homePage.getSortindex();
                    dealWithUrl = homePage.getUrl(device);
                }
            }
        }
        // The chosen URL is then normalized and, when a check url is given, tagged with it.
        return dealWithUrl(dealWithUrl, url, device);

    }


    /**
     * 对Url进行加工
     *
     * @param dealWithUrl
     * @param url
     * @return
     */
    private String dealWithUrl(String dealWithUrl, String url, Device device) {
        // On PC an empty or missing URL becomes about:blank. On other devices a null URL becomes
        // an empty string and an empty URL passes through unchanged.
        if (device.isPC() && StringUtils.isEmpty(dealWithUrl)) {
            return "about:blank";
        }
        if (dealWithUrl == null) {
            return "";
        }
        // With no check url the URL is returned untouched.
        if (StringUtils.isEmpty(url)) {
            return dealWithUrl;
        }
        // The check url is appended as a query parameter, using & when a '?' appears after the
        // first character and ? otherwise. For example, "a.html" with "x" gives
        // "a.html?fr_check_url=x", and "a?b=1" gives "a?b=1&fr_check_url=x".
        return (dealWithUrl.indexOf("?") > 0 ? dealWithUrl + "&" + "fr_check_url" + "=" + url : dealWithUrl + "?" + "fr_check_url" + "=" + url);
    }

    /**
     * 根据用户id获取岗位
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public Set getUserJobSetByUserId(long userId) throws Exception {
        // A direct DAO read with no negative-id guard, unlike getJobs.
        return FSConfig.getProviderInstance().getControl().getUserDAO().getJobSet(userId);
    }

    /**
     * 根据用户id获取自定义角色
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public Set getUserRoleSetByUserId(long userId) throws Exception {
        // Custom roles straight from the DAO, whereas getSRoles reads the cache.
        return FSConfig.getProviderInstance().getControl().getUserDAO().getSRoleSet(userId);
    }

    /**
     * 根据用户id之外的信息更新用户
     *
     * @param userID
     * @param userName
     * @param password
     * @param realName
     * @param mobile
     * @param email
     * @return
     * @throws Exception
     */
    public boolean update(long userID, String userName, String password, String realName, String mobile, String email) throws Exception {
        // The DAO's result is ignored, and success is whatever the cache refresh returns. The
        // password is written exactly as passed, with no encoding in this method.
        FSConfig.getProviderInstance().getControl().getUserDAO().update(userID, userName, password, realName, mobile, email);
        return DecisionCacheManager.getCacheExecutor()
                .getUserExecutor().refreshCacheInfo(userID, userName, password, realName, mobile, email);
    }

    /**
     * 删除用户的自定义角色
     *
     * @param userId
     * @param roleId
     * @throws Exception
     */
    public void deleteSroleFromUser(long userId, long roleId) throws Exception {
        // The same steps as removeSRole, without returning a result.
        if (userId < 0) {
            return;
        }

        CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleId);
        boolean bool = FSConfig.getProviderInstance().getControl().getUserDAO().removeSRole(userId, role);
        if (bool) {
            try {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCacheSRole(userId, role);
            } catch (Exception exp) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(userId);
            }
        }
    }

    /**
     * 删除用户的部门岗位用户关系
     *
     * @param userId
     * @param depId
     * @param postId
     */
    public void deleteDepartmentAndPostFromUser(long userId, long depId, long postId) throws Exception {
        // Like the id-based removeDepartmentAndPost2User, but only the user id is checked for a
        // negative value and nothing is returned.
        if (userId < 0) {
            return;
        }

        DAOBean[] daoBeans = new DAOBean[2];
        daoBeans[0] = new Department(depId);
        daoBeans[1] = new Post(postId);
        RelationObject ro = RelationObject.getInstance(daoBeans);

        boolean bool = FSConfig.getProviderInstance().getControl().getUserDAO().removeJob(userId, ro);
        if (bool) {
            try {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().refreshCacheJob(userId);
                DecisionCacheManager.getCacheExecutor().getUserExecutor().checkAndAddNoRoleUser(userId);
            } catch (Exception exp) {
                DecisionCacheManager.getCacheExecutor().getUserExecutor().removeCache(userId);
            }
        }
    }

}
