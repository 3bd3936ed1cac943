/*
 * Stand-in for the report server's lazy job queue. The stand-in host has no later moment to run
 * them at, so each job runs as it is added; a failure is logged.
 */
package com.fr.data.load;

import com.fr.general.FRLogger;

public class LazyExecutionManager {

    public static void addJob(LazyExecutionJob job) {
        try {
            job.waitForRun();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
