/* Stand-in for the report server's marker values: NULL is a table data cell that holds no value. */
package com.fr.stable;

public final class Primitive {
    public static final Primitive NULL = new Primitive();

    private Primitive() {
    }
}
