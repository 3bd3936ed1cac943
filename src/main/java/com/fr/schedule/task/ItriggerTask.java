/*
 * Holds the persisted state shared by schedule tasks (id, name, description, repeat settings, a
 * trigger and transmitted parameters) and the static column mappers that subclasses put together
 * into their table mapping. createJSONConfig first lets the subclass add trigger state through
 * setTriggerState, then writes the common fields, nesting the trigger and parameters only when
 * they are set. The ITRIGGER mapper stores a trigger as one numeric column. Its leading digit
 * selects the trigger class and the remaining digits are that trigger's own id, and the trigger is
 * saved before its id is read.
 */
package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.cluster.ScheduleTaskProvider;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.TaskConfig;
import com.fr.stable.StableUtils;
import com.fr.web.platform.TransmitParameters;

import java.io.Serializable;
import java.sql.Types;

/**
 * Base for tasks that carry an ITrigger; subclasses supply setTriggerState and their own table
 * mapping built from the protected mappers below.
 */
public abstract class ItriggerTask implements ScheduleTaskProvider, Cloneable, Serializable{

    private static final long serialVersionUID = 7472938060851997662L;
    /**
     * Starts at -1 until setId assigns a value.
     */
    private long id = -1;
    private String name;
    private String description;
    private  int counts;
    /**
     * Both repeat settings are kept as strings and default to "0".
     */
    private String repeatTime="0";
    private String repeatTimes="0";
    private ITrigger iTrigger;
    private TransmitParameters taskParameters;

    public ItriggerTask() {
    }

    public ItriggerTask(String name){
        this.name = name;
    }

    public ItriggerTask(String name, String description){
        this.name = name;
        this.description = description;
    }

    /**
     * Copies the configured fields from the TaskConfig; id and counts keep their defaults.
     */
    public ItriggerTask(TaskConfig tc) {
        this.name = tc.getName();
        this.description = tc.getDescription();
        this.repeatTime = tc.getRepeatTime();
        this.repeatTimes = tc.getRepeatTimes();
        this.iTrigger = tc.getiTrigger();
        this.taskParameters = tc.getTaskParameters();
    }


