/*
 * Read-only lookup of departments: by ID, by name under a parent department, or all of them.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Department;

import java.util.List;

/**
 * 部门的访问对象
 */
public interface DepartmentDAO {

    Department findByNameAndPid(String name, long pid) throws Exception;

    Department findByID(long id) throws Exception;

    List<Department> findAll() throws Exception;
}
