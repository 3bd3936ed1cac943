package com.fr.fs.schedule.cluster;

/**
 * A schedule task as the nodes of a cluster know it: by its id and name.
 */
public interface ScheduleTaskProvider {

    long getId();

    String getName();
}
