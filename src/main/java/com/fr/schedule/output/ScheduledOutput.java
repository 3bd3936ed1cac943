/*
 * Describes one output of a schedule task. createJSONConfig writes the id, base file name,
 * description, folder entry id, the two by-user flags and the user names. It adds the format
 * number and the nested action list's config only when those objects are set. equals compares two
 * outputs through this JSON, so the nested action list takes part in the comparison. The table
 * mapper reuses the column mappers of SchedulePlateMappers.SCHEDULEDOUTPUT.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.fun.OutputFormatProcessor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.SchedulePlateMappers;

/**
 * What a schedule task outputs: the file's base name and format, the folder entry it goes to, the
 * users it is made for, and the actions done with it.
 */
public class ScheduledOutput extends DAOBean {
    public static final String TABLE_NAME = "fr_schedule_output";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduledOutput.class,
            new Table(TABLE_NAME), SchedulePlateMappers.SCHEDULEDOUTPUT.OBJECT_MAPPER.getFieldColumnMappers());

    private String baseFileName;
    private String description;
    private long folderEntryId;
    private boolean isCreateCPRByUsername;
    private boolean isSendEmailByUsername;
    private String usernames;
    /**
     * Any OutputFormatProcessor may be set here; only its format number reaches the JSON config.
     */
    private OutputFormatProcessor outputFileFormat;
    private FileActionList outputFileActionList;

    public void setBaseFileName(String baseFileName) {
        this.baseFileName = baseFileName;
    }

    public void setOutputFileFormat(OutputFormatProcessor outputFileFormat) {
        this.outputFileFormat = outputFileFormat;
    }

    public void setOutputFileActionList(FileActionList outputFileActionList) {
        this.outputFileActionList = outputFileActionList;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject().put("id", getId())
                .put("baseFileName", baseFileName)
                .put("description", description)
                .put("folderEntryId", folderEntryId)
                .put("isCreateCPRByUsername", isCreateCPRByUsername)
                .put("isSendEmailByUsername", isSendEmailByUsername)
                .put("usernames", usernames);
        // Without a format object the format key is left out instead of being written as 0.
        if (outputFileFormat != null) {
            jo.put("format", outputFileFormat.getFormat());
        }
        // The nested list's own createJSONConfig runs here, so a failure there, such as a plugin
        // string that is not valid JSON, fails this call too.
        if (outputFileActionList != null) {
            jo.put("outputFileActionList", outputFileActionList.createJSONConfig());
        }
        return jo;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ScheduledOutput)) {
            return false;
        }
        try {
            return createJSONConfig().equals(((ScheduledOutput) obj).createJSONConfig());
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The hash uses only the id, cast to int, so an id above the int range keeps just its low 32
     * bits; for example, id 4294967297 hashes to 1.
     */
    public int hashCode() {
        return (int) getId();
    }
}
