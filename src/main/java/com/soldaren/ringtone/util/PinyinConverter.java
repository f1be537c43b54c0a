/*
 * Converts one character to lowercase pinyin without tones through pinyin4j, with ü written as v.
 * The shared output format is configured once in the static block.
 */
package com.soldaren.ringtone.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音：非汉字原样返回，结果不会为null或空
 */
public class PinyinConverter {
    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String toPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A polyphonic character has several readings, and only the first is used. A character
            // that is not Chinese gives null and falls through.
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                return pinyins[0];
            }
        } catch (Exception e) {
        }
        // Errors from pinyin4j are swallowed, so the character itself is always the fallback.
        return String.valueOf(c);
    }
}
