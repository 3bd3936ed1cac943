/*
 * Tests the schedule plate against a fresh environment folder for each test, driving its steps by
 * hand: starting it, building the scheduler and its tables, saving and reloading a task, choosing
 * table mappers, and moving an older task table layout to the current one. The plate field is the
 * shared state; stop() releases whatever plate a test leaves in it. The scheduler sits in
 * ScheduleContext's static state, so the round trip test expects it absent before waitForRun and
 * absent again after release. Tests that build tables call mappers4Register first, then waitForRun
 * or the migration.
 */
package com.fr.schedule;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.PlateController;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.fs.web.ShowType;
import com.fr.json.JSONObject;
import com.fr.schedule.output.DefaultOutputFileFormat;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ExecuteType;
import com.fr.schedule.util.ScheduleDaoUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.TransmitParameters;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.SchedulerRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The schedule plate's jobs behind the licence check, called directly since initData returns at once. */
public class SchedulePlateTest {

    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so no settings or
     * database files carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by tests that create a plate, and left null by bareTaskToJSON.
     */
    private SchedulePlate plate;

    @Before
    public void env() throws Exception {
        // setCurrentEnv also fires GeneralContext's environment listeners, so anything that
        // listens picks up the new folder before the test body runs.
        FRContext.setCurrentEnv(new Env(folder.newFolder("env").getAbsolutePath()));
    }

    @After
    public void stop() {
        // A test that released its plate itself sets this back to null, so the plate is not
        // released a second time here.
        if (plate != null) {
            plate.release();
        }
    }

    /**
     * A job that does nothing, so the test can put a real job into quartz under the task's name
     * without producing any report output.
     */
    public static class NoJob implements org.quartz.Job {
        /**
         * The trigger it is scheduled with fires 3600000 ms, one hour, after scheduling, so this
         * body never runs while the test is going.
         */
        public void execute(JobExecutionContext context) {
        }
    }

    @Test
    public void schedulerAndTaskRoundTrip() throws Exception {
        // the start registers the plate through PlateController, whose initData returns at once
        PlateController.startAllPlates();
        plate = (SchedulePlate) PlateController.getPlateByName("SchedulePlate");
        // Starting the plates only registers this one, so no scheduler exists until the steps
        // below run.
        assertNull(ScheduleContext.getScheduler());

        // The returned mappers are not used here; the call comes before waitForRun in the order
        // this test keeps.
        plate.mappers4Register();
        plate.waitForRun();
        assertNotNull(ScheduleContext.getScheduler());
        Connection con = PlatformDB.getDB().createConnection();
        try {
            // The connection is closed in finally, so a failed assertion does not leave it open.
            assertTrue(ScheduleDaoUtils.findColumnInTable("QRTZ_TRIGGERS", "TRIGGER_STATE", con));
            assertTrue(ScheduleDaoUtils.findColumnInTable("fr_schedule_task", "itriggerId", con));
        } finally {
            con.close();
        }

        SimpleITrigger trigger = new SimpleITrigger();
        // A fixed start time, so the saved trigger and the loaded one can compare equal whenever
        // the test runs.
        trigger.setStartTime(new Date(1700000000000L));
        trigger.setRepeatCount(3);
        trigger.setRecurrenceInterval(2);
        FileActionList actions = new FileActionList();
        actions.setEmailNotification((EmailNotification) new EmailNotification()
                .analyzeJSON(new JSONObject("{\"toAddress\":\"a@b.c\",\"subject\":\"daily\"}")));
        actions.setExtraOutputFileActions("{}");
        ScheduledOutput output = new ScheduledOutput();
        output.setBaseFileName("daily");
        output.setOutputFileFormat(new DefaultOutputFileFormat());
        output.setOutputFileActionList(actions);
        TaskConfig tc = new TaskConfig();
        tc.setName("daily");
        tc.setReportletPath("/demo.cpt");
        tc.setShowType(ShowType.VIEW);
        tc.setExecuteType(ExecuteType.NOLIMIT);
        tc.setiTrigger(trigger);
        tc.setTaskParameters(new TransmitParameters(new Parameter[]{new Parameter("area", "east")}));
        tc.setScheduledOutput(output);
        ScheduleTask task = new ScheduleTask(tc);
        ScheduleContext.createDAOSession().save(task);

        // The task is loaded by the id it holds after the save. The assertions that follow use
        // assertEquals, so they rest on the equals methods of SimpleITrigger and ScheduledOutput.
        ScheduleTask loaded = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, task.getId());
        assertEquals("/demo.cpt", loaded.getReportletPath());
        assertEquals(trigger, loaded.getITrigger());
        assertEquals(output, loaded.getScheduledOutput());
        assertEquals("east", loaded.getTaskParameters().createJSON().getString("area"));

        // The job and trigger are named after the task's name, "daily", and grouped under its
        // reportlet path, "/demo.cpt". Because the trigger starts an hour from now, it is still
        // waiting to fire, and the next assertion expects Trigger.STATE_NORMAL in the loaded
        // task's config.
        SchedulerRepository.getInstance().lookup("QuartzScheduler").scheduleJob(new JobDetail("daily", "/demo.cpt", NoJob.class),
                new SimpleTrigger("daily", "/demo.cpt", new Date(System.currentTimeMillis() + 3600000L)));
        JSONObject config = loaded.createJSONConfig();
        assertEquals(Trigger.STATE_NORMAL, config.getInt("state"));
        // The task as saved and the task as loaded must give the same JSON config, the trigger
        // state included.
        assertEquals(task.createJSONConfig(), config);

