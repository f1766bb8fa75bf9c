package com.valrivel.units;

/**
 * Values are in seconds, unlike Durations, which uses milliseconds; DAY is 86,400.
 */
public interface TimeConstants {
    /**
     * This value is always equal to 1 second.
     */
    public static final int SECOND = 1;

    /**
     * The number of seconds in a minute.
     */
    public static final int MINUTE = 60 * SECOND;

    /**
     * The number of seconds in an hour.
     */
    public static final int HOUR = 60 * MINUTE;

    /**
     * The number of seconds in a day.
     */
    public static final int DAY = 24 * HOUR;
}
