package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * When a schedule task runs. Each kind is stored in its own table; a task keeps the kind's id
 * prefix followed by the trigger's own id.
 */
public abstract class ITrigger extends DAOBean {

    public static final FieldColumnMapper[] ITRIGGER_FIELDMAPPER = new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, "start_time", new ColumnSize(20), true)
    };

    public static final FieldColumnMapper EndTimeFieldMapper = new CommonFieldColumnMapper(
            "endTime", Types.TIMESTAMP, "end_time", new ColumnSize(20), true);

    private Date startTime;
    private Date endTime;

    /**
     * The digit that marks this kind of trigger in the id a task stores.
     */
    public abstract String getITriggerIdPrefix();

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("type", getITriggerIdPrefix());
        if (startTime != null) {
            jo.put("startTime", startTime.getTime());
        }
        if (endTime != null) {
            jo.put("endTime", endTime.getTime());
        }
        return jo;
    }

    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        try {
            return createJSONConfig().equals(((ITrigger) obj).createJSONConfig());
        } catch (JSONException e) {
            return false;
        }
    }

    public int hashCode() {
        return (int) getId();
    }
}
