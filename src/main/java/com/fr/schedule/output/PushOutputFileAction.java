/*
 * An output file action that holds the text of a pushed message. analyzeJSON reads content from a
 * JSON config, createJSONConfig adds it to the base id, and OBJECT_MAPPER stores the id and
 * content in table fr_schedule_push.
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
 * Pushes a message with the given content about the output to its users.
 */
public class PushOutputFileAction extends OutputFileAction {
    public static final String TABLE_NAME = "fr_schedule_push";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            PushOutputFileAction.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("content", Types.VARCHAR, "content", new ColumnSize(255), true)});

    private String content;

    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        // A missing key gives null rather than an empty string, and the column holds at most 255
        // characters.
        content = jo.optString("content", null);
        return this;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("content", content);
    }
}
