/* Stand-in for the bundled job scheduler's SchedulerException: carries a quartz 1.8.6 failure. */
package com.fr.third.org.quartz;

public class SchedulerException extends Exception {
    public SchedulerException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
