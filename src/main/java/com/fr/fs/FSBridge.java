/*
 * Exposes the decision platform's users, roles, departments and privileges to outside callers
 * through one shared instance. Most methods fetch data from a Control singleton and reshape it
 * into arrays of long ids or JSON. Nearly all of them catch every exception and return an empty
 * array, an empty JSON object, -1 or `false`, so a failed lookup looks like an empty result. A
 * company role is identified by a department and post pair, while a custom role is looked up
 * directly by id. The privilege methods first compare the user with the super manager or root
 * manager name, and only apply template, data connection or filter checks to other users.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.base.platform.PlatformProvider;
import com.fr.data.dao.RelationObject;
import com.fr.file.DatasourceManager;
import com.fr.file.filetree.FileNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.decision.category.impl.memory.EntryTreeFolderNode;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FailResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.authentication.CommonAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.report.utils.ReportDelimiter;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.array.LongArray;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 决策系统外部使用的桥接类
 * 
 */
public class FSBridge implements PlatformProvider {

    /** 设计器选择的权限单位为单位档案当中的岗位 */
    public final static int COMPANY_ROLE = 1;
    /** 设计器选择的权限单位为自定义角色 */
    public final static int CUSTOM_ROLE = 2;
    /**
     * Created eagerly when the class loads; `getInstance` always returns this same object.
     */
    private static FSBridge instance = new FSBridge();

    public static FSBridge getInstance(){
        return instance;
    }

    /** 返回设计器使用的所有公司角色 */
    public String[] getAllCompanyRole4Designer() throws Exception {
        return CompanyRoleControl.getInstance().getAllCompanyRole4Designer();
    }

    /** 返回当前登录用户ID */
    public long getCurrentUserID(HttpServletRequest request){
        return ServiceUtils.getCurrentUserID(request);
    }

    /** 返回当前登录用户Name */
    public String getCurrentUserName(HttpServletRequest request){
        return ServiceUtils.getCurrentUserName(request);
    }

    /** 使用用户id获取相应的公司角色id */
    public long[] getCompanyRolesByUserId(long userId) {
        // Each job of the user is a relation holding a department id and a post id, and only the
        // first company role found for that pair is kept. A job with no matching role leaves its
        // slot at 0, so the result length always equals the job count. For example, two jobs where
        // only the second maps to role 7 give {0, 7}.
        try {
            Set set =  UserControl.getInstance().getJobs(userId);
            int size = set.size();
            long[] ids = new long[size];
            // The order of ids follows the set's iteration order.
            RelationObject[] roles = (RelationObject[])set.toArray(new RelationObject[size]);
            for (int i = 0; i < size; i++) {
                RelationObject relationObject =  roles[i];
                Long departmentID = (Long) relationObject.getValue(Department.class);
                Long postID = (Long) relationObject.getValue(Post.class);
                List list = CompanyRoleControl.getInstance().getJRole(departmentID,postID);
                if(list!=null && !list.isEmpty()){
                    ids[i] = ((CompanyRole) list.get(0)).getId();
                }
            }
            return ids;
        } catch (Exception e) {
            return new long[0];
        }
    }

    /** 使用用户id获取与其岗位对应的所有部门下的公司角色id */
    public long[] getCompanyRolesByUserIdWithAllDepartment(long userId) {
        try {
            Set set =  UserControl.getInstance().getJobs(userId);
            int size = set.size();
            // `LongArray` grows only as roles are found, so the result holds every matching role
            // and has no zero placeholders. For example, jobs mapping to roles {3, 4} and to none
            // give {3, 4}.
            LongArray array = new LongArray();
            RelationObject[] roles = (RelationObject[])set.toArray(new RelationObject[size]);
            for (int i = 0; i < size; i++) {
                RelationObject relationObject =  roles[i];
                Long departmentID = (Long) relationObject.getValue(Department.class);
                Long postID = (Long) relationObject.getValue(Post.class);
                List list = CompanyRoleControl.getInstance().getJRole(departmentID,postID);
                if(list!=null && !list.isEmpty()){
                    Iterator iterator = list.iterator();
                    while(iterator.hasNext()){
                        CompanyRole companyRole = (CompanyRole)iterator.next();
                        long companyRoleId = companyRole.getId();
                        array.add(companyRoleId);
                    }
                }
            }
            return array.toArray();
        } catch (Exception e) {
            return new long[0];
        }
    }

