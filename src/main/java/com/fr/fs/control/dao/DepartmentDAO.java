package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Department;

/**
 * 部门的访问对象
 */
public interface DepartmentDAO {

    Department findByNameAndPid(String name, long pid) throws Exception;
}
