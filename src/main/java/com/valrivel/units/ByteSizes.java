/*
 * Binary byte-size constants in which each step multiplies by 1024. MEGABYTE is 1,048,576 and
 * GIGABYTE is 1,073,741,824, which still fits in an int.
 */
package com.valrivel.units;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ByteSizes {
    public static final int BYTE = 1;
    public static final int KILOBYTE = 1 << 10;
    public static final int MEGABYTE = KILOBYTE * KILOBYTE;
    public static final int GIGABYTE = MEGABYTE * KILOBYTE;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeUnit {

    }
}
