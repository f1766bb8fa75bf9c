/*
 * Counts the non-blank ids in a comma-separated submitter string.
 */
package com.obteria.macyandlarry.business.homework;

import android.text.TextUtils;

/**
 * 提交人 id 列表（逗号分隔）
 */
public class SubmitterHelper {

    /** "a,b,,c" 为 3；空为 0 */
    public static int countIds(String ids) {
        int count = 0;
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                // Blank pieces are skipped: "a, ,b" splits into three pieces and counts 2.
                if (!TextUtils.isEmpty(id.trim())) {
                    count++;
                }
            }
        }
        return count;
    }
}
