/* Stand-in for the report server's cluster state. */
package com.fr.cluster.stable;

public enum ClusterState {
    LEADER, MEMBER, NONE
}
