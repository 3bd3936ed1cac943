package com.fr.schedule;

/**
 * Finds the template workbooks of schedule tasks for the server: registered as its
 * TemplateWorkBookSearch. The renderer that would call it is the server's, not the project's.
 */
public class ScheduleSearch {
    private static final ScheduleSearch INSTANCE = new ScheduleSearch();

    public static ScheduleSearch getInstance() {
        return INSTANCE;
    }
}
