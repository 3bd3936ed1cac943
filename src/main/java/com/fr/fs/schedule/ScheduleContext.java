package com.fr.fs.schedule;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.third.org.quartz.Scheduler;

/**
 * The schedule's running state: the scheduler the schedule plate started, and sessions on the
 * database where the schedule's objects are stored.
 */
public class ScheduleContext {
    private static Scheduler scheduler;

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static void setScheduler(Scheduler scheduler) {
        ScheduleContext.scheduler = scheduler;
    }

    public static DataAccessObjectSession createDAOSession() {
        return new DataAccessObjectSession(ScheduleDAOProperties.getInstance().createDatabaseConnection());
    }
}
