package com.fr.fs.web;

/**
 * How a template is shown, stored as its number.
 */
public enum ShowType {
    NONE(0), VIEW(1), WRITE(2);

    private final int value;

    ShowType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * The show type of the number, NONE for a number that names none.
     */
    public static ShowType parse(int value) {
        for (ShowType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
