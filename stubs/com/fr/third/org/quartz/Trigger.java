/* Stand-in for the bundled job scheduler's Trigger: the name and group of a quartz 1.8.6 trigger. */
package com.fr.third.org.quartz;

public class Trigger {
    private final org.quartz.Trigger trigger;

    public Trigger(org.quartz.Trigger trigger) {
        this.trigger = trigger;
    }

    public String getName() {
        return trigger.getName();
    }

    public String getGroup() {
        return trigger.getGroup();
    }
}
