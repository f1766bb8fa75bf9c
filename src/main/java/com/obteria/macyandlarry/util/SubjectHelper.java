package com.obteria.macyandlarry.util;

import com.obteria.macyandlarry.R;

/**
 * 学科图标: 学科代码 1-9 依次为 语文 数学 英语 物理 化学 生物 历史 地理 政治
 */
public class SubjectHelper {

    private static final String[] NAMES = {"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"};
    private static final int[] ICONS = {R.drawable.subject_chinese, R.drawable.subject_math,
            R.drawable.subject_english, R.drawable.subject_physics, R.drawable.subject_chemistry,
            R.drawable.subject_biology, R.drawable.subject_history, R.drawable.subject_geography,
            R.drawable.subject_politics};

    /** 学科代码对应的图标, 未知学科为 0 */
    public static int getColor(int subjectCode) {
        return subjectCode >= 1 && subjectCode <= ICONS.length ? ICONS[subjectCode - 1] : 0;
    }

    /** 学科代码或学科名对应的图标, 未知学科为 0 */
    public static int getColor(String subject) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(subject)) {
                return ICONS[i];
            }
        }
        return getColor(StringUtil.parseInt(subject));
    }
}
