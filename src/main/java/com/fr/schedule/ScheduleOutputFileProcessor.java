package com.fr.schedule;

/**
 * The schedule's output file processor, registered as the server's OutputFileProcessor class. The
 * server makes and calls it; the project calls none of its members.
 */
public class ScheduleOutputFileProcessor {
}
