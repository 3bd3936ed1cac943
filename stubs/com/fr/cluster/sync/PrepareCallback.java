/* Stand-in for the report server's cluster file sync callback: handed the object read from a synced file. */
package com.fr.cluster.sync;

public interface PrepareCallback {
    void done(Object obj);
}
