/*
 * Makes sure the company role tables hold the catch-all department, the catch-all post and the
 * role joining them. initData looks each one up by its identifying fields and saves only what is
 * missing. It builds the role from the ids of the rows it found or saved, so running it again on a
 * filled database adds nothing.
 */
package com.fr.fs.datainit;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.web.FSConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职位角色表的初始数据:不作检查的部门("所有部门", 父ID为-2)、职务("所有职务")与它们组成的职位角色.
 * 部门与职务的ID都是0, 用户缓存以0认出"所有"
 */
public class CompanyRoleDataInitJob implements DataInitJob {

    private static final long ALL_DEPARTMENT_PID = -2L;

    private static CompanyRoleDataInitJob instance = new CompanyRoleDataInitJob();

    public static CompanyRoleDataInitJob getInstance() {
        return instance;
    }

    /**
     * 缺少哪个就补上哪个
     */
    public void initData(DataAccessObjectSession session) throws Exception {
        // A department counts as present only when both its name and its parent id match, so a
        // department with the same name under another parent does not stop the insert.
        Map fields = new HashMap(2);
        fields.put(EntityDAOConstants.DEPARTMENT.FIELD_NAME_NAME, FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
        fields.put(EntityDAOConstants.DEPARTMENT.FIELD_NAME_PID, ALL_DEPARTMENT_PID);
        List departments = session.listByFieldValues(Department.class, fields);
        Department department;
        if (departments.isEmpty()) {
            department = new Department(0L, FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", ALL_DEPARTMENT_PID);
            session.save(department);
        } else {
            department = (Department) departments.get(0);
        }

        List posts = session.listByFieldValue(Post.class, EntityDAOConstants.POST.FIELD_NAME_NAME, FSConstants.COMPANYROLE.POST_ALL_NAME);
        Post post;
        if (posts.isEmpty()) {
            post = new Post(FSConstants.COMPANYROLE.POST_ALL_NAME, "");
            // This Post constructor takes no id, so the id is set before saving.
            post.setId(0L);
            session.save(post);
        } else {
            post = (Post) posts.get(0);
        }

        Map roleFields = new HashMap(2);
        // Uses the ids of the rows actually found or saved, so the role links whichever department
        // and post exist instead of assuming 0.
        roleFields.put(EntityDAOConstants.COMPANYROLECONSTANTS.FIELD_DEPARTMENT, department.getId());
        roleFields.put(EntityDAOConstants.COMPANYROLECONSTANTS.FIELD_POST, post.getId());
        if (session.listByFieldValues(CompanyRole.class, roleFields).isEmpty()) {
            CompanyRole role = new CompanyRole(post.getId(), department.getId(), "");
            session.save(role);
        }
    }
}
