/*
 * An output file action that names a user class. analyzeJSON reads className from a JSON config,
 * createJSONConfig adds it to the base id, and OBJECT_MAPPER stores the id and class name as the
 * two columns of table fr_schedule_classaction.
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
 * Hands the output files to a user class, named by its class name.
 */
public class ClassOutputFileAction extends OutputFileAction {
    public static final String TABLE_NAME = "fr_schedule_classaction";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            ClassOutputFileAction.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("className", Types.VARCHAR, "className", new ColumnSize(255), true)});

    private String className;

    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        // A missing key gives null rather than an empty string, and the column holds at most 255
        // characters.
        className = jo.optString("className", null);
        return this;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("className", className);
    }
}
