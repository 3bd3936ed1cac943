/* Stand-in for the report server's environment listener type. */
package com.fr.stable;

public interface EnvChangedListener {
    void envChanged();
}
