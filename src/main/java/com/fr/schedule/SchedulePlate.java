/*
 * Plugs the scheduling module into the platform by choosing its object-table mappers, registering
 * processors and services, creating the scheduler's tables, starting a JDBC-backed Quartz
 * scheduler and upgrading older schedule tables in place. The constructor fills the static
 * scheduleTableMappers array, which mappers4Register later hands to ScheduleDAOProperties, so
 * construction has to come first. initData registers processors and initialises plugin output
 * actions. waitForRun creates the tables, then builds the scheduler and stores it in
 * ScheduleContext, where release later shuts it down and clears it. refreshManager adds columns
 * that older table layouts lack and moves reportlet data off the old groupid column; it and
 * initData skip that work when VT4FR.SCHEDULE reports the feature unsupported.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.cluster.stable.ClusterState;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.load.LazyExecutionException;
import com.fr.file.BaseClusterHelper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.VT4FR;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.PluginLoader;
import com.fr.plugin.proxy.PluginProxyCompatibleUtils;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.OutputFileActionProvider;
import com.fr.schedule.tables.ScheduleTables;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleDaoUtils;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.web.ScheduleClusterService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

public class SchedulePlate extends AbstractFSPlate {
    private static FRLogger log = FRLogger.getLogger();

    /**
     * Shared by all instances and overwritten by each construction. It stays null until a
     * SchedulePlate is created, and mappers4Register loops over it without a null check.
     */
    public static ObjectTableMapper[] scheduleTableMappers = null;

    /**
     * Reads the current database adapter setting once at construction, so a later change to that
     * setting only takes effect when another instance is built.
     */
    public SchedulePlate() {
        DatabaseAdapterAttr databaseAdapterAttr =
                FSConfig.getProviderInstance().getDatabaseAdapterAttr();
        scheduleTableMappers = getScheduleTableMappers(databaseAdapterAttr);
    }

    /**
     * Picks one of two mapper sets: the classes' own OBJECT_MAPPER/TABLE_MAPPER constants when
     * there is no adapter setting or it is not adapted, otherwise the SchedulePlateMappers
     * variants. Both branches list the same 15 kinds (8 task/output/action, 4 trigger, link
     * output, reportlet entry, file entry) and append plugin mappers after them.
     */
    public static ObjectTableMapper[] getScheduleTableMappers(DatabaseAdapterAttr databaseAdapterAttr) {

        if (databaseAdapterAttr == null || !databaseAdapterAttr.isAdapted()) {

            ObjectTableMapper[] buildInMappers = new ObjectTableMapper[]{
                ScheduleTask.OBJECT_MAPPER,
                ScheduledOutput.OBJECT_MAPPER,
                FileActionList.OBJECT_MAPPER,
                EmailNotification.OBJECT_MAPPER,
                FTPTransmission.OBJECT_MAPPER,
                PrintRWorkbookAction.OBJECT_MAPPER,
                PushOutputFileAction.OBJECT_MAPPER,
                ClassOutputFileAction.OBJECT_MAPPER,

                OnceITrigger.OBJECT_MAPPER,
                SimpleITrigger.OBJECT_MAPPER,
                CalendarITrigger.OBJECT_MAPPER,
                CronExpressionITrigger.OBJECT_MAPPER,

                ScheduleLinkOutput.OBJECT_MAPPER,

                ReportletEntry.TABLE_MAPPER,
                FileEntry.TABLE_MAPPER
            };
            // Plugin mappers registered under the "ObjectTableMapper" key are collected into a
            // hash set, so a mapper registered twice is appended only once.
            Set<ObjectTableMapper> platformMappers = PluginProxyCompatibleUtils.toOriObjectHashSet(ExtraClassManager.getInstance().getArray("ObjectTableMapper"));

            // The result holds the 15 built-in mappers first, followed by the plugin mappers in
            // the set's iteration order.
            return (ObjectTableMapper[]) ArrayUtils.addAll(buildInMappers, platformMappers.toArray(new ObjectTableMapper[platformMappers.size()]));
        } else {

            return adaptedMappers();

        }

    }

    /**
     * Same layout and plugin handling as the non-adapted branch above, but every built-in entry
     * comes from SchedulePlateMappers.
     */
    private static ObjectTableMapper[] adaptedMappers() {
        Set<ObjectTableMapper> platformMappers = PluginProxyCompatibleUtils.toOriObjectHashSet(ExtraClassManager.getInstance().getArray("ObjectTableMapper"));

        return (ObjectTableMapper[]) ArrayUtils.addAll(new ObjectTableMapper[]{
                    SchedulePlateMappers.SCHEDULETASK.OBJECT_MAPPER,
                    SchedulePlateMappers.SCHEDULEDOUTPUT.OBJECT_MAPPER,
                    SchedulePlateMappers.FILEACTIONLIST.OBJECT_MAPPER,
                    SchedulePlateMappers.EMAILNOTIFICATION.OBJECT_MAPPER,
                    SchedulePlateMappers.FTPTRANSMISSION.OBJECT_MAPPER,
                    SchedulePlateMappers.PRINTRWORKBOOKACTION.OBJECT_MAPPER,
                    SchedulePlateMappers.PUSHOUTPUTFILEACTION.OBJECT_MAPPER,
                    SchedulePlateMappers.CLASSOUTPUTFILEACTION.OBJECT_MAPPER,

                    SchedulePlateMappers.ONCEITRIGGER.OBJECT_MAPPER,
                    SchedulePlateMappers.SIMPLEITRIGGER.OBJECT_MAPPER,
                    SchedulePlateMappers.CALENDARITRIGGER.OBJECT_MAPPER,
                    SchedulePlateMappers.CRONEXPRESSIONITRIGGER.OBJECT_MAPPER,

                    SchedulePlateMappers.SCHEDULELINKOUTPUT.OBJECT_MAPPER,

                    SchedulePlateMappers.REPORTLETENTRY.OBJECT_MAPPER,
                    SchedulePlateMappers.FILEENTRY.OBJECT_MAPPER
                }, platformMappers.toArray(new ObjectTableMapper[platformMappers.size()]));
    }

    /**
     * Returns before super.initData when scheduling is unsupported, so in that case the base
     * plate's initialisation and every registration below are skipped.
     */
    public void initData() {
        if (!VT4FR.SCHEDULE.support()) {
            return;
        }
        super.initData();
        StableFactory.registerMarkedObjectToCollection("ReportletGenerator", ScheduleReportletGenerator.getInstance());
        StableFactory.registerMarkedObject("TemplateWorkBookSearch", ScheduleSearch.getInstance());
        StableFactory.registerMarkedClass("CacheProcessor", ScheduleCacheImpl.class);
        StableFactory.registerMarkedClass("CacheFileProcessor", ScheduleCacheFileProcessor.class);
        StableFactory.registerMarkedClass("OutputFileProcessor", ScheduleOutputFileProcessor.class);
        StableFactory.registerMarkedClass("ExtraPlatformScheduleClassManagerProvider", ExtraPlatformScheduleClassManager.class);
        // Pending plugins are read before initPlugin runs, because initPlugin iterates the
        // provider set that ExtraPlatformScheduleClassManager holds at that moment.
        PluginLoader.getLoader().readPluginsWaitForRead();
        initPlugin();
    }

    /**
     * For each OutputFileActionProvider, creates an instance of its action class by name through
     * the no-argument constructor and calls init on it. Failures are logged at info level and the
     * loop moves on, so one broken provider does not stop the others.
     */
    private void initPlugin() {
        Set<OutputFileActionProvider> outputFileActionProviderSet = (Set<OutputFileActionProvider>) ExtraPlatformScheduleClassManager.getInstance().getArray("OutputFileActionProvider");
        for (OutputFileActionProvider provider : outputFileActionProviderSet) {
            String actionClassName = provider.classForOutputFileAction().getName();
            try {
                // The class is loaded by name through GeneralUtils rather than instantiated from
                // the Class object the provider returned.
                OutputFileAction action = (OutputFileAction) GeneralUtils.classForName(actionClassName).newInstance();
                action.init();
            } catch (ClassNotFoundException e) {
                FRLogger.getLogger().info("Schedule " + OutputFileAction.class.getSimpleName() + ":" + actionClassName + " is not exist");
            } catch (Exception e) {
                FRLogger.getLogger().info(OutputFileAction.class.getSimpleName() + ":" + actionClassName + " init failed");
            }
        }

    }

    /**
     * Runs table creation on a short-lived connection, then builds the scheduler from properties
     * that point Quartz at the same platform database. If the connection cannot be created, the
     * warning is logged and the null connection is still passed to the dialect and table-creation
     * calls.
     */
    public void waitForRun() throws LazyExecutionException {
        JDBCDatabaseConnection quartzDB = PlatformDB.getDB();
        Connection dbCon = null;
        try {
            dbCon = quartzDB.createConnection();
        } catch (Exception exp) {
            log.log(Level.WARNING, exp.getMessage(), exp);
        }
        // The dialect is taken from this connection before it is closed, because initProperties
        // needs it afterwards to choose the Quartz delegate class.
        Dialect dialect = DialectFactory.generateDialect(dbCon);
        // Quartz's own tables are generated before the schedule tables, and both must exist before
        // the scheduler below starts using the job store.
        createScheduleTables(dbCon);
        try {
            if (dbCon != null) {
                dbCon.close();
            }
        } catch (SQLException e) {
            ScheduleLogUtils.error(e);
        }
        Scheduler scheduler = null;
        try {
            StdSchedulerFactory schedulerFactory = new StdSchedulerFactory(initProperties(quartzDB, dialect));
            scheduler = schedulerFactory.getScheduler();

            // The scheduler is published to ScheduleContext even when it is not started, so
            // release and other code can still reach it.
            ScheduleContext.setScheduler(scheduler);

            // A node whose cluster state is MEMBER keeps the scheduler created but stopped. Any
            // other state starts it here.
            if (BaseClusterHelper.getClusterState() != ClusterState.MEMBER) {
                ScheduleContext.getScheduler().start();
            }
            log.info("Scheduler has been started...");

        } catch (SchedulerException e) {
            // A SchedulerException here leaves ScheduleContext without a new scheduler, and the
            // error is only logged.
            ScheduleLogUtils.error(e);
        }
    }


    private static void createScheduleTables(Connection dbCon) {
        QuartzTables qt = new QuartzTables();
        ScheduleTables st = new ScheduleTables();
        qt.generatorModuleTables(dbCon);
        st.generatorModuleTables(dbCon);
    }

    /**
     * Configures Quartz for a transactional JDBC job store. It uses one data source named "myDS"
     * with at most 5 pooled connections, no Quartz clustering, tables prefixed QRTZ_ and a simple
     * pool of 10 worker threads.
     */
    private Properties initProperties(JDBCDatabaseConnection database, Dialect dialect) {
        Properties schedPros = new Properties();

        schedPros.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");

        schedPros.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");

        schedPros.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "5");

        schedPros.put("com.fr.third.org.quartz.jobStore.isClustered", false);
        schedPros.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
        schedPros.put("com.fr.third.org.quartz.jobStore.useProperties", false);
        schedPros.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
        schedPros.put("com.fr.third.org.quartz.threadPool.threadCount", "10");


        // The data source reuses the platform database's URL, driver and credentials, so the QRTZ_
        // tables created in waitForRun and the job store share one database.
        schedPros.put("com.fr.third.org.quartz.dataSource.myDS.URL", database.getURL());
        schedPros.put("com.fr.third.org.quartz.dataSource.myDS.driver", database.getDriver());
        schedPros.put("com.fr.third.org.quartz.dataSource.myDS.user", database.getUser());
        schedPros.put("com.fr.third.org.quartz.dataSource.myDS.password", database.getPassword());
        // The dialect supplies both the property key and the delegate class, so Quartz issues SQL
        // suited to the detected database.
        schedPros.put(dialect.quartzDelegateKey(), dialect.quartzDelegateClass());
        return schedPros;
    }

    /**
     * Registers a new instance of each of the three schedule web services on every call.
     */
    public Service[] service4Register() {
        return new Service[]{new ScheduleService(), new TimerService(), new ScheduleClusterService()};
    }

    /**
     * Adds each mapper chosen at construction to the ScheduleDAOProperties singleton, then returns
     * everything it holds. If that singleton already carried other mappers, they are returned as
     * well.
     */
    @Override
    public ObjectTableMapper[] mappers4Register() {

        ScheduleDAOProperties prop = ScheduleDAOProperties.getInstance();
        for (int i = 0; i < scheduleTableMappers.length; i++) {
            prop.addTableMapper(scheduleTableMappers[i]);
        }
        return prop.getAllObjTableMappers();
    }

    /**
     * The plate contributes no relation class, relation mappers, privilege objects, privilege ids
     * or entry DAOs; the empty-array methods below likewise add no columns.
     */
    public Class getRelationClass() {
        return null;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    public FieldColumnMapper[] columnMappers4Company() {
        return new FieldColumnMapper[0];
    }

    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[0];
    }

    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    public Object createPrivilegeObject(long id) {
        return null;
    }

    /**
     * Returns null rather than an empty list.
     */
    public List<String> getAllPrivilegesID() {
        return null;
    }

    public List<EntryDAO> getEntryDaoAccess() {
        return null;
    }

    /**
     * Only acts when ScheduleContext holds a scheduler, so calling it twice is harmless. The
     * scheduler is cleared even when shutdown throws, so a failed shutdown is logged and then
     * forgotten.
     */
    @Override
    public void release() {
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (SchedulerException e) {
                log.error(e.getMessage());
            }
            ScheduleContext.setScheduler(null);
            FRContext.getLogger().info("FineReport Scheduler has been shutdown successfully!");
        }
    }

    /**
     * Opens a connection from the schedule DAO properties and upgrades older schedule tables only
     * when scheduling is supported. Every failure is logged rather than rethrown, and the finally
     * block closes the connection on each path, including the early return.
     */
    public void refreshManager() {
        ScheduleDAOProperties prop = ScheduleDAOProperties.getInstance();
        Connection con = null;
        try {
            con = prop.createDatabaseConnection().createConnection();
            if (VT4FR.SCHEDULE.support()) {
                dealWithScheduleTable(con);
            }
            return;
        } catch (SQLException e) {
            ScheduleLogUtils.error(e);
        } catch (Exception e) {
            log.error(e.getMessage());

        } finally {
            DBUtils.closeConnection(con);
        }
    }

    /**
     * Each check looks for one marker column and, when it is absent, adds that whole group of
     * columns. For example, a fr_schedule_task table without executeType gets executeType,
     * executeFormula and executeClass. The added columns go through a separate connection inside
     * ScheduleDaoUtils, not through con.
     */
    private void dealWithScheduleTable(Connection con) {
        if (!ScheduleDaoUtils.findColumnInTable("fr_schedule_output", "isCreateCPRByUsername", con)) {
            ScheduleDaoUtils.addColumns4NewConnection(getColumns4ScheduledOutputTable(), "fr_schedule_output");
        }

        if (!ScheduleDaoUtils.findColumnInTable("fr_schedule_task", "executeType", con)) {
            ScheduleDaoUtils.addColumns4NewConnection(getColumns4ExecuteCondition(), "fr_schedule_task");
        }

        if (!ScheduleDaoUtils.findColumnInTable("fr_schedule_actionlist", "pushId", con)) {
            ScheduleDaoUtils.addColumns4NewConnection(getColumns4FileActionListTable4Push(), "fr_schedule_actionlist");
        }

        // This last check is reversed: the old groupid column being present is what triggers the
        // migration. A table without it has nothing left to migrate.
        if (!ScheduleDaoUtils.findColumnInTable("fr_schedule_task", "groupid", con)) {
            return;
        }
        // The new task columns are added before the data copy so that the saved tasks can store
        // reportletPath, showType and parameters.
        ScheduleDaoUtils.addColumns4NewConnection(getColumns4ScheduleTaskTable(), "fr_schedule_task");
        dealWithScheduleTaskTable(con);
    }


    // Copies reportlet data referenced by the old groupId column into each task, then drops that column.
    private void dealWithScheduleTaskTable(Connection con) {
        // Selects every row of fr_schedule_task through the dialect of the given connection. If
        // the statement cannot be prepared or run, the method returns quietly and the old column
        // stays in place.
        Table t = new Table("fr_schedule_task");
        Select s = new Select(t, DialectFactory.generateDialect(con));
        PreparedStatement prepStmt;
        try {
            prepStmt = s.createPreparedStatement(con);
        } catch (SQLException exp) {
            return;
        }
        ResultSet rs;
        try {
            rs = prepStmt.executeQuery();
        } catch (SQLException ignore) {
            try {
                prepStmt.close();
            } catch (SQLException ignore2) {
            }
            return;
        }
        try {
            while (rs.next()) {
                long groupId = rs.getLong("groupId");
                long id = rs.getLong("id");
                // A task whose groupId matches no reportlet entry is left unchanged but is still
                // included when the column is dropped afterwards.
                ReportletEntry item = ReportletEntryDAO.getInstance().findByID(groupId);
                if (item == null) {
                    continue;
                }

                // Each task is loaded and saved through freshly created DAO sessions, keyed by the
                // row's id column.
                ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
                task.setReportletPath(item.getWebletPath());
                task.setShowType(item.getShowType());
                task.setTaskParameters(item.getTransmitParameters());
                ScheduleContext.createDAOSession().saveOrUpdate(task);
            }
            // The groupid column is dropped only after every row was processed without an
            // exception. Any failure in the loop skips the drop, so the column is kept.
            deleteScheduleTaskTableColumn4NewConnection();
        } catch (SQLException e) {
            ScheduleLogUtils.error(e);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage());
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(prepStmt);
        }
    }

    /**
     * Column group for conditional execution: an integer type code plus a formula and a class name
     * of up to 255 characters each.
     */
    private List<Column> getColumns4ExecuteCondition() {
        List<Column> columnList = new ArrayList<Column>();
        columnList.add(new Column("executeType", Types.INTEGER, new ColumnSize(5)));
        columnList.add(new Column("executeFormula", Types.VARCHAR, new ColumnSize(255)));
        columnList.add(new Column("executeClass", Types.VARCHAR, new ColumnSize(255)));
        return columnList;
    }

    /**
     * One BIGINT pushId column for fr_schedule_actionlist, built with the longer Column
     * constructor.
     */
    private List<Column> getColumns4FileActionListTable4Push() {
        List<Column> columnList = new ArrayList<Column>();
        columnList.add(new Column("pushId", Types.BIGINT, new ColumnSize(255), -1, true, false, false));
        return columnList;
    }

    /**
     * Per-user output settings: two boolean flags and a usernames list of up to 2047 characters.
     */
    private List<Column> getColumns4ScheduledOutputTable() {
        List<Column> columnList = new ArrayList<Column>();
        columnList.add(new Column("isCreateCPRByUsername", Types.BOOLEAN, new ColumnSize(20)));
        columnList.add(new Column("isSendEmailByUsername", Types.BOOLEAN, new ColumnSize(20)));
        columnList.add(new Column("usernames", Types.VARCHAR, new ColumnSize(2047)));
        return columnList;
    }

    /**
     * Columns that receive the copied reportlet path, show type and parameters, plus repeat
     * settings and a counts integer.
     */
    private List<Column> getColumns4ScheduleTaskTable() {
        List<Column> columnList = new ArrayList<Column>();
        columnList.add(new Column("reportletPath", Types.VARCHAR, new ColumnSize(255)));
        columnList.add(new Column("showType", Types.INTEGER, new ColumnSize(5)));
        columnList.add(new Column("transmitParameters", Types.VARCHAR, new ColumnSize(1023)));
        columnList.add(new Column("repeatTime", Types.VARCHAR, new ColumnSize(20)));
        columnList.add(new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20)));
        columnList.add(new Column("counts", Types.INTEGER, new ColumnSize(5)));
        return columnList;
    }

    /**
     * Drops groupid on its own connection with auto-commit turned off, committing only after the
     * ALTER succeeds. Any exception triggers a rollback when a connection exists, is logged twice,
     * and leaves the statement and connection to be closed by the finally block.
     */
    private void deleteScheduleTaskTableColumn4NewConnection() {
        Connection con = null;
        Statement stmt = null;
        String tableName = "fr_schedule_task";
        try {
            con = ScheduleDAOProperties.getInstance().createDatabaseConnection().createConnection();
            con.setAutoCommit(false);
            String sql = "alter table " + tableName + " drop column groupid";
            stmt = con.createStatement();
            stmt.execute(sql);
            con.commit();
        } catch (Exception e) {
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException ignore) {
                }
            }
            log.error("Drop" + tableName + "Column Action Failed!");
            ScheduleLogUtils.error(e);
            return;
        } finally {
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * Uses the same feature check that gates initData and refreshManager.
     */
    @Override
    public boolean isSupport() {
        return VT4FR.SCHEDULE.support();
    }

    public boolean needPrivilege() {
        return false;
    }

    /**
     * Declares a single manage module identified by the "FS-Module-Simple_Scheduler" key, with the
     * given numeric arguments passed straight to the constructor.
     */
    @Override
    public PlatformManageModule[] supportPlatformManageModules() {
        PlatformManageModule[] modules = new PlatformManageModule[1];
        modules[0] = new PlatformManageModule("FS-Module-Simple_Scheduler", "", 16L, 1L, 4);
        return modules;
    }

}
