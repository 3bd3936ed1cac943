/* Stand-in for the report server's kind of client device. */
package com.fr.stable.web;

public enum Device {
    PC, PAD, PHONE;

    public boolean isPC() {
        return this == PC;
    }
}
