/*
 * Lazy singleton that turns Chinese text into toneless pinyin with ICU's Han-Latin transform
 * followed by Latin-ASCII. The Transliterator is created on first use and then reused. getSelling
 * is synchronized, so only one thread uses the shared transliterator at a time.
 */
package com.obteria.macyandlarry.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音, 用作通讯录/群组的排序键
 */
public class CharacterParser {

    private static CharacterParser instance;

    private Transliterator transliterator;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 汉字转为拼音(不带声调, 音节间不加空格), 其他字符不变. 系统的汉字转写(Android 10 起)不可用时原样返回
     */
    public synchronized String getSelling(String chs) {
        if (chs == null || Build.VERSION.SDK_INT < 29) {
            return chs;
        }
        if (transliterator == null) {
            // Han-Latin gives accented syllables, and Latin-ASCII then strips the tone marks.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        // Han-Latin separates syllables with spaces. Removing every space joins them, but it also
        // drops spaces that were in the input.
        return transliterator.transliterate(chs).replace(" ", "");
    }
}
