package com.rentedex.ctp.cycle.enums;

/**
 * The hours of the day a cyclic task can start at; the text is the time of day ("HH:mm").
 */
public enum HourEnum {
    H0, H1, H2, H3, H4, H5, H6, H7, H8, H9, H10, H11, H12, H13, H14, H15, H16, H17, H18, H19, H20, H21, H22, H23;

    /** The hour, 0 to 23. */
    public int getKey() {
        return ordinal();
    }

    /** The start time of the hour, e.g. "08:00". */
    public String getText() {
        return String.format("%02d:00", ordinal());
    }

    /** The constant of an hour 0 to 23; another value throws IllegalArgumentException. */
    public static HourEnum valueOf(int hour) {
        if (hour < 0 || hour >= values().length) {
            throw new IllegalArgumentException("no hour " + hour);
        }
        return values()[hour];
    }
}
