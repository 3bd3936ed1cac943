/*
 * Holds the settings of one schedule task as a plain mutable bean, with no checks or links between
 * the values. The getters return whatever was last stored. Every field starts null except three:
 * the two repeat strings start as "0", and the execute type starts as ExecuteType.NOLIMIT. Nothing
 * here copies the objects handed in, so a trigger, parameters or output passed to a setter stay
 * shared with the caller.
 */
package com.fr.schedule.util;

import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.web.ShowType;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.web.platform.TransmitParameters;

/**
 * The settings a schedule task is made from.
 */
public class TaskConfig {
    private String name;
    private String description;
    /**
     * Repeat values are kept as text, so "0" and not a number is the starting value that callers
     * read back.
     */
    private String repeatTime = "0";
    private String repeatTimes = "0";
    private ITrigger iTrigger;
    private TransmitParameters taskParameters;
    private ScheduledOutput scheduledOutput;
    private String reportletPath;
    private ShowType showType;
    /**
     * A config whose execute type is never set reports NOLIMIT rather than null.
     */
    private ExecuteType executeType = ExecuteType.NOLIMIT;
    private String executeFormula;
    private String executeClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public ITrigger getiTrigger() {
        return iTrigger;
    }

    public void setiTrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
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

    public ExecuteType getExecuteType() {
        return executeType;
    }

    /**
     * Stores the value as given, null included: NOLIMIT is only the starting value and is not
     * restored on a later null.
     */
    public void setExecuteType(ExecuteType executeType) {
        this.executeType = executeType;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public String getExecuteClass() {
        return executeClass;
    }
}
