/*
 * Defines the stored schedule task that runs a reportlet path with a show type, output, execute
 * type and trigger, along with the table mapping that persists it. OBJECT_MAPPER lists the
 * inherited column mappers together with local ones that convert the ShowType and ExecuteType
 * enums to integers and link the ScheduledOutput by id. createJSONConfig lets the base class write
 * the shared fields, which first calls setTriggerState to ask the Quartz scheduler for the live
 * trigger state, and then adds the task-specific fields. Replacing the scheduled output of a task
 * deletes the old output row.
 */
package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.web.ShowType;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ExecuteType;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.util.List;

/**
 * Persisted in fr_schedule_task through OBJECT_MAPPER.
 */
public class ScheduleTask extends ItriggerTask {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "fr_schedule_task";
    /**
     * 外键名
     */
    public static final String FIELD_NAME_REPORTLET_FOREIGN_KEY = "groupId";
    private static final long serialVersionUID = 1L;
    /**
     * LOGGER
     */
    private static FRLogger log = FRLogger.getLogger();
    private String reportletPath;
    private ShowType showType;
    private ScheduledOutput scheduledOutput;
    private ExecuteType executeType;
    private String executeFormula;
    private String executeClass;
    /**
     * Shadows the private field of the same name in ItriggerTask; the overriding getITrigger and
     * setITrigger below use this one, and super.createJSONConfig reaches it through getITrigger.
     */
    private ITrigger iTrigger;

    public ScheduleTask() {
        super();
    }

    public ScheduleTask(String name) {
        super(name);
    }

    public ScheduleTask(String name, String description) {
        super(name, description);
    }

    /**
     * super(tc) fills the base trigger field and the last line fills this one, so both start with
     * the same trigger.
     */
    public ScheduleTask(TaskConfig tc) {
        super(tc);
        this.scheduledOutput = tc.getScheduledOutput();
        this.reportletPath = tc.getReportletPath();
        this.showType = tc.getShowType();
        this.executeType = tc.getExecuteType();
        this.executeFormula = tc.getExecuteFormula();
        this.executeClass = tc.getExecuteClass();
        this.iTrigger = tc.getiTrigger();
    }

    /**
     * Combines the shared mappers inherited from ItriggerTask with the local ones; each mapper
     * binds one field to one column of the table.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class, new Table(ScheduleTask.TABLE_NAME),
            new FieldColumnMapper[]{
                    /**
                     * 作业
                     */
                    ID,
                    /**
                     * 作业名称
                     */
                    NAME,
                    /**
                     * 作业描述
                     */
                    DES,


                    /**
                     * 作业报表路径
                     */
                    new CommonFieldColumnMapper("reportletPath", Types.VARCHAR, new ColumnSize(255)),
                    /**
                     * 作业显示类型
                     */
                    new CommonFieldColumnMapper("showType", Types.INTEGER, "showType", new ColumnSize(5), true, new FCValueMapper() {
                        // A null show type is stored as the integer of ShowType.NONE.
                        @Override
                        public Object field2Value(Object obj) {
                            if (obj == null) {
                                return Integer.valueOf(ShowType.NONE.toInt());
                            }
                            return Integer.valueOf(((ShowType) obj).toInt());
                        }

                        @Override
                        public Object value2Field(Object obj) {
                            // Assumes the column value arrives as an Integer; the cast fails for
                            // any other type.
                            return ShowType.parse(((Integer) obj).intValue());
                        }

                    }),
                    /**
                     * 调度类型
                     */
                    new CommonFieldColumnMapper("executeType", Types.INTEGER, "executeType", new ColumnSize(5), true, new FCValueMapper() {
                        // A null execute type is stored as NOLIMIT, so the field reads back as
                        // NOLIMIT rather than null.
                        @Override
                        public Object field2Value(Object obj) {
                            if (obj == null) {
                                return Integer.valueOf(ExecuteType.NOLIMIT.toInt());
                            }
                            return Integer.valueOf(((ExecuteType) obj).toInt());
                        }

                        @Override
                        public Object value2Field(Object obj) {
                            // A null column value also maps to NOLIMIT, matching field2Value.
                            return obj == null ? ExecuteType.NOLIMIT : ExecuteType.parse(((Integer) obj).intValue());
                        }
                    }),
                    /**
                     * 定时执行参数
                     */
                    REPEATTIME,
                    //高级调度时间
                    REPEATTIMES,

