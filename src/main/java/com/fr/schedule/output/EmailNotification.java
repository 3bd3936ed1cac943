/*
 * An output file action that mails files. analyzeJSON fills the address, subject, body and flag
 * fields from a JSON config, and createJSONConfig writes them back under the same keys after the
 * base id. OBJECT_MAPPER maps each field to a column of fr_schedule_email with the same name. The
 * equals method inherited from OutputFileAction compares two notifications through these configs.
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
 * Mails the output files to the given addresses (or to the users of the given roles).
 */
public class EmailNotification extends OutputFileAction {
    public static final String TABLE_NAME = "fr_schedule_email";

    /**
     * The address columns are sized 1024, the subject 255 and the body 4095.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            EmailNotification.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress", new ColumnSize(1024), true),
            new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress", new ColumnSize(1024), true),
            new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress", new ColumnSize(1024), true),
            new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject", new ColumnSize(255), true),
            new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent", new ColumnSize(4095), true),
            new CommonFieldColumnMapper("canPreviewAttach", Types.BOOLEAN, "canPreviewAttach", new ColumnSize(20), true),
            new CommonFieldColumnMapper("isRole", Types.BOOLEAN, "isRole", new ColumnSize(20), false)});

    private String toAddress;
    private String ccAddress;
    private String bccAddress;
    private String subject;
    private String bodyContent;
    private boolean canPreviewAttach;
    private boolean isRole;

    public OutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        // Missing keys give null for the strings and false for the two flags, so a partial config
        // clears the fields it leaves out rather than keeping their old values.
        toAddress = jo.optString("toAddress", null);
        ccAddress = jo.optString("ccAddress", null);
        bccAddress = jo.optString("bccAddress", null);
        subject = jo.optString("subject", null);
        bodyContent = jo.optString("bodyContent", null);
        canPreviewAttach = jo.optBoolean("canPreviewAttach");
        isRole = jo.optBoolean("isRole");
        return this;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return super.createJSONConfig().put("toAddress", toAddress).put("ccAddress", ccAddress)
                .put("bccAddress", bccAddress).put("subject", subject).put("bodyContent", bodyContent)
                .put("canPreviewAttach", canPreviewAttach).put("isRole", isRole);
    }
}
