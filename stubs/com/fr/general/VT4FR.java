/* Stand-in for the report server's licensed functions: there is no licence, so none is supported. */
package com.fr.general;

public enum VT4FR {
    SCHEDULE;

    public boolean support() {
        return false;
    }
}
