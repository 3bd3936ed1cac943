/* Stand-in for the report server's cluster helper: this server is never a cluster member or leader. */
package com.fr.file;

import com.fr.cluster.stable.ClusterState;

public class BaseClusterHelper {

    public static ClusterState getClusterState() {
        return ClusterState.NONE;
    }

    /**
     * The leader's address; there is none without a cluster.
     */
    public static String getMainServiceIP() {
        return null;
    }
}
