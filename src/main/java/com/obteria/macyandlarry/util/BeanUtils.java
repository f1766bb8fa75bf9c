/*
 * Holds one static, null-safe check that a list has at least one element.
 */
package com.obteria.macyandlarry.util;

import java.util.List;

public class BeanUtils {

    /** 列表不为 null 且有元素 */
    public static boolean noEmptyList(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
