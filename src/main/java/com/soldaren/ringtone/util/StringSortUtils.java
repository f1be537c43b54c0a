/*
 * Orders mixed English and Chinese strings for sorting. compare and compareIgnoreCase settle null
 * and identical inputs first. They then pass both strings to compareStrings, which walks them
 * character by character through compareChars and falls back to the length difference.
 * compareChars compares ASCII letters directly and converts any other character with
 * PinyinConverter.toPinyin, so a Chinese character is ranked by its pinyin spelling. The class
 * holds no state.
 */
package com.soldaren.ringtone.util;

/**
 * 字符串排序工具类
 */

public class StringSortUtils {

    /**
     * 比较中英文混合字符串，不区分大小写<br>
     * 如果两个字符串不一样，<br>
     * 如果都是中文字符串，则按拼音排序，英文优先<br>
     * 如果不同类型，则按英文字母与拼音首字母比较，相同时英文在后<br>
     * 如果一个为null，则null优先<br>
     */
    public static int compareIgnoreCase(String s, String t) {
        int result = 0;

        // Two nulls, or two equal strings, leave the result at 0.
        if ((s != null) || (t != null)) {
            if (s == null) {//null优先
                result = -1;
            } else if (t == null) {//null优先
                result = 1;
            } else {
                if (!s.equals(t)) {
                    //先转为小写
                    String newS = s.toLowerCase();
                    // Lower-casing first means the case tie-break in compareChars never decides
                    // here. For example, "A" and "a" fail equals, both become "a", and the result
                    // is 0.
                    String newT = t.toLowerCase();
                    result = compareStrings(newS, newT);
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 比较中英文混合字符串<br>
     * 如果两个字符串不一样，<br>
     * 一般的，如果都是英文字符串，则区分大小写，但是同名的大写字母优先<br>
     * 如果都是中文字符串，则按拼音排序，英文优先<br>
     * 如果不同类型，则按英文字母与拼音首字母比较，相同时英文在后<br>
     * 如果一个为null，则null优先<br>
     */
    public static int compare(String s, String t) {
        int result = 0;
        if ((s != null) || (t != null)) {
            if (s == null) {//null优先
                result = -1;
            } else if (t == null) {//null优先
                result = 1;
            } else {
                if (!s.equals(t)) {
                    // An empty string sorts before any non-empty one. For example, compare("",
                    // "b") returns -1 without reaching compareStrings.
                    if (s.length() == 0) {
                        //空字符串优先
                        result = -1;
                    } else if (t.length() == 0) {
                        //空字符串优先
                        result = 1;
                    } else {
                        // Case-sensitive: for "Abc" against "abc", index 0 ties on 'a', then 'A' -
                        // 'a' = -32, so the uppercase string sorts first.
                        result = compareStrings(s, t);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断一个字符是否为ASCII字母(如ABCD)
     */
    public static boolean isAsciiLetter(int ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    /**
     * 判断一个字符是否为ASCII数字(1,2,3,4都属于ASCII)
     */
    public static boolean isAsciiDigit(int ch) {
        return (ch >= '0' && ch <= '9');
    }

    private static int compareStrings(String str1, String str2) {
        // Only the shared prefix is compared character by character; a full tie falls back to
        // length. For example, "ab" against "abc" ties for two characters, then 2 - 3 = -1, so the
        // prefix sorts first.
        int minLength = Math.min(str1.length(), str2.length());

        int ret = 0;
        char char1;
        char char2;
        for (int i = 0; i < minLength; ++i) {
            char1 = str1.charAt(i);
            char2 = str2.charAt(i);
            ret = compareChars(char1, char2);
            if (ret != 0) {
                break;
            }
        }
        if (ret == 0) {
            ret = str1.length() - str2.length();
        }
        return ret;
    }


    private static int compareChars(char char1, char char2) {
        int ret = 0;

        if (isAsciiLetter(char1) && isAsciiLetter(char2)) {//都是英文字母
            ret = Character.toLowerCase(char1) - Character.toLowerCase(char2);
            //如果名称一样但大小写不一样，则按大小排
            if (ret == 0) {
                ret = char1 - char2;
            }
        } else if (isAsciiLetter(char1)) {//只有一个是英文字母时，与另一字符的拼音首字母比较
            // Assumes toPinyin returns at least one character. Equal initials give 1, so the
            // letter sorts after the converted character. A non-letter first character gives -1,
            // so the letter sorts before it.
            String char2Py = PinyinConverter.toPinyin(char2);
            char char2PyFirst = char2Py.charAt(0);
            if (isAsciiLetter(char2PyFirst)) {
                if (Character.toLowerCase(char1) - Character.toLowerCase(char2PyFirst) != 0) {
                    ret = Character.toLowerCase(char1) - Character.toLowerCase(char2PyFirst);
                } else {
                    ret = 1;
                }
            } else {
                ret = -1;
            }
        } else if (isAsciiLetter(char2)) {//只有一个是英文字母时，与另一字符的拼音首字母比较
            // Mirrors the branch above with the signs flipped, so swapping the two arguments flips
            // the sign of the result.
            String char1Py = PinyinConverter.toPinyin(char1);
            char char1PyFirst = char1Py.charAt(0);
            if (isAsciiLetter(char1PyFirst)) {
                if (Character.toLowerCase(char1PyFirst) - Character.toLowerCase(char2) != 0) {
                    ret = Character.toLowerCase(char1PyFirst) - Character.toLowerCase(char2);
                } else {
                    ret = -1;
                }
            } else {
                ret = 1;
            }
        } else {//都不是英文字母则按拼音排
            // Both characters are converted and their pinyin spellings compared position by
            // position. Letters rank before non-letters, and two non-letters compare by char code.
            // A tie on the shared part falls back to the shorter spelling first.
            String char1Py = PinyinConverter.toPinyin(char1);
            String char2Py = PinyinConverter.toPinyin(char2);

            int minLength = Math.min(char1Py.length(), char2Py.length());

            char charA;
            char charB;
            for (int i = 0; i < minLength; ++i) {
                charA = char1Py.charAt(i);
                charB = char2Py.charAt(i);
                /////////////////////////////////////
                // 同上
                /////////////////////////////////////
                if (isAsciiLetter(charA) && isAsciiLetter(charB))//英文字母优先
                {
                    ret = Character.toLowerCase(charA) - Character.toLowerCase(charB);
                    //如果名称一样但大小写不一样，则按大小排
                    if (ret == 0) {
                        ret = charA - charB;
                    }
                } else if (isAsciiLetter(charA)) {
                    ret = -1;

                } else if (isAsciiLetter(charB)) {
                    ret = 1;

                } else {
                    ret = charA - charB;
                }
                /////////////////////////////////////
                // 同上
                /////////////////////////////////////
                if (ret != 0) {
                    break;
                }
            }
            if (ret == 0) {
                ret = char1Py.length() - char2Py.length();
            }
        }
        return ret;
    }
}