        plate.release();
        // Release is expected to clear the scheduler from ScheduleContext.
        assertNull(ScheduleContext.getScheduler());
        plate = null;
    }

    @Test
    public void bareTaskToJSON() throws Exception {
        // no task parameters and no execute type, as the name-only constructor leaves them
        JSONObject config = new ScheduleTask("daily").createJSONConfig();
        assertEquals("daily", config.getString("name"));
        assertFalse(config.has("taskParameters"));
        // No execute type was set, yet the config is expected to carry NOLIMIT's number.
        assertEquals(ExecuteType.NOLIMIT.toInt(), config.getInt("executeType"));
    }

    @Test
    public void mappersBuiltInOrAdapted() throws Exception {
        // A default DatabaseAdapterAttr is not adapted, so the test expects the built-in mapper
        // list with the task mapper first.
        ObjectTableMapper[] builtIn = SchedulePlate.getScheduleTableMappers(new DatabaseAdapterAttr());
        assertSame(ScheduleTask.OBJECT_MAPPER, builtIn[0]);
        DatabaseAdapterAttr attr = new DatabaseAdapterAttr();
        // Reading adapted="true" from XML into the attribute switches it to the adapted case.
        XMLableReader.create(new ByteArrayInputStream("<DatabaseAdapterAttr adapted=\"true\"/>".getBytes("UTF-8"))).readXMLObject(attr);
        ObjectTableMapper[] adapted = SchedulePlate.getScheduleTableMappers(attr);
        assertSame(SchedulePlateMappers.SCHEDULETASK.OBJECT_MAPPER, adapted[0]);
        // Both cases must yield the same number of mappers, one for each table.
        assertEquals(builtIn.length, adapted.length);

        plate = new SchedulePlate();
        // A new plate is expected to register the built-in task mapper.
        assertTrue(Arrays.asList(plate.mappers4Register()).contains(ScheduleTask.OBJECT_MAPPER));
    }

    @Test
    public void refreshMovesOldLayout() throws Exception {
        Connection con = PlatformDB.getDB().createConnection();
        Statement st = con.createStatement();
        // The old layout links each task to a reportlet entry through groupid and has neither a
        // reportletPath nor a showType column.
        st.execute("CREATE TABLE fr_schedule_task (id INTEGER PRIMARY KEY, name VARCHAR(255), description VARCHAR(255),"
                + " itriggerId INTEGER, task_parameters VARCHAR(255), scheduledOupputId INTEGER, groupid INTEGER)");
        st.execute("INSERT INTO fr_schedule_task (id, name, itriggerId, groupid) VALUES (1, 'old', -1, 5)");
        st.execute("CREATE TABLE fr_schedule_output (id INTEGER PRIMARY KEY, base_name VARCHAR(255))");
        st.execute("CREATE TABLE fr_schedule_actionlist (id INTEGER PRIMARY KEY, emailId BIGINT)");
        st.execute("CREATE TABLE fr_reportletentry (id INTEGER PRIMARY KEY, parent INTEGER, name VARCHAR(255),"
                + " reportletPath VARCHAR(255), isView INTEGER, transmitParameters VARCHAR(1023))");
        // Entry 5 is the one that task 1's groupid points to, with isView set to 1.
        st.execute("INSERT INTO fr_reportletentry (id, parent, name, reportletPath, isView, transmitParameters)"
                + " VALUES (5, 0, 'Old', '/old.cpt', 1, '{\"year\":2010}')");
        st.close();

        plate = new SchedulePlate();
        // Called before the migration, in the same order as a plate start.
        plate.mappers4Register();
        // dealWithScheduleTable is private, so the test reaches it through reflection;
        // setAccessible(true) is what lets invoke call it.
        Method migrate = SchedulePlate.class.getDeclaredMethod("dealWithScheduleTable", Connection.class);
        migrate.setAccessible(true);
        // Any exception thrown by the migration comes out of invoke wrapped in an
        // InvocationTargetException and fails the test.
        migrate.invoke(plate, con);

        assertTrue(ScheduleDaoUtils.findColumnInTable("fr_schedule_output", "usernames", con));
        assertTrue(ScheduleDaoUtils.findColumnInTable("fr_schedule_task", "executeClass", con));
        assertTrue(ScheduleDaoUtils.findColumnInTable("fr_schedule_actionlist", "pushId", con));
        // Once its data has been copied into the task table, groupid is expected to be gone.
        assertFalse(ScheduleDaoUtils.findColumnInTable("fr_schedule_task", "groupid", con));
        ResultSet rs = con.createStatement().executeQuery("SELECT reportletPath, showType FROM fr_schedule_task WHERE id = 1");
        assertTrue(rs.next());
        assertEquals("/old.cpt", rs.getString(1));
        // The isView value of 1 from entry 5 is expected to arrive as ShowType.VIEW's number.
        assertEquals(ShowType.VIEW.toInt(), rs.getInt(2));
        con.close();
    }
}
