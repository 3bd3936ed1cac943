/*
 * Cron trigger stored in fr_cronexpression_itrigger, adding end time and a cron_expression VARCHAR
 * of 255 to the base columns.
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
 * Runs a task at the times a cron expression gives.
 */
public class CronExpressionITrigger extends ITrigger {
    public static final String TABLE_NAME = "fr_cronexpression_itrigger";

    /**
     * No other columns are mapped: the trigger is described only by its start, its end and the
     * expression.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            CronExpressionITrigger.class, new Table(TABLE_NAME),
            (FieldColumnMapper[]) ArrayUtils.addAll(ITRIGGER_FIELDMAPPER, new FieldColumnMapper[]{
                    EndTimeFieldMapper,
                    new CommonFieldColumnMapper("cronExpression", Types.VARCHAR, "cron_expression", new ColumnSize(255), true)
            }));

    private String cronExpression;

    public String getITriggerIdPrefix() {
        // Prefix 4 marks cron triggers in a task's stored trigger id.
        return "4";
    }

    public JSONObject createJSONConfig() throws JSONException {
        // Adds only the expression text to the base JSON.
        return super.createJSONConfig().put("cronExpression", cronExpression);
    }
}
