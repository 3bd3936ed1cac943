/* Stand-in for the report server's platform database: an HSQLDB file database in the env folder's db/. */
package com.fr.web.core.db;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.io.File;

public class PlatformDB {
    public static final String DRIVER = "org.hsqldb.jdbcDriver";

    public static JDBCDatabaseConnection getDB() {
        String path = new File(FRContext.getCurrentEnv().getPath(), "db" + File.separator + "platform").getAbsolutePath();
        return new JDBCDatabaseConnection(DRIVER,
                "jdbc:hsqldb:file:" + path + ";hsqldb.tx=mvcc;hsqldb.write_delay=false", "sa", "");
    }
}
