/* Stand-in for the report server's data source settings type: named JDBC connections and named table data. */
package com.fr.file;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.stable.file.XMLFileManagerProvider;

import java.util.Iterator;

public interface DatasourceManagerProvider extends XMLFileManagerProvider {

    Iterator<String> getConnectionNameIterator();

    JDBCDatabaseConnection getConnection(String name);

    void putConnection(String name, JDBCDatabaseConnection connection);

    DBTableData getTableData(String name);
}
