/*
 * An output file action that names a printer. analyzeJSON reads printerName from a JSON config,
 * createJSONConfig adds it to the base id, and OBJECT_MAPPER stores the id and printer name in
 * table fr_schedule_print.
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
 * Prints the output report on the named printer.
 */
public class PrintRWorkbookAction extends OutputFileAction {
    public static final String TABLE_NAME = "fr_schedule_print";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            PrintRWorkbookAction.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true)});

    private String printerName;

    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        // A missing key gives null rather than an empty string, and the column holds at most 255
        // characters.
        printerName = jo.optString("printerName", null);
        return this;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("printerName", printerName);
    }
}
