package com.fr.schedule.plugin;

import com.fr.plugin.ExtraClassManager;

import java.util.Set;

/**
 * The objects that plugins give the schedule, from the server's plugin management.
 */
public class ExtraPlatformScheduleClassManager {
    private static final ExtraPlatformScheduleClassManager INSTANCE = new ExtraPlatformScheduleClassManager();

    public static ExtraPlatformScheduleClassManager getInstance() {
        return INSTANCE;
    }

    public Set getArray(String mark) {
        return ExtraClassManager.getInstance().getArray(mark);
    }
}
