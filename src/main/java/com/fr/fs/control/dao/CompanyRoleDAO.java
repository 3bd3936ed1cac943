/*
 * Data access for company roles, each tied to a department and a post, adding create, update,
 * lookup and removal to the privilege operations of RoleDAO.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * 职位角色(部门与职务)的访问对象
 */
public interface CompanyRoleDAO extends RoleDAO {

    void save(CompanyRole role) throws Exception;

    boolean deleteByID(long id) throws Exception;

    boolean update(long id, Department department, Post post, String description) throws Exception;

    CompanyRole findByID(long id) throws Exception;

    List<CompanyRole> findAll() throws Exception;

    /**
     * Takes one post and several departments; the platform implementation returns null if either
     * is null and otherwise gathers the matches for each department.
     */
    List<CompanyRole> findByPostAndDepartment(Long postId, Long[] departmentId) throws Exception;
}
