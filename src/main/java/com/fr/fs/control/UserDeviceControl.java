/*
 * Records a user's device in the FR_USERDEVICE table of the platform database, creating the table
 * the first time a write finds it absent.
 */
package com.fr.fs.control;

import com.fr.data.core.db.DBUtils;
import com.fr.fs.base.entity.UserDeviceInfo;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 用户的移动设备, 存于平台数据库
 */
public class UserDeviceControl {
    private static final String TABLE_NAME = "FR_USERDEVICE";

    private static UserDeviceControl instance;

    public static UserDeviceControl getInstance() {
        if (instance == null) {
            instance = new UserDeviceControl();
        }
        return instance;
    }

    /**
     * Each call opens its own connection and runs the table check on it before the insert, so the
     * first insert on a fresh database creates the table before writing.
     */
    public void addUserDeviceInfo(UserDeviceInfo info) throws Exception {
        Connection con = PlatformDB.getDB().createConnection();
        PreparedStatement ps = null;
        try {
            checkTable(con);
            // Values go in as bound parameters; only the constant table name is concatenated into
            // the SQL.
            ps = con.prepareStatement("INSERT INTO " + TABLE_NAME + " (username, macaddress, devicename, passed) VALUES (?, ?, ?, ?)");
            ps.setString(1, info.getUsername());
            ps.setString(2, info.getMacAddress());
            ps.setString(3, info.getDeviceName());
            ps.setBoolean(4, info.isPassed());
            ps.executeUpdate();
        } finally {
            // Statement and connection are closed even when the check or the insert throws, and
            // the exception still reaches the caller.
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * Looks the table up by name through JDBC metadata with no catalog, schema or type filter; any
     * returned row counts as present.
     */
    private void checkTable(Connection con) throws Exception {
        ResultSet rs = con.getMetaData().getTables(null, null, TABLE_NAME, null);
        boolean exists = rs.next();
        // The result set is closed before any DDL runs on the same connection.
        DBUtils.closeResultSet(rs);
        if (!exists) {
            Statement stmt = con.createStatement();
            try {
                // Creates the four columns the insert above writes, in the same order.
                stmt.executeUpdate("CREATE TABLE " + TABLE_NAME
                        + " (username VARCHAR(255), macaddress VARCHAR(255), devicename VARCHAR(255), passed BOOLEAN)");
            } finally {
                DBUtils.closeStatement(stmt);
            }
        }
    }
}
