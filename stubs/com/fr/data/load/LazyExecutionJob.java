/* Stand-in for the report server's lazy job: work queued at start and run once. */
package com.fr.data.load;

public interface LazyExecutionJob {
    void waitForRun() throws LazyExecutionException;
}
