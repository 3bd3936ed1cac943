/*
 * Turns a stored control type code into the shared user data control instance for that type.
 */
package com.fr.fs.control;

import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.SyncDaoControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;

/**
 * 按配置中的类型创建用户数据控制
 */
public class UserDataControlFactory {

    public static UserDataControl create(int type) {
        // Type 1 gives table data and 2 the sync control; 0 and any unknown code fall back to the
        // platform database control.
        switch (type) {
            case 1:
                return TableDataDAOControl.getInstance();
            case 2:
                return SyncDaoControl.getInstance();
            default:
                return HSQLDBDAOControl.getInstance();
        }
    }
}
