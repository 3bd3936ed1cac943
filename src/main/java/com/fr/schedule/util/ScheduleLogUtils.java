/*
 * Sends a throwable's message and stack trace to the shared FRLogger at error level.
 */
package com.fr.schedule.util;

import com.fr.general.FRLogger;

/**
 * Logs the schedule's failures.
 */
public class ScheduleLogUtils {

    public static void error(Throwable e) {
        FRLogger.getLogger().error(e.getMessage(), e);
    }
}
