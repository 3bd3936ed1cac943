/* Stand-in for the bundled job scheduler's Scheduler: hands each call on to a quartz 1.8.6 scheduler. */
package com.fr.third.org.quartz;

public class Scheduler {
    private final org.quartz.Scheduler scheduler;

    public Scheduler(org.quartz.Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void start() throws SchedulerException {
        try {
            scheduler.start();
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e);
        }
    }

    public void shutdown() throws SchedulerException {
        try {
            scheduler.shutdown();
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e);
        }
    }

    public Trigger[] getTriggersOfJob(String jobName, String groupName) throws SchedulerException {
        try {
            org.quartz.Trigger[] triggers = scheduler.getTriggersOfJob(jobName, groupName);
            Trigger[] result = new Trigger[triggers.length];
            for (int i = 0; i < triggers.length; i++) {
                result[i] = new Trigger(triggers[i]);
            }
            return result;
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e);
        }
    }

    public int getTriggerState(String triggerName, String triggerGroup) throws SchedulerException {
        try {
            return scheduler.getTriggerState(triggerName, triggerGroup);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e);
        }
    }
}
