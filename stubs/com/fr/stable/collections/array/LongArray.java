/* Stand-in for the report server's growing array of longs. */
package com.fr.stable.collections.array;

import java.util.Arrays;

public class LongArray {
    private long[] values = new long[8];
    private int size;

    public void add(long value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public long[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
