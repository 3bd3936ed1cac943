/* Stand-in for the report server's cluster file sync: this server is never in a cluster, so no file is synced and no callback runs. */
package com.fr.cluster.sync;

public class Sync {

    public static void register(String fileName, PrepareCallback callback) {
    }
}
