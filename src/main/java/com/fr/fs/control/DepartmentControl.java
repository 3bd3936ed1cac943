/*
 * Reads departments through the DepartmentDAO reached via FSConfig, walks pid links to build each
 * department's chain of ancestors, and uses that chain both for full display names and for
 * matching users. The user queries scan every user and every job, keeping a job when the given
 * department lies on the chain of the job's department, so descendants match too.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 部门
 */
public class DepartmentControl {
    // 不限部门的节点的父ID
    static final long DEPARTMENT_ALL_PID = -2L;

    /**
     * Created lazily on the first getInstance call.
     */
    private static DepartmentControl instance;

    public static DepartmentControl getInstance() {
        if (instance == null) {
            instance = new DepartmentControl();
        }
        return instance;
    }

    private DepartmentDAO getDAO() {
        return FSConfig.getProviderInstance().getControl().getDepartmentDAO();
    }

    public Department getDepartment(long id) throws Exception {
        // A negative id returns null without a DAO call; this is what ends the ancestor walk at a
        // negative pid, including DEPARTMENT_ALL_PID.
        return id < 0 ? null : getDAO().findByID(id);
    }

    /**
     * 部门自身及其所有上级部门的ID, 自身在前; 部门不存在时为空
     */
    public Long[] getDepartmentIDPath(long id) throws Exception {
        List<Long> path = new ArrayList<Long>();
        Department department = getDepartment(id);
        // The contains check stops on a cycle: if A's parent is B and B's parent is A, the path is
        // [A, B].
        while (department != null && !path.contains(department.getId())) {
            path.add(department.getId());
            department = getDepartment(department.getPid());
        }
        // Example: department 5 with pid 3, and 3 with pid -1, gives [5, 3].
        return path.toArray(new Long[path.size()]);
    }

    public String getDepartmentShowName(long id) {
        try {
            // Defaults to a comma separator; any failure is logged and turned into null.
            return getDepartmentShowName(id, ",");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从最上级部门到此部门的名称, 以separator相连; 部门不存在时为null
     */
    public String getDepartmentShowName(long id, String separator) throws Exception {
        Long[] path = getDepartmentIDPath(id);
        if (path.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Walks the path backwards so the topmost department comes first: [5, 3] gives "name of
        // 3,name of 5".
        for (int i = path.length - 1; i >= 0; i--) {
            sb.append(getDepartment(path[i]).getName());
            if (i > 0) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 所有部门的ID, 上级ID与名称; containAll为false时不含不限部门的节点
     */
    public JSONArray getAllDepartmentInfo(boolean containAll) throws Exception {
        JSONArray ja = new JSONArray();
        for (Department department : getDAO().findAll()) {
            if (!containAll && department.getPid() == DEPARTMENT_ALL_PID) {
                continue;
            }
            JSONObject jo = new JSONObject();
            jo.put("id", department.getId());
            jo.put("pid", department.getPid());
            jo.put("text", department.getName());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 在此部门或其下级部门任职的用户
     */
    public Set<User> getUsers(long departmentID) throws Exception {
        Set<User> users = new HashSet<User>();
        // A user with several jobs in the subtree is added once, as far as User's equals allows.
        for (Object[] userAndJob : getUserAndJobs(departmentID)) {
            users.add((User) userAndJob[0]);
        }
        return users;
    }

    /**
     * 在此部门或其下级部门任职的用户与其职务
     */
    public JSONArray getUserAndPostsInfo(long departmentID) throws Exception {
        JSONArray ja = new JSONArray();
        // One entry per matching job, so a user can appear more than once with different posts.
        for (Object[] userAndJob : getUserAndJobs(departmentID)) {
            User user = (User) userAndJob[0];
            long postID = ((RelationObject) userAndJob[1]).getValueID(Post.class);
            JSONObject jo = new JSONObject();
            jo.put("userid", user.getId());
            jo.put("username", user.getUsername());
            jo.put("realname", user.getRealname());
            jo.put("postid", postID);
            jo.put("postname", PostControl.getInstance().getPostName(postID));
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 在此部门任此职务的用户
     */
    public JSONArray getUserInfoByDepartAndPost(long departmentID, long postID) throws Exception {
        JSONArray ja = new JSONArray();
        // Matches the exact department only, not its descendants.
        for (Long userID : FSConfig.getProviderInstance().getControl().getUserDAO().getUserSet(departmentID, postID)) {
            User user = UserControl.getInstance().getUser(userID.longValue());
            // Ids whose user no longer exists are skipped.
            if (user != null) {
                JSONObject jo = new JSONObject();
                jo.put("userid", user.getId());
                jo.put("text", user.getUsername());
                ja.put(jo);
            }
        }
        return ja;
    }

    private List<Object[]> getUserAndJobs(long departmentID) throws Exception {
        List<Object[]> result = new ArrayList<Object[]>();
        for (Object obj : UserControl.getInstance().findAllUserWithoutSort()) {
            User user = (User) obj;
            for (RelationObject job : FSConfig.getProviderInstance().getControl().getUserDAO().getJobSet(user.getId())) {
                // The path starts with the job's own department, so a job matches when its
                // department is the given one or any descendant of it; each job costs one ancestor
                // walk.
                if (Arrays.asList(getDepartmentIDPath(job.getValueID(Department.class))).contains(departmentID)) {
                    result.add(new Object[]{user, job});
                }
            }
        }
        return result;
    }
}