    /** 使用用户Name获取相应的userId */
    public long getUserIdByName(String userName){
        try {
            return UserControl.getInstance().getUser(userName);
        } catch (Exception e) {
            // -1 stands for any failure in the name lookup.
            return -1;
        }
    }

    /** 使用用户id获取相应的自定义角色id */
    public long[] getCustomRolesByUserId(long userId) {
        try {
            // Custom roles are entities that carry their own id, so no department or post lookup
            // is needed.
            Set set = UserControl.getInstance().getSRoles(userId);
            int size = set.size();
            long[] ids = new long[size];
            CustomRole[] roles = (CustomRole[])set.toArray(new CustomRole[size]);
            for (int i = 0; i < size; i++) {
                ids[i] = roles[i].getId();
            }
            return ids;
        } catch (Exception e) {
            return new long[0];
        }
    }

    /** 使用公司角色id获取拥有该权限的用户id */
    public long[] getUsersByCompanyRoleId(long roleId) {
        return getUsersByRoleId(roleId, true);
    }
    
    /** 使用自定义角色id获取拥有该权限的用户id */
    public long[] getUsersByCustomRoleId(long roleId) {
        return getUsersByRoleId(roleId, false);
    }

    /** 使用角色id获取拥有该权限的用户id */
    private long[] getUsersByRoleId(long roleId, boolean isComp) {
        // A company role is expanded to the users holding its department and post; a custom role
        // asks the role control for its users. Both paths yield a JSON array whose entries carry
        // `userid`.
        try {
            JSONArray usersInfo = null;
            if (isComp) {
                CompanyRole companyRole = CompanyRoleControl.getInstance().getJRole(roleId);
                long departmentId = companyRole.getDepartmentId();
                long postId = companyRole.getPostId();
                usersInfo = DepartmentControl.getInstance().getUserInfoByDepartAndPost(departmentId, postId);
            } else {
                usersInfo = CustomRoleControl.getInstance().getUsersInfo(roleId);
            }
            long[] ids = new long[usersInfo.length()];
            for (int i = 0; i < usersInfo.length(); i++) {
                JSONObject userInfo = usersInfo.getJSONObject(i);
                ids[i] = userInfo.optLong("userid");
            }
            return ids;
        } catch (Exception e) {
            // Unlike the other lookups here, this one logs the failure message before returning
            // the empty array.
            FRContext.getLogger().error(e.getMessage());
            return new long[0];
        }
    }

    /**
     * 使用用户id获取相应的用户对象
     * @param userId 用户ID
     */
    public JSONObject getUserInfoById(long userId){
        try {
            return UserControl.getInstance().getUser(userId).createEditInfoJSONConfig();
        } catch (Exception e) {
            return  new JSONObject();
        }
    }

    /** 使用用户Name获取相应的用户对象 */
    public JSONObject getUserInfoByName(String userName){
        try {
            // Looks the user up by name through the cache-first lookup, then builds the same
            // editable info JSON as `getUserInfoById`.
            return UserControl.getInstance().getUserByNameCacheFirst(userName).createEditInfoJSONConfig();
        } catch (Exception e) {
            return  new JSONObject();
        }
    }