    public  void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Returns the task name.
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the task name.
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the description.
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the description.
     * @return  String
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the trigger.
     * @param iTrigger
     */
    public void setITrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    /**
     * Returns the trigger.
     * @return  ITrigger
     */
    public ITrigger getITrigger() {
        return iTrigger;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public TransmitParameters getTaskParameters() {
        return this.taskParameters;
    }

    /**
     * Never returns null: with no parameters set, callers get an empty array.
     */
    public Parameter[] getParametersToArray() {
        return (getTaskParameters() == null ? new Parameter[0] : getTaskParameters().toArray());
    }

    public String getRepeatTime(){
        return repeatTime;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    /**
     * The subclass hook runs first, so any key it writes that shares a name with the common fields
     * below is overwritten by them; jo must not be null.
     */
    public JSONObject createJSONConfig(JSONObject jo) throws JSONException {
        setTriggerState(jo);

        jo.put("id", getId());
        jo.put("name", getName())
                .put("description", getDescription())
                .put("repeatTime", repeatTime)
                .put("repeatTimes", repeatTimes);

        // The trigger and parameters are nested only when present, so readers must treat both keys
        // as optional.
        if(getITrigger() != null){
            jo.put("iTrigger", getITrigger().createJSONConfig());
        }

        if(getTaskParameters() != null){
            jo.put("taskParameters", getTaskParameters().createJSON());
        }

        return jo;
    }

    private boolean triggerExist(){
        // True only for a trigger whose start time is set and still in the future.
        return getITrigger()!=null && getITrigger().getStartTime()!=null && getITrigger().getStartTime().getTime()>System.currentTimeMillis();
    }

    /**
     * Subclasses add run-time trigger details to jo here; it is called before the common fields
     * are written.
     */
    protected abstract void setTriggerState(JSONObject jo) throws JSONException ;


    public boolean equals(Object obj){
        if(!(obj instanceof ItriggerTask)){
            return false;
        }

        ItriggerTask other = (ItriggerTask)obj;
        // Repeat settings and counts take no part in equality; nullable fields are compared
        // through ComparatorUtils.
        return this.id == other.id
                && ComparatorUtils.equals(this.name, other.name)
                && ComparatorUtils.equals(this.description, other.description)
                && ComparatorUtils.equals(this.iTrigger, other.iTrigger)
                && ComparatorUtils.equals(other.getTaskParameters(), this.getTaskParameters());
    }

    public int hashCode(){
        // Uses only id and name, which equal objects always share, so this stays consistent with
        // equals.
        return 31 * (int) (this.id ^ (this.id >>> 32)) + (this.name == null ? 0 : this.name.hashCode());
    }

    /**
     * 作业
     */
    protected static final FieldColumnMapper ID = new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true);

    /**
     * 作业名称 name
     */
    protected static final FieldColumnMapper NAME = new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255));

    /**
     * 作业描述 DES
     */
    protected static final FieldColumnMapper DES = new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255));


    /**
     * 作业低级调度时间
     */
    protected static final FieldColumnMapper REPEATTIME = new CommonFieldColumnMapper("repeatTime", Types.VARCHAR, new ColumnSize(20));

    /**
     * 作业高级调度时间
     */
    protected static final FieldColumnMapper REPEATTIMES = new CommonFieldColumnMapper("repeatTimes", Types.VARCHAR, new ColumnSize(20));

    /**
     * 作业次数
     */
    protected static final FieldColumnMapper COUNTS = new CommonFieldColumnMapper("counts", Types.INTEGER, new ColumnSize(5));

    /**
     * 触发器 Itrigger
     */
    protected static final FieldColumnMapper ITRIGGER = new CompatiableIDFCMapper(ITrigger.class, "iTrigger", Types.INTEGER, "itriggerId", new ColumnSize(20), true, new FCValueMapper() {
        // Turns a trigger into the stored column value; a null trigger becomes -1, which
        // value2Field decodes back to null because its first character is '-'.
        @Override
        public Object field2Value(Object obj) {
            if (obj == null) {
                return Long.valueOf(-1);
            }

            // The trigger is saved or updated first so that it has a persisted id before that id
            // is read.
            ScheduleContext.createDAOSession().saveOrUpdate(obj);
            long id = 0;
            try {
                // The id is read reflectively from a private field named "id"; any failure is
                // rethrown unchecked and stops the mapping.
                id = ((Number) StableUtils.getPrivateFieldValue(obj, "id")).longValue();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The class prefix is joined as text in front of the id and the result is parsed back
            // into a long, which gives the stored column value.
            String forId = ((ITrigger) obj).getITriggerIdPrefix() + String.valueOf(id);
            return Long.valueOf(Long.parseLong(forId));
        }

        @Override
        public Object value2Field(Object obj) {
            // Decodes the stored number by its first digit; for example 257 loads the
            // SimpleITrigger with id 57.
            long id = ((Number) obj).longValue();

            String str = String.valueOf(id);

            long triggerId = 0;
            //一次
            if (str.length() > 0 && str.charAt(0) == '1') {
                // The leading digit is dropped and the rest is parsed as the trigger's own id.
                triggerId = Long.parseLong(str.substring(1));
                return ScheduleContext.createDAOSession().load(OnceITrigger.class, triggerId);
                //间隔执行
            } else if (str.length() > 0 && str.charAt(0) == '2') {
                triggerId = Long.parseLong(str.substring(1));
                return ScheduleContext.createDAOSession().load(SimpleITrigger.class, triggerId);
                //每天,每顿凌晨
            } else if (str.length() > 0 && str.charAt(0) == '3') {
                triggerId = Long.parseLong(str.substring(1));
                return ScheduleContext.createDAOSession().load(CalendarITrigger.class, triggerId);
            }else if (str.length() > 0 && str.charAt(0) == '4') {
                triggerId = Long.parseLong(str.substring(1));
                return ScheduleContext.createDAOSession().load(CronExpressionITrigger.class, triggerId);
            }

            // Any other leading character, such as the '-' of -1 or a lone 0, yields no trigger.
            return null;
        }

    });

    /**
     * 任务参数 taskParameters
     */
    protected static final FieldColumnMapper TASKPARAMETERS = new CommonFieldColumnMapper("taskParameters", Types.VARCHAR, "task_parameters", new ColumnSize(255), true, TransmitParameters.TRANPARAM_VALUE_MAPPER);

}
