/*
 * One-shot trigger stored in fr_once_itrigger with only the base id and start-time columns and no
 * end time; prefix 1 marks it in task ids.
 */
package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;

/**
 * Runs a task once, at its start time.
 */
public class OnceITrigger extends ITrigger {
    public static final String TABLE_NAME = "fr_once_itrigger";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            OnceITrigger.class, new Table(TABLE_NAME), ITRIGGER_FIELDMAPPER);

    public String getITriggerIdPrefix() {
        return "1";
    }
}
