/* Stand-in for the report server's data access session: stores and loads objects over JDBC as the registered
 * ObjectTableMapper of their class describes, by reflection on the mapped fields. A mapper's table (and a
 * relation's link table) is created when missing, and its data init job runs right after. Without
 * beginTransaction each call works on its own connection; with it, calls share one connection until
 * closeTransaction. */
package com.fr.data.dao;

import com.fr.data.core.db.TableName;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.FRLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataAccessObjectSession {
    private static final Set<String> CHECKED_TABLES = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, Long> LAST_IDS = new HashMap<String, Long>();
    private static final Map<String, Class[]> LINK_TABLES = Collections.synchronizedMap(new LinkedHashMap<String, Class[]>());

    private JDBCDatabaseConnection database;
    private DatabaseAction action;
    private Connection connection;
    private Dialect dialect;

    public DataAccessObjectSession(JDBCDatabaseConnection database) {
        this(database, DatabaseAction.NORMAL);
    }

    public DataAccessObjectSession(JDBCDatabaseConnection database, DatabaseAction action) {
        this.database = database;
        this.action = action == null ? DatabaseAction.NORMAL : action;
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        ensureTables();
        try {
            if (connection == null) {
                connection = database.createConnection();
            }
            connection.setAutoCommit(false);
        } catch (Exception e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    public void commit() {
        try {
            if (connection != null && !connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    public void rollback() {
        try {
            if (connection != null && !connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        }
    }

    /**
     * Ends the transaction: work not committed is rolled back and the connection closed.
     */
    public void closeTransaction() {
        if (connection != null) {
            try {
                rollback();
            } finally {
                DBUtils.closeConnection(connection);
                connection = null;
            }
        }
    }

    private interface Work {
        Object run(Connection con) throws Exception;
    }

    /**
     * Runs the work on the transaction's connection, or else on a connection of its own, committed at the end.
     */
    private Object execute(Work work) {
        ensureTables();
        if (connection != null) {
            try {
                return work.run(connection);
            } catch (DAOException e) {
                throw e;
            } catch (Exception e) {
                throw toDAOException(e);
            }
        }
        Connection con = null;
        try {
            con = database.createConnection();
            con.setAutoCommit(false);
            Object result = work.run(con);
            con.commit();
            return result;
        } catch (Exception e) {
            try {
                if (con != null) {
                    con.rollback();
                }
            } catch (SQLException ignore) {
            }
            throw e instanceof DAOException ? (DAOException) e : toDAOException(e);
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    private static DAOException toDAOException(Exception e) {
        if (e instanceof SQLException && ((SQLException) e).getSQLState() != null
                && ((SQLException) e).getSQLState().startsWith("23")) {
            return new UniqueViolationException(e.getMessage());
        }
        return new DAOException(e.getMessage(), e);
    }

    private Dialect dialect(Connection con) {
        if (dialect == null) {
            dialect = DialectFactory.generateDialect(con);
        }
        return dialect;
    }

    // ---------------------------------------------------------------- reading

    /**
     * The object of the class with the id, or null when there is none.
     */
    public Object load(final Class clazz, final long id) {
        return execute(new Work() {
            public Object run(Connection con) throws Exception {
                return loadIn(con, clazz, id);
            }
        });
    }

    public List list(final Class clazz) {
        return listByFieldValues(clazz, new HashMap());
    }

    public List listByFieldValue(Class clazz, String fieldName, Object value) {
        Map fields = new HashMap();
        fields.put(fieldName, value);
        return listByFieldValues(clazz, fields);
    }

    /**
     * The objects of the class whose fields (or columns) named by the keys hold the values.
     */
    public List listByFieldValues(final Class clazz, final Map fieldValues) {
        final ObjectTableMapper mapper = mapperOf(clazz);
        return (List) execute(new Work() {
            public Object run(Connection con) throws Exception {
                return select(con, mapper, clazz, where(mapper, fieldValues));
            }
        });
    }

    // ---------------------------------------------------------------- writing

    /**
     * Inserts the object; a negative id is replaced by a new one. A repeated id or unique column group
     * throws UniqueViolationException.
     */
    public void save(final Object obj) {
        execute(new Work() {
            public Object run(Connection con) throws Exception {
                insert(con, mapperOf(obj.getClass()), obj);
                return null;
            }
        });
    }

    /**
     * Inserts an object carried over from another store, keeping its id when it has one.
     */
    public void transfer(Object obj) {
        save(obj);
    }

    /**
     * Writes the object's columns over its row. Gives false when there is no such row.
     */
    public boolean update(final Object obj) {
        return ((Boolean) execute(new Work() {
            public Object run(Connection con) throws Exception {
                return Boolean.valueOf(updateRow(con, mapperOf(obj.getClass()), obj));
            }
        })).booleanValue();
    }

    /**
     * Updates the object's row when it has one, else inserts it. Gives false, changing nothing, when that
     * would repeat a unique column group.
     */
    public boolean saveOrUpdate(final Object obj) {
        try {
            return ((Boolean) execute(new Work() {
                public Object run(Connection con) throws Exception {
                    ObjectTableMapper mapper = mapperOf(obj.getClass());
                    if (!updateRow(con, mapper, obj)) {
                        insert(con, mapper, obj);
                    }
                    return Boolean.TRUE;
                }
            })).booleanValue();
        } catch (UniqueViolationException e) {
            return false;
        }
    }

    /**
     * Updates the row whose fields hold the given values (taking that row's id), else inserts the object.
     */
    public boolean saveOrUpdateByFields(final Object obj, final Map fieldValues) {
        return ((Boolean) execute(new Work() {
            public Object run(Connection con) throws Exception {
                ObjectTableMapper mapper = mapperOf(obj.getClass());
                List<Long> ids = selectIds(con, mapper, where(mapper, fieldValues));
                if (ids.isEmpty()) {
                    insert(con, mapper, obj);
                } else {
                    setFieldValue(obj, mapper.getPrimaryKey(), ids.get(0));
                    updateRow(con, mapper, obj);
                }
                return Boolean.TRUE;
            }
        })).booleanValue();
    }

    /**
     * Deletes the object's row, with the rows that go with it.
     */
    public boolean delete(final Object obj) {
        final ObjectTableMapper mapper = mapperOf(obj.getClass());
        final Object id = getFieldValue(obj, mapper.getPrimaryKey());
        return id != null && delete(obj.getClass(), ((Number) id).longValue());
    }

    public boolean delete(final Class clazz, final long id) {
        final ObjectTableMapper mapper = mapperOf(clazz);
        return ((Boolean) execute(new Work() {
            public Object run(Connection con) throws Exception {
                return Boolean.valueOf(deleteRows(con, mapper, where(mapper.getPrimaryKey(), Long.valueOf(id))) > 0);
            }
        })).booleanValue();
    }

    public boolean deleteByPrimaryKey(Class clazz, long id) {
        return delete(clazz, id);
    }

    /**
     * Deletes every row of the class.
     */
    public int delete(Class clazz) {
        return deleteByFields(clazz, new HashMap());
    }

    /**
     * Deletes the rows of the class whose fields (or columns) named by the keys hold the values; gives the count.
     */
    public int deleteByFields(final Class clazz, final Map fieldValues) {
        final ObjectTableMapper mapper = mapperOf(clazz);
        return ((Integer) execute(new Work() {
            public Object run(Connection con) throws Exception {
                return Integer.valueOf(deleteRows(con, mapper, where(mapper, fieldValues)));
            }
        })).intValue();
    }

    // ---------------------------------------------------------------- relations

    /**
     * The related rows of the owner: the child beans of a one-to-many relation, else a RelationObject per link
     * row, holding beans when withObject, else ids.
     */
    public Set getRelatedSet(final RelationFCMapper relation, final Class ownerClass, final long ownerId, final boolean withObject) {
        ensureLinkTable(relation, ownerClass);
        return (Set) execute(new Work() {
            public Object run(Connection con) throws Exception {
                return relatedSet(con, relation, ownerClass, ownerId, withObject);
            }
        });
    }

    /**
     * Relates the value (a bean, an id, or a RelationObject) to the owner. Gives false when it already was.
     */
    public boolean addRelated(final RelationFCMapper relation, final Class ownerClass, final long ownerId, final Object value) {
        ensureLinkTable(relation, ownerClass);
        return ((Boolean) execute(new Work() {
            public Object run(Connection con) throws Exception {
                return Boolean.valueOf(addRelated(con, relation, ownerClass, ownerId, value));
            }
        })).booleanValue();
    }

    /**
     * Ends the relation of the value (a bean, an id, or a RelationObject) with the owner. Gives false when there was none.
     */
    public boolean removeRelated(final RelationFCMapper relation, final Class ownerClass, final long ownerId, final Object value) {
        ensureLinkTable(relation, ownerClass);
        return ((Boolean) execute(new Work() {
            public Object run(Connection con) throws Exception {
                return Boolean.valueOf(removeRelated(con, relation, ownerClass, ownerId, value));
            }
        })).booleanValue();
    }

    /**
     * The link table of the classes: the platform prefix and their simple names in order, joined by "_".
     */
    public static String linkTableName(Class[] classes) {
        String[] names = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            names[i] = classes[i].getSimpleName();
        }
        Arrays.sort(names);
        StringBuilder sb = new StringBuilder(TableName.PREFIX);
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? "" : "_").append(names[i]);
        }
        return sb.toString();
    }

    /**
     * The column of a link table that holds ids of the class.
     */
    public static String linkColumnName(Class clazz) {
        return clazz.getSimpleName().toLowerCase() + "id";
    }

    private Set relatedSet(Connection con, RelationFCMapper relation, Class ownerClass, long ownerId, boolean withObject) throws Exception {
        Set set = new HashSet();
        if (relation instanceof OToMRelationFCMapper) {
            OToMRelationFCMapper otm = (OToMRelationFCMapper) relation;
            ObjectTableMapper child = mapperOf(otm.getChildClass());
            set.addAll(select(con, child, otm.getChildClass(), where(child, otm.getForeignColumnName(), Long.valueOf(ownerId))));
            return set;
        }
        Class[] related = relation.getRelatedClasses();
        String table = ensureLinkTable(ownerClass, related);
        Dialect d = dialect(con);
        StringBuilder sql = new StringBuilder("SELECT ").append(d.column2SQL("id"));
        for (Class c : related) {
            sql.append(", ").append(d.column2SQL(linkColumnName(c)));
        }
        sql.append(" FROM ").append(d.table2SQL(table)).append(" WHERE ").append(d.column2SQL(linkColumnName(ownerClass))).append(" = ?");
        List<Object[]> rows = query(con, sql.toString(), new Object[]{Long.valueOf(ownerId)}, related.length + 1);
        for (Object[] row : rows) {
            Object[] values = new Object[related.length];
            for (int i = 0; i < related.length; i++) {
                Long id = row[i + 1] == null ? null : Long.valueOf(((Number) row[i + 1]).longValue());
                values[i] = withObject && id != null ? loadIn(con, related[i], id.longValue()) : id;
            }
            set.add(RelationObject.getInstance(((Number) row[0]).longValue(), ClassArrayKey.getInstance(related), values, withObject));
        }
        return set;
    }

    private Object loadIn(Connection con, Class clazz, long id) throws Exception {
        ObjectTableMapper mapper = mapperOf(clazz);
        List list = select(con, mapper, clazz, where(mapper.getPrimaryKey(), Long.valueOf(id)));
        return list.isEmpty() ? null : list.get(0);
    }

    private boolean addRelated(Connection con, RelationFCMapper relation, Class ownerClass, long ownerId, Object value) throws Exception {
        if (relation instanceof OToMRelationFCMapper) {
            OToMRelationFCMapper otm = (OToMRelationFCMapper) relation;
            ObjectTableMapper child = mapperOf(otm.getChildClass());
            FieldColumnMapper foreign = child.findColumnMapper(otm.getForeignColumnName());
            setFieldValue(value, foreign, Long.valueOf(ownerId));
            try {
                insert(con, child, value);
                return true;
            } catch (UniqueViolationException e) {
                return false;
            }
        }
        Class[] related = relation.getRelatedClasses();
        Long[] ids = relatedIds(related, value);
        if (linkIds(con, ownerClass, ownerId, related, ids).size() > 0) {
            return false;
        }
        String table = ensureLinkTable(ownerClass, related);
        Dialect d = dialect(con);
        long id = nextId(con, table, "id");
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(d.table2SQL(table)).append(" (")
                .append(d.column2SQL("id")).append(", ").append(d.column2SQL(linkColumnName(ownerClass)));
        Object[] params = new Object[related.length + 2];
        params[0] = Long.valueOf(id);
        params[1] = Long.valueOf(ownerId);
        for (int i = 0; i < related.length; i++) {
            sql.append(", ").append(d.column2SQL(linkColumnName(related[i])));
            params[i + 2] = ids[i];
        }
        sql.append(") VALUES (?, ?");
        for (int i = 0; i < related.length; i++) {
            sql.append(", ?");
        }
        update(con, sql.append(")").toString(), params);
        if (value instanceof RelationObject) {
            ((RelationObject) value).setId(id);
        }
        return true;
    }

    private boolean removeRelated(Connection con, RelationFCMapper relation, Class ownerClass, long ownerId, Object value) throws Exception {
        if (relation instanceof OToMRelationFCMapper) {
            OToMRelationFCMapper otm = (OToMRelationFCMapper) relation;
            ObjectTableMapper child = mapperOf(otm.getChildClass());
            FieldColumnMapper foreign = child.findColumnMapper(otm.getForeignColumnName());
            setFieldValue(value, foreign, Long.valueOf(ownerId));
            return deleteRows(con, child, identity(child, value)) > 0;
        }
        Class[] related = relation.getRelatedClasses();
        List<Long> linkIds = linkIds(con, ownerClass, ownerId, related, relatedIds(related, value));
        Dialect d = dialect(con);
        String table = ensureLinkTable(ownerClass, related);
        for (Long id : linkIds) {
            update(con, "DELETE FROM " + d.table2SQL(table) + " WHERE " + d.column2SQL("id") + " = ?", new Object[]{id});
        }
        return !linkIds.isEmpty();
    }

    private static Long[] relatedIds(Class[] related, Object value) {
        Long[] ids = new Long[related.length];
        for (int i = 0; i < related.length; i++) {
            if (value instanceof RelationObject) {
                long id = ((RelationObject) value).getValueID(related[i]);
                ids[i] = id == -1 && ((RelationObject) value).getKey().indexOf(related[i]) < 0 ? null : Long.valueOf(id);
            } else if (value instanceof DAOBean) {
                ids[i] = Long.valueOf(((DAOBean) value).getId());
            } else if (value instanceof Number) {
                ids[i] = Long.valueOf(((Number) value).longValue());
            } else if (value != null) {
                Object id = getFieldValue(value, mapperOf(value.getClass()).getPrimaryKey());
                ids[i] = id == null ? null : Long.valueOf(((Number) id).longValue());
            }
        }
        return ids;
    }

    private List<Long> linkIds(Connection con, Class ownerClass, long ownerId, Class[] related, Long[] ids) throws Exception {
        String table = ensureLinkTable(ownerClass, related);
        Dialect d = dialect(con);
        StringBuilder sql = new StringBuilder("SELECT ").append(d.column2SQL("id")).append(" FROM ").append(d.table2SQL(table))
                .append(" WHERE ").append(d.column2SQL(linkColumnName(ownerClass))).append(" = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(Long.valueOf(ownerId));
        for (int i = 0; i < related.length; i++) {
            if (ids[i] != null) {
                sql.append(" AND ").append(d.column2SQL(linkColumnName(related[i]))).append(" = ?");
                params.add(ids[i]);
            }
        }
        List<Long> result = new ArrayList<Long>();
        for (Object[] row : query(con, sql.toString(), params.toArray(), 1)) {
            result.add(Long.valueOf(((Number) row[0]).longValue()));
        }
        return result;
    }

    /**
     * Creates the link table of the owner and related classes when missing; gives its name.
     */
    private String ensureLinkTable(Class ownerClass, Class[] related) throws Exception {
        Class[] classes = new Class[related.length + 1];
        classes[0] = ownerClass;
        System.arraycopy(related, 0, classes, 1, related.length);
        String table = linkTableName(classes);
        LINK_TABLES.put(table, classes);
        String key = database.getURL() + "|" + table;
        if (CHECKED_TABLES.contains(key)) {
            return table;
        }
        Connection con = connection != null ? connection : database.createConnection();
        try {
            Dialect d = DialectFactory.generateDialect(con);
            if (!tableExists(con, table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(d.table2SQL(table)).append(" (")
                        .append(d.column2SQL("id")).append(' ').append(d.columnType2SQL(Types.BIGINT, null)).append(" PRIMARY KEY");
                String[] names = new String[classes.length];
                for (int i = 0; i < classes.length; i++) {
                    names[i] = linkColumnName(classes[i]);
                }
                Arrays.sort(names);
                for (String name : names) {
                    sql.append(", ").append(d.column2SQL(name)).append(' ').append(d.columnType2SQL(Types.BIGINT, null));
                }
                update(con, sql.append(")").toString(), new Object[0]);
            }
            CHECKED_TABLES.add(key);
        } finally {
            if (con != connection) {
                DBUtils.closeConnection(con);
            }
        }
        return table;
    }

    // ---------------------------------------------------------------- mapping

    private static ObjectTableMapper mapperOf(Class clazz) {
        ObjectTableMapper mapper = ObjectTableMapper.getMapper(clazz);
        if (mapper == null) {
            throw new DAOException("No ObjectTableMapper registered for " + clazz.getName());
        }
        return mapper;
    }

    private static Field findField(Class clazz, String name) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignore) {
            }
        }
        return null;
    }

    private static Object getFieldValue(Object obj, FieldColumnMapper m) {
        Field f = findField(obj.getClass(), m.getFieldName());
        if (f == null) {
            throw new DAOException("No field " + m.getFieldName() + " in " + obj.getClass().getName());
        }
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new DAOException(e);
        }
    }

    private static void setFieldValue(Object obj, FieldColumnMapper m, Object value) {
        Field f = findField(obj.getClass(), m.getFieldName());
        if (f == null) {
            throw new DAOException("No field " + m.getFieldName() + " in " + obj.getClass().getName());
        }
        Class type = f.getType();
        try {
            if (value == null) {
                if (!type.isPrimitive()) {
                    f.set(obj, null);
                }
                return;
            }
            f.set(obj, convert(value, type));
        } catch (IllegalAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * The value as the class asks: numbers, booleans and strings change form, others pass as they are.
     */
    private static Object convert(Object value, Class type) {
        if (type.isInstance(value)) {
            return value;
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(toNumber(value).longValue());
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(toNumber(value).intValue());
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(toNumber(value).shortValue());
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(toNumber(value).byteValue());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(toNumber(value).doubleValue());
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(toNumber(value).floatValue());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.parseBoolean(value.toString()));
        } else if (type == String.class) {
            return value.toString();
        }
        return value;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof Boolean) {
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof java.util.Date) {
            return Long.valueOf(((java.util.Date) value).getTime());
        }
        String s = value.toString().trim();
        return s.indexOf('.') >= 0 ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
    }

    /**
     * A field's value as stored in its column.
     */
    private Object columnValue(Connection con, FieldColumnMapper m, Object fieldValue) throws Exception {
        Object value = fieldValue;
        if (m.getValueMapper() != null) {
            value = m.getValueMapper().field2Value(fieldValue);
        } else if (m instanceof CompatiableIDFCMapper && fieldValue != null
                && !(fieldValue instanceof Number)) {
            ObjectTableMapper other = mapperOf(fieldValue.getClass());
            if (!updateRow(con, other, fieldValue)) {
                insert(con, other, fieldValue);
            }
            value = getFieldValue(fieldValue, other.getPrimaryKey());
        }
        return toColumnType(value, m.getColumnType());
    }

    private static Object toColumnType(Object value, int sqlType) {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return convert(value, Integer.class);
            case Types.BIGINT:
                return convert(value, Long.class);
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return convert(value, Double.class);
            case Types.BOOLEAN:
            case Types.BIT:
                return convert(value, Boolean.class);
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime())
                        : new java.sql.Timestamp(toNumber(value).longValue());
            default:
                return value instanceof Enum ? ((Enum) value).name() : value.toString();
        }
    }

    /**
     * A column's value set on the object's field.
     */
    private void setFromColumn(Connection con, Object obj, FieldColumnMapper m, Object columnValue) throws Exception {
        Object value = toColumnType(columnValue, m.getColumnType());
        if (m.getValueMapper() != null) {
            value = value == null ? null : m.getValueMapper().value2Field(value);
        } else if (m instanceof CompatiableIDFCMapper && value != null) {
            Field f = findField(obj.getClass(), m.getFieldName());
            Class target = ((CompatiableIDFCMapper) m).getObjectClass();
            if (f != null && !(f.getType().isPrimitive() || Number.class.isAssignableFrom(f.getType()))) {
                value = ObjectTableMapper.getMapper(target) == null ? null : loadIn(con, target, toNumber(value).longValue());
            }
        }
        setFieldValue(obj, m, value);
    }

    private static class Condition {
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();

        String toSQL(Dialect d) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                sb.append(i == 0 ? " WHERE " : " AND ").append(d.column2SQL(columns.get(i)))
                        .append(values.get(i) == null ? " IS NULL" : " = ?");
            }
            return sb.toString();
        }

        Object[] params() {
            List<Object> list = new ArrayList<Object>();
            for (Object v : values) {
                if (v != null) {
                    list.add(v);
                }
            }
            return list.toArray();
        }
    }

    private static Condition where(FieldColumnMapper m, Object value) {
        Condition c = new Condition();
        c.columns.add(m.getColumnName());
        c.values.add(toColumnType(value, m.getColumnType()));
        return c;
    }

    private static Condition where(ObjectTableMapper mapper, String name, Object value) {
        FieldColumnMapper m = mapper.findColumnMapper(name);
        if (m == null) {
            throw new DAOException("No field or column " + name + " in " + mapper.getTableName());
        }
        return where(m, value);
    }

    private Condition where(ObjectTableMapper mapper, Map fieldValues) {
        Condition c = new Condition();
        if (fieldValues != null) {
            for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                Condition one = where(mapper, String.valueOf(entry.getKey()), entry.getValue());
                c.columns.addAll(one.columns);
                c.values.addAll(one.values);
            }
        }
        return c;
    }

    /**
     * What picks out the object's row among its owner's: its id when it has one, else its first unique
     * column group, else all its columns.
     */
    private static Condition identity(ObjectTableMapper mapper, Object obj) {
        PrimaryKeyFCMapper pk = mapper.getPrimaryKey();
        Object id = getFieldValue(obj, pk);
        if (id != null && ((Number) id).longValue() >= 0) {
            return where(pk, id);
        }
        Condition c = new Condition();
        List<FieldColumnMapper> columns = new ArrayList<FieldColumnMapper>();
        for (String[] group : mapper.getUniqueColumnGroups()) {
            for (String name : group) {
                FieldColumnMapper m = mapper.findColumnMapper(name);
                if (m != null) {
                    columns.add(m);
                }
            }
            if (!columns.isEmpty()) {
                break;
            }
        }
        if (columns.isEmpty()) {
            columns = mapper.getColumnMappers();
            columns.remove(pk);
        }
        for (FieldColumnMapper m : columns) {
            c.columns.add(m.getColumnName());
            c.values.add(toColumnType(m.getValueMapper() == null ? getFieldValue(obj, m)
                    : m.getValueMapper().field2Value(getFieldValue(obj, m)), m.getColumnType()));
        }
        return c;
    }

    // ---------------------------------------------------------------- SQL

    private List select(Connection con, ObjectTableMapper mapper, Class clazz, Condition where) throws Exception {
        Dialect d = dialect(con);
        List<FieldColumnMapper> columns = mapper.getColumnMappers();
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(d.column2SQL(columns.get(i).getColumnName()));
        }
        sql.append(" FROM ").append(d.table2SQL(mapper.getTableName())).append(where.toSQL(d))
                .append(" ORDER BY ").append(d.column2SQL(mapper.getPrimaryKey().getColumnName()));
        List<Object[]> rows = query(con, sql.toString(), where.params(), columns.size());
        List result = new ArrayList();
        Class target = Modifier.isAbstract(clazz.getModifiers()) ? mapper.getClazz() : clazz;
        for (Object[] row : rows) {
            Object obj = newInstance(target);
            for (int i = 0; i < columns.size(); i++) {
                setFromColumn(con, obj, columns.get(i), row[i]);
            }
            loadRelations(con, mapper, obj);
            result.add(obj);
        }
        return result;
    }

    /**
     * Fills each relation field that takes a set with the object's related rows.
     */
    private void loadRelations(Connection con, ObjectTableMapper mapper, Object obj) throws Exception {
        List<RelationFCMapper> relations = mapper.getRelationMappers();
        if (relations.isEmpty()) {
            return;
        }
        long id = toNumber(getFieldValue(obj, mapper.getPrimaryKey())).longValue();
        for (RelationFCMapper relation : relations) {
            Field f = findField(obj.getClass(), relation.getFieldName());
            if (f != null && f.getType().isAssignableFrom(HashSet.class)) {
                f.set(obj, relatedSet(con, relation, mapper.getClazz(), id, false));
            }
        }
    }

    /**
     * Stores the related rows held by each relation field that holds a collection; rows stored before stay
     * (they are removed through DAOHashSet or removeRelated).
     */
    private void saveRelations(Connection con, ObjectTableMapper mapper, Object obj) throws Exception {
        long id = toNumber(getFieldValue(obj, mapper.getPrimaryKey())).longValue();
        for (RelationFCMapper relation : mapper.getRelationMappers()) {
            Field f = findField(obj.getClass(), relation.getFieldName());
            Object value = f == null ? null : f.get(obj);
            if (value instanceof Collection) {
                for (Object item : new ArrayList((Collection) value)) {
                    addRelated(con, relation, mapper.getClazz(), id, item);
                }
            }
        }
    }

    private static Object newInstance(Class clazz) throws Exception {
        Constructor c = clazz.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private void insert(Connection con, ObjectTableMapper mapper, Object obj) throws Exception {
        PrimaryKeyFCMapper pk = mapper.getPrimaryKey();
        Object id = getFieldValue(obj, pk);
        if ((id == null || toNumber(id).longValue() < 0) && pk.isAutoIncrement()) {
            setFieldValue(obj, pk, Long.valueOf(nextId(con, mapper.getTableName(), pk.getColumnName())));
        } else if (exists(con, mapper, toNumber(id).longValue())) {
            throw new UniqueViolationException("Id " + id + " already in " + mapper.getTableName());
        }
        List<FieldColumnMapper> columns = mapper.getColumnMappers();
        Object[] params = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            params[i] = columnValue(con, columns.get(i), getFieldValue(obj, columns.get(i)));
        }
        checkUnique(con, mapper, columns, params);
        Dialect d = dialect(con);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(d.table2SQL(mapper.getTableName())).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(d.column2SQL(columns.get(i).getColumnName()));
            marks.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        update(con, sql.toString(), params, columns);
        saveRelations(con, mapper, obj);
    }

    private boolean updateRow(Connection con, ObjectTableMapper mapper, Object obj) throws Exception {
        PrimaryKeyFCMapper pk = mapper.getPrimaryKey();
        Object id = getFieldValue(obj, pk);
        if (id == null || toNumber(id).longValue() < 0 || !exists(con, mapper, toNumber(id).longValue())) {
            return false;
        }
        List<FieldColumnMapper> columns = mapper.getColumnMappers();
        Object[] params = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            params[i] = columnValue(con, columns.get(i), getFieldValue(obj, columns.get(i)));
        }
        checkUnique(con, mapper, columns, params);
        Dialect d = dialect(con);
        StringBuilder sql = new StringBuilder("UPDATE ").append(d.table2SQL(mapper.getTableName())).append(" SET ");
        List<FieldColumnMapper> set = new ArrayList<FieldColumnMapper>(columns);
        set.remove(pk);
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i) != pk) {
                sql.append(values.isEmpty() ? "" : ", ").append(d.column2SQL(columns.get(i).getColumnName())).append(" = ?");
                values.add(params[i]);
            }
        }
        values.add(toColumnType(id, pk.getColumnType()));
        set.add(pk);
        sql.append(" WHERE ").append(d.column2SQL(pk.getColumnName())).append(" = ?");
        if (set.size() > 1) {
            update(con, sql.toString(), values.toArray(), set);
        }
        saveRelations(con, mapper, obj);
        return true;
    }

    /**
     * Throws UniqueViolationException when another row holds the same values in one of the mapper's unique
     * column groups (groups holding a null are not compared, as in SQL).
     */
    private void checkUnique(Connection con, ObjectTableMapper mapper, List<FieldColumnMapper> columns, Object[] params) throws Exception {
        PrimaryKeyFCMapper pk = mapper.getPrimaryKey();
        Object id = params[columns.indexOf(pk)];
        for (String[] group : mapper.getUniqueColumnGroups()) {
            Condition c = new Condition();
            boolean complete = group.length > 0;
            for (String name : group) {
                FieldColumnMapper m = mapper.findColumnMapper(name);
                int index = columns.indexOf(m);
                if (m == null || index < 0 || params[index] == null) {
                    complete = false;
                    break;
                }
                c.columns.add(m.getColumnName());
                c.values.add(params[index]);
            }
            if (!complete) {
                continue;
            }
            for (Long other : selectIds(con, mapper, c)) {
                if (id == null || other.longValue() != toNumber(id).longValue()) {
                    throw new UniqueViolationException("Unique columns " + Arrays.toString(group) + " of "
                            + mapper.getTableName() + " already hold " + c.values);
                }
            }
        }
    }

    private boolean exists(Connection con, ObjectTableMapper mapper, long id) throws Exception {
        return !selectIds(con, mapper, where(mapper.getPrimaryKey(), Long.valueOf(id))).isEmpty();
    }

    private List<Long> selectIds(Connection con, ObjectTableMapper mapper, Condition where) throws Exception {
        Dialect d = dialect(con);
        String pk = d.column2SQL(mapper.getPrimaryKey().getColumnName());
        List<Long> ids = new ArrayList<Long>();
        for (Object[] row : query(con, "SELECT " + pk + " FROM " + d.table2SQL(mapper.getTableName()) + where.toSQL(d)
                + " ORDER BY " + pk, where.params(), 1)) {
            ids.add(Long.valueOf(((Number) row[0]).longValue()));
        }
        return ids;
    }

    /**
     * Deletes the matching rows one by one with what goes with each: the rows whose foreign key to it deletes
     * with it, its one-to-many children and its link rows. Gives the count.
     */
    private int deleteRows(Connection con, ObjectTableMapper mapper, Condition where) throws Exception {
        List<Long> ids = selectIds(con, mapper, where);
        Dialect d = dialect(con);
        for (Long id : ids) {
            for (ObjectTableMapper other : ObjectTableMapper.getRegisteredMappers()) {
                for (FieldColumnMapper m : other.getFieldColumnMappers()) {
                    if (m instanceof MToOForeignFCMapper && ((MToOForeignFCMapper) m).isDeleteWithForeign()
                            && ((MToOForeignFCMapper) m).getForeignClass().isAssignableFrom(mapper.getClazz())) {
                        deleteRows(con, other, where(m, id));
                    }
                }
            }
            for (RelationFCMapper relation : mapper.getRelationMappers()) {
                if (relation instanceof OToMRelationFCMapper) {
                    OToMRelationFCMapper otm = (OToMRelationFCMapper) relation;
                    ObjectTableMapper child = ObjectTableMapper.getMapper(otm.getChildClass());
                    if (child != null) {
                        deleteRows(con, child, where(child, otm.getForeignColumnName(), id));
                    }
                }
            }
            Map<String, Class[]> links;
            synchronized (LINK_TABLES) {
                links = new HashMap<String, Class[]>(LINK_TABLES);
            }
            for (Map.Entry<String, Class[]> link : links.entrySet()) {
                for (Class c : link.getValue()) {
                    if (c.isAssignableFrom(mapper.getClazz()) && tableExists(con, link.getKey())) {
                        update(con, "DELETE FROM " + d.table2SQL(link.getKey()) + " WHERE "
                                + d.column2SQL(linkColumnName(c)) + " = ?", new Object[]{id});
                    }
                }
            }
            update(con, "DELETE FROM " + d.table2SQL(mapper.getTableName()) + " WHERE "
                    + d.column2SQL(mapper.getPrimaryKey().getColumnName()) + " = ?", new Object[]{id});
        }
        return ids.size();
    }

    /**
     * A new id for the table: past both the largest stored and the last given.
     */
    private long nextId(Connection con, String table, String idColumn) throws Exception {
        Dialect d = dialect(con);
        List<Object[]> rows = query(con, "SELECT MAX(" + d.column2SQL(idColumn) + ") FROM " + d.table2SQL(table), new Object[0], 1);
        long max = rows.isEmpty() || rows.get(0)[0] == null ? 0 : ((Number) rows.get(0)[0]).longValue();
        String key = database.getURL() + "|" + table;
        synchronized (LAST_IDS) {
            Long last = LAST_IDS.get(key);
            long next = Math.max(max, last == null ? 0 : last.longValue()) + 1;
            LAST_IDS.put(key, Long.valueOf(next));
            return next;
        }
    }

    private static List<Object[]> query(Connection con, String sql, Object[] params, int width) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        ResultSet rs = null;
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            rs = ps.executeQuery();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[width];
                for (int i = 0; i < width; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    private static int update(Connection con, String sql, Object[] params) throws SQLException {
        return update(con, sql, params, null);
    }

    private static int update(Connection con, String sql, Object[] params, List<FieldColumnMapper> columns) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    ps.setNull(i + 1, columns == null ? Types.BIGINT : columns.get(i).getColumnType());
                } else {
                    ps.setObject(i + 1, params[i]);
                }
            }
            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }

    // ---------------------------------------------------------------- tables

    /**
     * Makes sure that the tables of the registered mappers and their link tables exist. A table is created on
     * the open transaction's connection when there is one (another connection would wait for that
     * transaction), else on a connection of its own.
     */
    private void ensureTables() {
        try {
            for (ObjectTableMapper mapper : ObjectTableMapper.getRegisteredMappers()) {
                ensureTable(mapper);
                for (RelationFCMapper relation : mapper.getRelationMappers()) {
                    ensureLinkTable(relation, mapper.getClazz());
                }
            }
        } catch (DAOException e) {
            throw e;
        } catch (Exception e) {
            throw toDAOException(e);
        }
    }

    private void ensureLinkTable(RelationFCMapper relation, Class ownerClass) {
        if (!(relation instanceof OToMRelationFCMapper)) {
            try {
                ensureLinkTable(ownerClass, relation.getRelatedClasses());
            } catch (Exception e) {
                throw toDAOException(e);
            }
        }
    }

    private static boolean tableExists(Connection con, String table) throws SQLException {
        return !existingColumns(con, table).isEmpty();
    }

    private static Set<String> existingColumns(Connection con, String table) throws SQLException {
        Set<String> columns = new HashSet<String>();
        DatabaseMetaData meta = con.getMetaData();
        for (String name : new String[]{table, table.toUpperCase(), table.toLowerCase()}) {
            ResultSet rs = meta.getColumns(null, null, name, null);
            try {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME").toUpperCase());
                }
            } finally {
                DBUtils.closeResultSet(rs);
            }
            if (!columns.isEmpty()) {
                break;
            }
        }
        return columns;
    }

    /**
     * Creates the mapper's table when missing, and adds the columns it misses; on creation runs the mapper's
     * data init job. Done once per database and table.
     */
    private void ensureTable(ObjectTableMapper mapper) throws Exception {
        String key = database.getURL() + "|" + mapper.getTableName();
        if (CHECKED_TABLES.contains(key)) {
            return;
        }
        boolean created = false;
        synchronized (CHECKED_TABLES) {
            if (CHECKED_TABLES.contains(key)) {
                return;
            }
            Connection con = connection != null ? connection : database.createConnection();
            try {
                Dialect d = DialectFactory.generateDialect(con);
                Set<String> existing = existingColumns(con, mapper.getTableName());
                List<FieldColumnMapper> columns = mapper.getColumnMappers();
                if (existing.isEmpty()) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(d.table2SQL(mapper.getTableName())).append(" (");
                    for (int i = 0; i < columns.size(); i++) {
                        FieldColumnMapper m = columns.get(i);
                        sql.append(i == 0 ? "" : ", ").append(d.column2SQL(m.getColumnName())).append(' ')
                                .append(d.columnType2SQL(m.getColumnType(), m.getColumnSize()));
                        if (m instanceof PrimaryKeyFCMapper) {
                            sql.append(" PRIMARY KEY");
                        }
                    }
                    update(con, sql.append(')').toString(), new Object[0]);
                    created = true;
                } else {
                    for (FieldColumnMapper m : columns) {
                        if (!existing.contains(m.getColumnName().toUpperCase())) {
                            update(con, "ALTER TABLE " + d.table2SQL(mapper.getTableName()) + " ADD " + d.column2SQL(m.getColumnName())
                                    + " " + d.columnType2SQL(m.getColumnType(), m.getColumnSize()), new Object[0]);
                        }
                    }
                }
            } finally {
                if (con != connection) {
                    DBUtils.closeConnection(con);
                }
            }
            CHECKED_TABLES.add(key);
        }
        if (created && mapper.getDataInitJob() != null) {
            try {
                mapper.getDataInitJob().initData(new DataAccessObjectSession(database));
            } catch (Exception e) {
                FRLogger.getLogger().error("Data init of " + mapper.getTableName() + " failed: " + e.getMessage(), e);
            }
        }
    }
}
