/*
 * Stand-in for the report server's QuartzTables: creates on the given database the QRTZ_ tables of
 * quartz 1.8's JDBC job store (the layout of quartz 1.8.6's table scripts, written for HSQLDB) that
 * are missing, and fills the lock table when it creates it.
 */
package com.fr.web.platform.tables;

import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class QuartzTables {
    private static final String TRIGGER_KEY_FK = ", PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
            + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP))";

    private static final String[][] TABLES = {
            {"QRTZ_JOB_DETAILS", "CREATE TABLE QRTZ_JOB_DETAILS (JOB_NAME VARCHAR(200) NOT NULL,"
                    + " JOB_GROUP VARCHAR(200) NOT NULL, DESCRIPTION VARCHAR(250), JOB_CLASS_NAME VARCHAR(250) NOT NULL,"
                    + " IS_DURABLE BOOLEAN NOT NULL, IS_VOLATILE BOOLEAN NOT NULL, IS_STATEFUL BOOLEAN NOT NULL,"
                    + " REQUESTS_RECOVERY BOOLEAN NOT NULL, JOB_DATA LONGVARBINARY, PRIMARY KEY (JOB_NAME, JOB_GROUP))"},
            {"QRTZ_JOB_LISTENERS", "CREATE TABLE QRTZ_JOB_LISTENERS (JOB_NAME VARCHAR(200) NOT NULL,"
                    + " JOB_GROUP VARCHAR(200) NOT NULL, JOB_LISTENER VARCHAR(200) NOT NULL,"
                    + " PRIMARY KEY (JOB_NAME, JOB_GROUP, JOB_LISTENER),"
                    + " FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP))"},
            {"QRTZ_TRIGGERS", "CREATE TABLE QRTZ_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL,"
                    + " TRIGGER_GROUP VARCHAR(200) NOT NULL, JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL,"
                    + " IS_VOLATILE BOOLEAN NOT NULL, DESCRIPTION VARCHAR(250), NEXT_FIRE_TIME NUMERIC(13),"
                    + " PREV_FIRE_TIME NUMERIC(13), PRIORITY INTEGER, TRIGGER_STATE VARCHAR(16) NOT NULL,"
                    + " TRIGGER_TYPE VARCHAR(8) NOT NULL, START_TIME NUMERIC(13) NOT NULL, END_TIME NUMERIC(13),"
                    + " CALENDAR_NAME VARCHAR(200), MISFIRE_INSTR NUMERIC(2), JOB_DATA LONGVARBINARY,"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP))"},
            {"QRTZ_SIMPLE_TRIGGERS", "CREATE TABLE QRTZ_SIMPLE_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL,"
                    + " TRIGGER_GROUP VARCHAR(200) NOT NULL, REPEAT_COUNT NUMERIC(7) NOT NULL,"
                    + " REPEAT_INTERVAL NUMERIC(12) NOT NULL, TIMES_TRIGGERED NUMERIC(10) NOT NULL" + TRIGGER_KEY_FK},
            {"QRTZ_CRON_TRIGGERS", "CREATE TABLE QRTZ_CRON_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL,"
                    + " TRIGGER_GROUP VARCHAR(200) NOT NULL, CRON_EXPRESSION VARCHAR(120) NOT NULL,"
                    + " TIME_ZONE_ID VARCHAR(80)" + TRIGGER_KEY_FK},
            {"QRTZ_BLOB_TRIGGERS", "CREATE TABLE QRTZ_BLOB_TRIGGERS (TRIGGER_NAME VARCHAR(200) NOT NULL,"
                    + " TRIGGER_GROUP VARCHAR(200) NOT NULL, BLOB_DATA LONGVARBINARY" + TRIGGER_KEY_FK},
            {"QRTZ_TRIGGER_LISTENERS", "CREATE TABLE QRTZ_TRIGGER_LISTENERS (TRIGGER_NAME VARCHAR(200) NOT NULL,"
                    + " TRIGGER_GROUP VARCHAR(200) NOT NULL, TRIGGER_LISTENER VARCHAR(200) NOT NULL,"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP, TRIGGER_LISTENER),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP))"},
            {"QRTZ_CALENDARS", "CREATE TABLE QRTZ_CALENDARS (CALENDAR_NAME VARCHAR(200) NOT NULL,"
                    + " CALENDAR LONGVARBINARY NOT NULL, PRIMARY KEY (CALENDAR_NAME))"},
            {"QRTZ_PAUSED_TRIGGER_GRPS", "CREATE TABLE QRTZ_PAUSED_TRIGGER_GRPS (TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " PRIMARY KEY (TRIGGER_GROUP))"},
            {"QRTZ_FIRED_TRIGGERS", "CREATE TABLE QRTZ_FIRED_TRIGGERS (ENTRY_ID VARCHAR(95) NOT NULL,"
                    + " TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, IS_VOLATILE BOOLEAN NOT NULL,"
                    + " INSTANCE_NAME VARCHAR(200) NOT NULL, FIRED_TIME NUMERIC(13) NOT NULL, PRIORITY INTEGER NOT NULL,"
                    + " STATE VARCHAR(16) NOT NULL, JOB_NAME VARCHAR(200), JOB_GROUP VARCHAR(200), IS_STATEFUL BOOLEAN,"
                    + " REQUESTS_RECOVERY BOOLEAN, PRIMARY KEY (ENTRY_ID))"},
            {"QRTZ_SCHEDULER_STATE", "CREATE TABLE QRTZ_SCHEDULER_STATE (INSTANCE_NAME VARCHAR(200) NOT NULL,"
                    + " LAST_CHECKIN_TIME NUMERIC(13) NOT NULL, CHECKIN_INTERVAL NUMERIC(13) NOT NULL,"
                    + " PRIMARY KEY (INSTANCE_NAME))"},
            {"QRTZ_LOCKS", "CREATE TABLE QRTZ_LOCKS (LOCK_NAME VARCHAR(40) NOT NULL, PRIMARY KEY (LOCK_NAME))"}
    };

    private static final String[] LOCKS = {"TRIGGER_ACCESS", "JOB_ACCESS", "CALENDAR_ACCESS", "STATE_ACCESS", "MISFIRE_ACCESS"};

    public void generatorModuleTables(Connection con) {
        if (con == null) {
            return;
        }
        try {
            for (int i = 0; i < TABLES.length; i++) {
                if (tableExists(con, TABLES[i][0])) {
                    continue;
                }
                Statement st = con.createStatement();
                try {
                    st.execute(TABLES[i][1]);
                } finally {
                    st.close();
                }
                if ("QRTZ_LOCKS".equals(TABLES[i][0])) {
                    insertLocks(con);
                }
            }
            if (!con.getAutoCommit()) {
                con.commit();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static boolean tableExists(Connection con, String name) throws SQLException {
        ResultSet rs = con.getMetaData().getTables(null, null, name, null);
        try {
            return rs.next();
        } finally {
            rs.close();
        }
    }

    private static void insertLocks(Connection con) throws SQLException {
        PreparedStatement ps = con.prepareStatement("INSERT INTO QRTZ_LOCKS (LOCK_NAME) VALUES (?)");
        try {
            for (int i = 0; i < LOCKS.length; i++) {
                ps.setString(1, LOCKS[i]);
                ps.executeUpdate();
            }
        } finally {
            ps.close();
        }
    }
}
