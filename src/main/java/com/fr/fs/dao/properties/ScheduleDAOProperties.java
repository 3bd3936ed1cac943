package com.fr.fs.dao.properties;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the schedule's objects are stored: the table mappers of its classes (one for each class,
 * the last added wins), registered for the sessions, and the platform database.
 */
public class ScheduleDAOProperties {
    private static final ScheduleDAOProperties INSTANCE = new ScheduleDAOProperties();

    private final List<ObjectTableMapper> mappers = new ArrayList<ObjectTableMapper>();

    public static ScheduleDAOProperties getInstance() {
        return INSTANCE;
    }

    public synchronized void addTableMapper(ObjectTableMapper mapper) {
        for (int i = 0; i < mappers.size(); i++) {
            if (mappers.get(i).getClazz() == mapper.getClazz()) {
                mappers.set(i, mapper);
                ObjectTableMapper.register(mapper);
                return;
            }
        }
        mappers.add(mapper);
        ObjectTableMapper.register(mapper);
    }

    public synchronized ObjectTableMapper[] getAllObjTableMappers() {
        return mappers.toArray(new ObjectTableMapper[mappers.size()]);
    }

    public JDBCDatabaseConnection createDatabaseConnection() {
        return PlatformDB.getDB();
    }
}
