/*
 * Duration constants measured in milliseconds. DAY is 24 × 60 × 60 × 1000 = 86,400,000, well
 * inside int range.
 */
package com.valrivel.units;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Durations {
    public static final int MILLISECOND = 1;
    public static final int SECOND = 1000 * MILLISECOND;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int DAY = 24 * HOUR;

    /**
     * Retained only in source, so the annotation is absent from compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DurationUnit {

    }
}
