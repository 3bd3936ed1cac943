/*
 * Reads departments from the platform database on a new session per call, returning null when a
 * single lookup finds nothing.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.dao.PlatformDataAccessObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台数据库中的部门
 */
public class HSQLDepartmentDAO extends PlatformDataAccessObject implements DepartmentDAO {

    /**
     * Built eagerly when the class loads.
     */
    private static HSQLDepartmentDAO instance = new HSQLDepartmentDAO();

    public static HSQLDepartmentDAO getInstance() {
        return instance;
    }

    /**
     * Matches both the name and the parent ID, so the same name can exist under different parents.
     * Example: Sales with pid 3 finds only a Sales whose parent is 3. If several match, the first
     * row returned wins.
     */
    public Department findByNameAndPid(String name, long pid) throws Exception {
        Map fields = new HashMap(2);
        fields.put(EntityDAOConstants.DEPARTMENT.FIELD_NAME_NAME, name);
        fields.put(EntityDAOConstants.DEPARTMENT.FIELD_NAME_PID, pid);
        List list = createSession().listByFieldValues(Department.class, fields);
        return list.isEmpty() ? null : (Department) list.get(0);
    }

    public Department findByID(long id) throws Exception {
        return (Department) createSession().load(Department.class, id);
    }

    public List<Department> findAll() throws Exception {
        return createSession().list(Department.class);
    }
}
