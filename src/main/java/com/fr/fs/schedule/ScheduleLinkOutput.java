/*
 * Stored row that pairs a schedule output id with the file entry id made from it, mapped to table
 * fstlo.
 */
package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * Links a schedule output to the file entry made from it.
 */
public class ScheduleLinkOutput extends DAOBean {
    public static final String TABLE_NAME = "fstlo";

    /**
     * Maps id as the primary key, and outputId and fileEntryId as BIGINT columns.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            ScheduleLinkOutput.class, new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("outputId", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("fileEntryId", Types.BIGINT, new ColumnSize(10))});

    /**
     * No accessors are declared for these ids.
     */
    private long outputId;
    private long fileEntryId;
}
