/* Stand-in for the report server's value mapper: converts a field value to the stored column value (C) and back. */
package com.fr.data.dao;

public abstract class FCValueMapper<C, F> {

    public abstract C field2Value(F field);

    public abstract F value2Field(C value);
}
