/*
 * Calendar trigger stored in fr_calendar_itrigger. Its mapper appends end time and six calendar
 * columns to ITrigger's id and start-time mappers, and createJSONConfig adds the same six values
 * to the base JSON, which ITrigger.equals compares.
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
 * Runs a task at a time of day (hours, minutes) on the chosen week days, month days and months.
 */
public class CalendarITrigger extends ITrigger {
    public static final String TABLE_NAME = "fr_calendar_itrigger";

    /**
     * Column order is the base mappers first, then end time, minutes, hours and day type, then the
     * three text lists, each held in a VARCHAR of 255.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            CalendarITrigger.class, new Table(TABLE_NAME),
            (FieldColumnMapper[]) ArrayUtils.addAll(ITRIGGER_FIELDMAPPER, new FieldColumnMapper[]{
                    EndTimeFieldMapper,
                    new CommonFieldColumnMapper("minutes", Types.INTEGER, "minutes", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("hours", Types.INTEGER, "hours", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("dayType", Types.INTEGER, "day_type", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("weekDays", Types.VARCHAR, "week_days", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("monthDays", Types.VARCHAR, "month_days", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("months", Types.VARCHAR, "months", new ColumnSize(255), true)
            }));

    private int minutes;
    private int hours;
    private int dayType;
    private String weekDays;
    private String monthDays;
    private String months;

    /**
     * Prefix 3 marks calendar triggers in the id a task keeps; the other kinds use 1, 2 and 4.
     */
    public String getITriggerIdPrefix() {
        return "3";
    }

    public JSONObject createJSONConfig() throws JSONException {
        // All six calendar values are always put, so two triggers that differ only in one of them
        // are unequal.
        return super.createJSONConfig().put("minutes", minutes).put("hours", hours).put("dayType", dayType)
                .put("weekDays", weekDays).put("monthDays", monthDays).put("months", months);
    }
}
