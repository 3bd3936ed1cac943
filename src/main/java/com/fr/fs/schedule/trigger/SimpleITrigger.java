/*
 * Repeating trigger stored in fr_simple_itrigger. The mapper adds repeat count, end time, interval
 * and its unit to the base columns, and createJSONConfig adds the three numbers to the base JSON.
 */
package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.sql.Types;

/**
 * Runs a task from its start time every interval (in the given unit), a number of times or until
 * its end time.
 */
public class SimpleITrigger extends ITrigger {
    public static final String TABLE_NAME = "fr_simple_itrigger";

    /**
     * End time is mapped here between repeat count and interval, whereas OnceITrigger maps none.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            SimpleITrigger.class, new Table(TABLE_NAME),
            (FieldColumnMapper[]) ArrayUtils.addAll(ITRIGGER_FIELDMAPPER, new FieldColumnMapper[]{
                    new CommonFieldColumnMapper("repeatCount", Types.INTEGER, "repeat_count", new ColumnSize(5), true),
                    EndTimeFieldMapper,
                    new CommonFieldColumnMapper("recurrenceInterval", Types.INTEGER, "recurrence_interval", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("recurrenceIntervalUnit", Types.INTEGER, "recurrence_interval_unit", new ColumnSize(10), true)
            }));

    private int repeatCount;
    private int recurrenceInterval;
    private int recurrenceIntervalUnit;

    public String getITriggerIdPrefix() {
        // Prefix 2 marks simple triggers in a task's stored trigger id.
        return "2";
    }

    /**
     * Count and interval have setters here; the unit has none in this class and starts at 0.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRecurrenceInterval(int recurrenceInterval) {
        this.recurrenceInterval = recurrenceInterval;
    }

    public JSONObject createJSONConfig() throws JSONException {
        // All three numbers are always put, even at their default 0, so they take part in
        // ITrigger.equals.
        return super.createJSONConfig().put("repeatCount", repeatCount)
                .put("recurrenceInterval", recurrenceInterval)
                .put("recurrenceIntervalUnit", recurrenceIntervalUnit);
    }
}
