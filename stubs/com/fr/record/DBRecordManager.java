/*
 * Stand-in for the report server's access-record database: an HSQLDB file database in the env
 * folder's db/, whose record tables are created empty when missing.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBRecordManager {
    public static final String[] RECORD_TABLES = new String[]{"fr_exerecord", "fr_exprecord", "fr_ptrecord"};

    public static JDBCDatabaseConnection getDB() throws Exception {
        String path = new File(FRContext.getCurrentEnv().getPath(), "db" + File.separator + "record").getAbsolutePath();
        JDBCDatabaseConnection db = new JDBCDatabaseConnection(PlatformDB.DRIVER,
                "jdbc:hsqldb:file:" + path + ";hsqldb.write_delay=false", "sa", "");
        createTables(db);
        return db;
    }

    private static void createTables(JDBCDatabaseConnection db) throws Exception {
        Connection con = db.createConnection();
        try {
            for (String table : RECORD_TABLES) {
                ResultSet rs = con.getMetaData().getTables(null, null, table.toUpperCase(), null);
                boolean exists = rs.next();
                rs.close();
                if (!exists) {
                    Statement st = con.createStatement();
                    st.executeUpdate("CREATE TABLE " + table + " (tname VARCHAR(255), logtime TIMESTAMP, type INTEGER,"
                            + " ip VARCHAR(50), userrole VARCHAR(255), username VARCHAR(255))");
                    st.close();
                }
            }
        } finally {
            DBUtils.closeConnection(con);
        }
    }
}
