/* Stand-in for the report server's object-table mapper: a stored class, its table, its field-column mappers
 * (primary key, columns, foreign keys, relations), its unique column groups and its data init job. Mappers
 * registered here are the ones a DataAccessObjectSession finds by class. */
package com.fr.data.dao;

import com.fr.data.core.db.TableName;
import com.fr.data.core.db.dml.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectTableMapper {
    private static final Map<Class, ObjectTableMapper> REGISTRY = new LinkedHashMap<Class, ObjectTableMapper>();

    private Class clazz;
    private String tableName;
    private FieldColumnMapper[] fieldColumnMappers;
    private String[][] uniqueColumnGroups;
    private int mode;
    private DataInitJob dataInitJob;

    public ObjectTableMapper(Class clazz, TableName tableName, FieldColumnMapper[] mappers, int mode) {
        this(clazz, tableName.getFullName(), mappers, null, mode, null);
    }

    public ObjectTableMapper(Class clazz, TableName tableName, FieldColumnMapper[] mappers, String[][] uniqueColumnGroups) {
        this(clazz, tableName.getFullName(), mappers, uniqueColumnGroups, 0, null);
    }

    public ObjectTableMapper(Class clazz, TableName tableName, FieldColumnMapper[] mappers, String[][] uniqueColumnGroups, int mode) {
        this(clazz, tableName.getFullName(), mappers, uniqueColumnGroups, mode, null);
    }

    public ObjectTableMapper(Class clazz, TableName tableName, FieldColumnMapper[] mappers, String[][] uniqueColumnGroups,
                             DataInitJob dataInitJob) {
        this(clazz, tableName.getFullName(), mappers, uniqueColumnGroups, 0, dataInitJob);
    }

    public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] mappers) {
        this(clazz, table.getName(), mappers, null, 0, null);
    }

    public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] mappers, int mode) {
        this(clazz, table.getName(), mappers, null, mode, null);
    }

    private ObjectTableMapper(Class clazz, String tableName, FieldColumnMapper[] mappers, String[][] uniqueColumnGroups,
                              int mode, DataInitJob dataInitJob) {
        this.clazz = clazz;
        this.tableName = tableName;
        this.fieldColumnMappers = mappers == null ? new FieldColumnMapper[0] : mappers;
        this.uniqueColumnGroups = uniqueColumnGroups == null ? new String[0][] : uniqueColumnGroups;
        this.mode = mode;
        this.dataInitJob = dataInitJob;
    }

    /**
     * Makes the mapper the one sessions use for its class.
     */
    public static synchronized void register(ObjectTableMapper mapper) {
        if (mapper != null) {
            REGISTRY.put(mapper.getClazz(), mapper);
        }
    }

    /**
     * The registered mapper of the class, or of its nearest registered superclass; null if none.
     */
    public static synchronized ObjectTableMapper getMapper(Class c) {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            ObjectTableMapper mapper = REGISTRY.get(k);
            if (mapper != null) {
                return mapper;
            }
        }
        return null;
    }

    public static synchronized ObjectTableMapper[] getRegisteredMappers() {
        return REGISTRY.values().toArray(new ObjectTableMapper[REGISTRY.size()]);
    }

    public Class getClazz() {
        return clazz;
    }

    public String getTableName() {
        return tableName;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    public String[][] getUniqueColumnGroups() {
        return uniqueColumnGroups;
    }

    public DataInitJob getDataInitJob() {
        return dataInitJob;
    }

    public PrimaryKeyFCMapper getPrimaryKey() {
        for (FieldColumnMapper m : fieldColumnMappers) {
            if (m instanceof PrimaryKeyFCMapper) {
                return (PrimaryKeyFCMapper) m;
            }
        }
        return null;
    }

    /**
     * The mappers that own a column, primary key first as declared.
     */
    public List<FieldColumnMapper> getColumnMappers() {
        List<FieldColumnMapper> list = new ArrayList<FieldColumnMapper>();
        for (FieldColumnMapper m : fieldColumnMappers) {
            if (m != null && m.hasColumn()) {
                list.add(m);
            }
        }
        return list;
    }

    public List<RelationFCMapper> getRelationMappers() {
        List<RelationFCMapper> list = new ArrayList<RelationFCMapper>();
        for (FieldColumnMapper m : fieldColumnMappers) {
            if (m instanceof RelationFCMapper) {
                list.add((RelationFCMapper) m);
            }
        }
        return list;
    }

    /**
     * The column mapper whose field or column has the name (field first, then column, ignoring case); null if none.
     */
    public FieldColumnMapper findColumnMapper(String name) {
        List<FieldColumnMapper> columns = getColumnMappers();
        for (FieldColumnMapper m : columns) {
            if (m.getFieldName().equals(name)) {
                return m;
            }
        }
        for (FieldColumnMapper m : columns) {
            if (m.getColumnName().equalsIgnoreCase(name) || m.getFieldName().equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }
}
