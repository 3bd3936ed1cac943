/*
 * Gives read-only department lookups by name within a parent, by ID and for the whole set, each
 * forwarded to the shared TableDataSyncDB instance.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Department;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.DepartmentDAO;

import java.util.List;

/**
 * 基于数据集的部门DAO
 */
public class TableDataDepartmentDAO implements DepartmentDAO {
    private static TableDataDepartmentDAO instance;

    /**
     * Builds the single instance on first use and returns it afterwards.
     */
    public static TableDataDepartmentDAO getInstance() {
        if (instance == null) {
            instance = new TableDataDepartmentDAO();
        }
        return instance;
    }

    /**
     * The name alone is not the key: the parent ID pid narrows the match.
     */
    public Department findByNameAndPid(String name, long pid) throws Exception {
        return TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid(name, pid);
    }

    public Department findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findDepartmentByID(id);
    }

    public List<Department> findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllDepartment();
    }
}
