/* Stand-in for the report server's cluster calls: this server is never in a cluster, so no call comes in or goes out. */
package com.fr.cluster.rpc;

public class RPC {

    public static void registerSkeleton(Object skeleton) {
    }

    public static Object getProxy(Class<?> type, String ip) {
        throw new UnsupportedOperationException("No cluster: no proxy for " + type.getName() + " at " + ip);
    }
}
