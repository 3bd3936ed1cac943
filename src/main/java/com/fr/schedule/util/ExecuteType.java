package com.fr.schedule.util;

/**
 * When a due schedule task really runs: always, when its formula holds, or when its class says so.
 */
public enum ExecuteType {
    NOLIMIT(0), FORMULA(1), CLASS(2);

    private final int value;

    ExecuteType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    public static ExecuteType parse(int value) {
        for (ExecuteType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NOLIMIT;
    }
}
