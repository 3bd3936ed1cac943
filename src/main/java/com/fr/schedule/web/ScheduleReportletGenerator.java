package com.fr.schedule.web;

/**
 * Makes the reports of schedule tasks for the server: registered with the server's reportlet
 * generators. The renderer that would call it is the server's, not the project's.
 */
public class ScheduleReportletGenerator {
    private static final ScheduleReportletGenerator INSTANCE = new ScheduleReportletGenerator();

    public static ScheduleReportletGenerator getInstance() {
        return INSTANCE;
    }
}
