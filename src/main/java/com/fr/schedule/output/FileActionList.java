/*
 * Groups the actions taken on a schedule output's files: one field for each built-in action kind
 * and a string for the plugin kinds. createJSONConfig builds a JSON object from the id, the config
 * of each non-null action under its own key, and the parsed plugin string. equals compares two
 * lists by those configs, and the table mapper reuses the column mappers of
 * SchedulePlateMappers.FILEACTIONLIST.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.SchedulePlateMappers;

/**
 * The actions done with a schedule output's files: the built-in kinds, each stored in its own
 * table, and the plugin kinds as a JSON map of action class name to action config.
 */
public class FileActionList extends DAOBean {
    public static final String TABLE_NAME = "fr_schedule_actionlist";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class,
            new Table(TABLE_NAME), SchedulePlateMappers.FILEACTIONLIST.OBJECT_MAPPER.getFieldColumnMappers());

    private EmailNotification emailNotification;
    private FTPTransmission ftpTransmission;
    private PrintRWorkbookAction printRWorkbookAction;
    private ClassOutputFileAction classOutputFileAction;
    private PushOutputFileAction pushOutputFileAction;
    private String extraOutputFileActions;

    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    public void setExtraOutputFileActions(String extraOutputFileActions) {
        this.extraOutputFileActions = extraOutputFileActions;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject().put("id", getId());
        putAction(jo, "emailNotification", emailNotification);
        putAction(jo, "ftpTransmission", ftpTransmission);
        putAction(jo, "printRWorkbookAction", printRWorkbookAction);
        putAction(jo, "classOutputFileAction", classOutputFileAction);
        putAction(jo, "pushOutputFileAction", pushOutputFileAction);
        // The plugin string is parsed again on every call, so a string that is not a JSON object
        // fails here, and equals then returns false.
        if (extraOutputFileActions != null) {
            jo.put("extraOutputFileActions", new JSONObject(extraOutputFileActions));
        }
        return jo;
    }

    private static void putAction(JSONObject jo, String key, OutputFileAction action) throws JSONException {
        // A null action leaves its key out of the JSON instead of writing a null value.
        if (action != null) {
            jo.put(key, action.createJSONConfig());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FileActionList)) {
            return false;
        }
        try {
            return createJSONConfig().equals(((FileActionList) obj).createJSONConfig());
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
