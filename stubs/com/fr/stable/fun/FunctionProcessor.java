/* Stand-in for the report server's function use recorder, given by a plug-in. */
package com.fr.stable.fun;

public interface FunctionProcessor {
    void recordFunction(String function);
}
