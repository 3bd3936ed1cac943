package com.fr.schedule.plugin;

/**
 * Plugin interface: an output file action kind that a plugin adds to the schedule.
 */
public interface OutputFileActionProvider {
    /**
     * The action's class, a subclass of OutputFileAction.
     */
    Class classForOutputFileAction();
}