    /** 使用公司角色id获取相应的公司角色信息 */
    public JSONObject getCompanyRoleInfoById(long roleId) {
        try {
            CompanyRole companyRole = CompanyRoleControl.getInstance().getJRole(roleId);
            JSONObject rjo = companyRole.createJSONConfig();
            // The department display name is joined with "," separators; `getAllRoles` later
            // strips those commas when it builds role text.
            rjo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(companyRole.getDepartmentId(), ","));
            rjo.put("postname", PostControl.getInstance().getPostName(companyRole.getPostId()));
            return rjo;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** 使用自定义角色id获取相应的自定义角色信息 */
    public JSONObject getCustomRoleInfoById(long roleId) {
        try {
            CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(roleId);
            return customRole.createJSONConfig();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** 获取所有公司角色和自定义角色 */
    public JSONArray getAllRoles() {
        try {
            JSONArray ja = UserControl.getInstance().getAllDepAndCRoleInfo(CustomRoleControl.getInstance().getSuperCustomRoleID());
            int length = ja.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Entries without `departmentid` are treated as custom roles and all others as
                // company roles. In both cases `value` encodes the role kind (`CUSTOM_ROLE` 2 or
                // `COMPANY_ROLE` 1) together with the id through `ReportDelimiter`.
                if (jo.opt("departmentid") == null) {
                    jo.put("value", ReportDelimiter.getUserAndRoleString(CUSTOM_ROLE, GeneralUtils.objectToString(jo.get("id"))));
                } else {
                    jo.put("value", ReportDelimiter.getUserAndRoleString(COMPANY_ROLE, GeneralUtils.objectToString(jo.get("id"))));
                    // The text is the department name with commas removed followed by the post
                    // name. For example, "A,B" and "Lead" give "ABLead".
                    jo.put("text", jo.optString("departmentname").replace(",", "") + jo.getString("postname"));
                }
            }
            return ja;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** 返回所有用户，onlyWithEmail为真时只返回设置了邮件地址的用户 */
    public JSONArray getAllUsers(boolean onlyWithEmail) {
        try {
            List users = UserControl.getInstance().findAllUser();
            JSONArray ja = new JSONArray();
            int size = users.size();
            for (int i = 0; i < size; i++) {
                User user = (User) users.get(i);
                // When `onlyWithEmail` is set, users whose email is blank are skipped.
                if (onlyWithEmail && StringUtils.isBlank(user.getEmail())) {
                    continue;
                }
                JSONObject jo = user.createUnEditInfoJSONConfig();
                jo.put("value", jo.optString("username"));
                // For example, realname "Li" and username "li01" give value "li01" and text
                // "Li(li01)".
                jo.put("text", jo.optString("realname") + "(" + jo.optString("username") + ")");
                ja.put(jo);
            }
            return ja;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** 返回当前所有部门 */
    public JSONArray getAllDepart() {
        try {
            JSONArray ja = DepartmentControl.getInstance().getAllDepartmentInfo(false);
            int length = ja.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Copies `id` into `value` so departments share the value/text shape of the other
                // lists.
                jo.put("value", jo.get("id"));
            }
            return ja;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 获得所有设置了邮件地址的用户
     */
    public JSONArray getAllMailUsers() {
        // Delegates with `pemailWithUserName` set to `false`.
        return getAllMailUsers(Boolean.FALSE);
    }

    /** 获得所有设置了邮件地址的用户 */
    public JSONArray getAllMailUsers(Boolean pemailWithUserName) {
        try {
            return UserControl.getInstance().getAllMailUser(pemailWithUserName);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 当前是否还有待办任务
     */
    public boolean hasProcessTask(long uid) {
        // Starts from folder node -1, which is fetched outside the `try`, so a failure there is
        // not turned into `false`. The entry tree for `uid` is then searched for a pending task.
        EntryTreeFolderNode root = EntryControl.getInstance().getFolderNode(-1);
		try {
			return hasProcessTask(root.createAllEntryJSONArray(uid, true));
		} catch (Exception e) {
			return false;
		}
    }

    /**
     * Searches depth first: a node with children recurses into `ChildNodes`. The search returns
     * `true` at the first leaf that passes both the `type` and the `processType` comparison, and
     * `false` once every branch is exhausted.
     */
    private boolean hasProcessTask(JSONArray ja) throws Exception {
        int length = ja.length();
        for (int i = 0; i < length; i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (jo.optBoolean("hasChildren")) {
                if (hasProcessTask(jo.getJSONArray("ChildNodes"))) {
                    return true;
                }
            } else {
                if (ComparatorUtils.equals(jo.optString("type"), "8") && ComparatorUtils.equals(jo.optString("processType"), "1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 给定请求是否是看数据录表
     * @param request http请求
     * @return 是看数据录表吗
     */
    public boolean isReportEntryRequest(HttpServletRequest request) {
        // `true` only when `op` is `fs_main` and `cmd` is `entry_report`.
        return  ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "op"), "fs_main")
                && ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "cmd"), "entry_report");
    }

    /** 用户是否拥有某个模板的设计权限 */
    public boolean hasFilePrivilege(String userName, String absolutePath) throws Exception {
        long uid = UserControl.getInstance().getUser(userName);
        Set privileges = UserControl.getInstance().getAllTemplatePrivileges(uid);
        // The negated expression is equivalent to: the user is the super manager, or the union of
        // their template privileges grants design rights on the path.
        return !(uid != UserControl.getInstance().getSuperManagerID()
                && !FSPrivilegeTools.getInstance().hasDesignPrivilege(absolutePath, privileges));
    }

    /** 返回用户没有权限的数据连接 */
    public JSONArray getDataSourcePrivilege(String userName) throws Exception {
        PrivilegeManagerProvider pm = PrivilegeManager.getProviderInstance();
        JSONArray res = new JSONArray();
        // An empty result means nothing is withheld. This happens when data connection authority
        // is off or the name matches the root manager.
        if (!FSConfig.getProviderInstance().getAuthorizeAttr().isDataConnectionAuthority()
                || ComparatorUtils.equals(pm.getRootManagerName(), userName)) {//未启用数据连接权限或者为超级管理员
            return res;
        }
        long userId = UserControl.getInstance().getUser(userName);
        Set set = UserControl.getInstance().getAllDataConnectionPrivilegeNames(userId);
        Iterator iterator = DatasourceManager.getProviderInstance().getConnectionNameIterator();
        // Every configured connection name missing from the user's privilege names is reported as
        // {"name": ...}.
        while (iterator.hasNext()) {
            final String connectionName = (String) iterator.next();
            if (!set.contains(connectionName)) { 
                JSONObject connection = new JSONObject();
                connection.put("name", connectionName);
                res.put(connection);
            }
        }
        return res;
    }

    /** 对模板进行过滤 */
    public com.fr.file.filetree.FileNode[] getDesignFilterFile(String userName, com.fr.file.filetree.FileNode[] sources, ArrayList children) throws Exception {
        long userId = UserControl.getInstance().getUser(userName);
        FileNode[] result = sources;
        // The super manager gets `sources` back unchanged. For other users, `filterFile` adds the
        // permitted nodes to the caller's `children` list, which is then copied into the result.
        // Any entries already in `children` therefore also appear in the result.
        if (userId != UserControl.getInstance().getSuperManagerID()) {
            Set rolePrivileges = UserControl.getInstance().getAllTemplatePrivileges(userId);
            FSPrivilegeTools.getInstance().filterFile(sources, rolePrivileges, children, 3);
            result = new FileNode[children.size()];
            for (int i = 0; i < children.size(); i++) {
                result[i] = (FileNode) children.get(i);
            }
        }
        return result;
    }
    
    /**
     * 进行登陆验证
     * @param commonAuth 包含用户名和密码的包装类
     * @return 验证结果 
     * @throws Exception 验证过程中抛出的异常
     */
    public AuthenticateResult doAuthenticate(CommonAuthentication commonAuth) throws Exception {
		PrivilegeFilter privilegeFilter = PrivilegeManager.getProviderInstance().getPrivilegeFilter();
		// Without a privilege filter the id is -1.
		int filterId = privilegeFilter == null ? -1 :privilegeFilter.getID();
		// Only the root manager, or any user when the filter's ID is 1, goes on to username and
		// password checking. Everyone else gets a `FailResult` without their credentials being
		// examined.
		boolean mayLogIn = isRoot(commonAuth.getUserName()) || filterId == 1;
		if (!mayLogIn) {
			return new FailResult("No User & Password Exist!");
		}
    	return AuthenticationHelper.doAuthenticate(commonAuth, UserNamePassWordFSAuthenticationProvider.getInstance(), true);
    }
    
    /** 判断是否为管理员 */
    private boolean isRoot(String userName) {
    	// Reads the root name through `PrivilegeManager.getInstance`, whereas
    	// `getDataSourcePrivilege` uses `getProviderInstance`.
    	return ComparatorUtils.equals(userName, PrivilegeManager.getInstance().getRootManagerName());
    }

}