                    /**
                     * 自定义执行语句
                     */
                    new CommonFieldColumnMapper("executeFormula", Types.VARCHAR, new ColumnSize(255)),
                    /**
                     * 自定义执行类
                     */
                    new CommonFieldColumnMapper("executeClass", Types.VARCHAR, new ColumnSize(255)),
                    /**
                     * 作业次数
                     */
                    COUNTS,

                    /**
                     * 作业触发器
                     */
                    ITRIGGER,

                    /**
                     * 任务参数
                     */
                    TASKPARAMETERS,


                    /**
                     * 调度输出
                     */
                    new CompatiableIDFCMapper(ScheduledOutput.class, "scheduledOutput", Types.INTEGER, "scheduledOupputId", new ColumnSize(20), true),
            }, 0
    );

    /**
     * Builds a new object, lets the base class fill the shared fields and trigger state, then adds
     * the task's own fields.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        super.createJSONConfig(jo);

        jo.put("reportletPath", reportletPath)
                .put("showType", showType)
                .put("executeType", (executeType == null ? ExecuteType.NOLIMIT : executeType).toInt())
                .put("executeFormula", executeFormula)
                .put("executeClass", executeClass);

        // The output is nested only when set, so readers must treat the key as optional.
        if (getScheduledOutput() != null) {
            jo.put("scheduledOutput", getScheduledOutput().createJSONConfig());
        }

        return jo;
    }

    /**
     * Finds the Quartz triggers of the job named after the task in the group given by the
     * reportlet path and reports the state of the first one.
     */
    protected void setTriggerState(JSONObject jo) {
        try {
            Scheduler scheduler = ScheduleContext.getScheduler();

            Trigger[] triggers = scheduler.getTriggersOfJob(getName(), reportletPath);
            //按 reportletPath 找不到时, 再按报表的 displayName 查找
            if (triggers.length == 0) {
                // Only the first entry found for the path is used for the fallback lookup by
                // display name.
                List reportList = ReportletEntryDAO.getInstance().findByPath(reportletPath);
                if (reportList != null && !reportList.isEmpty()) {
                    ReportletEntry entry = (ReportletEntry) reportList.get(0);
                    triggers = scheduler.getTriggersOfJob(getName(), entry.getDisplayName());
                }
            }

            // With no trigger found under either group name, no "state" key is written.
            if (triggers.length > 0) {
                Trigger trigger = triggers[0];
                jo.put("state", scheduler.getTriggerState(trigger.getName(), trigger.getGroup()));
            }
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * 设置调度输出
     *
     * @param scheduledOutput 调度输出
     */
    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        // The old output row is deleted when the task's id is not 0, an output is already
        // attached, and the new one is null or has a different id; passing an output with the same
        // id keeps the row.
        if (getId() != 0 && this.scheduledOutput != null &&
                (scheduledOutput == null || scheduledOutput.getId() != this.scheduledOutput.getId())) {
            ScheduleContext.createDAOSession().deleteByPrimaryKey(ScheduledOutput.class, this.scheduledOutput.getId());
        }
        // Assigned after the deletion, so the old output's id is still available for
        // deletePrimaryKey above.
        this.scheduledOutput = scheduledOutput;
    }

    /**
     * 获取调度输出
     *
     * @return 调度输出
     */

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ScheduleTask)) {
            return false;
        }
        ScheduleTask other = (ScheduleTask) obj;

        // Adds the scheduled output to the base comparison; hashCode is inherited, which stays
        // consistent since it uses only id and name.
        return super.equals(obj) && ComparatorUtils.equals(this.scheduledOutput, other.scheduledOutput);
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setITrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    public ITrigger getITrigger() {
        return iTrigger;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the trigger, parameters and output
     * objects with this task.
     */
    public ScheduleTask clone4Exe() throws CloneNotSupportedException {
        return (ScheduleTask) super.clone();
    }

    public ExecuteType getExecuteType() {
        return executeType;
    }

    public void setExecuteType(ExecuteType executeType) {
        this.executeType = executeType;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public void setExecuteFormula(String executeFormula) {
        this.executeFormula = executeFormula;
    }

    public String getExecuteClass() {
        return executeClass;
    }

    public void setExecuteClass(String executeClass) {
        this.executeClass = executeClass;
    }
}
