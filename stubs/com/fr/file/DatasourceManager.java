/* Stand-in for the report server's data source settings: named JDBC connections and named table data (a
 * connection name and a query), persisted as the resource datasource.xml of the current environment. */
package com.fr.file;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class DatasourceManager extends XMLFileManager implements DatasourceManagerProvider {
    private static DatasourceManager manager;

    private Map<String, JDBCDatabaseConnection> connections = new ConcurrentSkipListMap<String, JDBCDatabaseConnection>();
    private Map<String, DBTableData> tableDatas = new ConcurrentSkipListMap<String, DBTableData>();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                manager = null;
            }
        });
    }

    public static synchronized DatasourceManager getInstance() {
        if (manager == null) {
            manager = new DatasourceManager();
            manager.readXMLFile();
        }
        return manager;
    }

    public static DatasourceManagerProvider getProviderInstance() {
        return getInstance();
    }

    public String fileName() {
        return "datasource.xml";
    }

    public Iterator<String> getConnectionNameIterator() {
        return connections.keySet().iterator();
    }

    public JDBCDatabaseConnection getConnection(String name) {
        return name == null ? null : connections.get(name);
    }

    public void putConnection(String name, JDBCDatabaseConnection connection) {
        connections.put(name, connection);
    }

    public DBTableData getTableData(String name) {
        return name == null ? null : tableDatas.get(name);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            connections.clear();
            tableDatas.clear();
        } else if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
            connections.put(reader.getAttrAsString("name", ""), new JDBCDatabaseConnection(
                    reader.getAttrAsString("driver", null), reader.getAttrAsString("url", null),
                    reader.getAttrAsString("user", null), reader.getAttrAsString("password", null)));
        } else if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            tableDatas.put(reader.getAttrAsString("name", ""),
                    new DBTableData(reader.getAttrAsString("connection", null), reader.getElementValue().trim()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatasourceManager");
        for (Map.Entry<String, JDBCDatabaseConnection> entry : connections.entrySet()) {
            JDBCDatabaseConnection conn = entry.getValue();
            writer.startTAG("Connection").attr("name", entry.getKey()).attr("driver", conn.getDriver())
                    .attr("url", conn.getURL()).attr("user", conn.getUser()).attr("password", conn.getPassword()).end();
        }
        for (Map.Entry<String, DBTableData> entry : tableDatas.entrySet()) {
            writer.startTAG("TableData").attr("name", entry.getKey()).attr("connection", entry.getValue().getConnectionName())
                    .textNode(entry.getValue().getQuery()).end();
        }
        writer.end();
    }
}
