/*
 * Defines three integer view-type constants, numbered one to three.
 */
package com.obteria.macyandlarry.config;

public class ItemViewTypes {

    public static final int typeFirst = 1;
    public static final int typeSecond = 2;
    public static final int typeThird = 3;
}
