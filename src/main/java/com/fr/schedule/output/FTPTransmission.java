/*
 * An output file action that uploads files to an FTP server. analyzeJSON reads the server address,
 * port, save path, user name and password from a JSON config, and createJSONConfig writes them
 * back under the same keys after the base id. OBJECT_MAPPER stores each of them in a column of
 * fr_schedule_ftp with the same name.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * Sends the output files to a folder of an FTP server.
 */
public class FTPTransmission extends OutputFileAction {
    public static final String TABLE_NAME = "fr_schedule_ftp";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            FTPTransmission.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, "serverAddress", new ColumnSize(255), true),
            new CommonFieldColumnMapper("port", Types.INTEGER, "port", new ColumnSize(255), true),
            new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath", new ColumnSize(255), true),
            new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(255), true),
            new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(255), true)});

    private String serverAddress;
    private int port;
    private String savePath;
    private String username;
    private String password;

    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        // Missing string keys give null, so a partial config clears the fields it leaves out.
        serverAddress = jo.optString("serverAddress", null);
        // A missing port gives 0, so a config without a port yields port 0.
        port = jo.optInt("port");
        savePath = jo.optString("savePath", null);
        username = jo.optString("username", null);
        password = jo.optString("password", null);
        return this;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("serverAddress", serverAddress).put("port", port)
                .put("savePath", savePath).put("username", username).put("password", password);
    }
}
