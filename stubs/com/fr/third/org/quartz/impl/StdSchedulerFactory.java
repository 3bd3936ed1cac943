/*
 * Stand-in for the bundled job scheduler's StdSchedulerFactory: hands on to quartz 1.8.6's, with the
 * bundled package name (in property keys and class names) turned back into org.quartz. The bundled
 * scheduler does not look for updates on the network, so quartz's update check is turned off.
 */
package com.fr.third.org.quartz.impl;

import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;

import java.util.Map;
import java.util.Properties;

public class StdSchedulerFactory {
    private static final String BUNDLED = "com.fr.third.org.quartz.";
    private static final String QUARTZ = "org.quartz.";

    private final org.quartz.impl.StdSchedulerFactory factory;

    public StdSchedulerFactory(Properties props) throws SchedulerException {
        Properties quartzProps = new Properties();
        quartzProps.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            quartzProps.setProperty(toQuartz(String.valueOf(entry.getKey())), toQuartz(String.valueOf(entry.getValue())));
        }
        try {
            factory = new org.quartz.impl.StdSchedulerFactory(quartzProps);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e);
        }
    }

    private static String toQuartz(String s) {
        return s.startsWith(BUNDLED) ? QUARTZ + s.substring(BUNDLED.length()) : s;
    }

    public Scheduler getScheduler() throws SchedulerException {
        try {
            return new Scheduler(factory.getScheduler());
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(e);
        }
    }
}
