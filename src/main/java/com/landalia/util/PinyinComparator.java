/*
 * Orders strings character by character, comparing Chinese characters by their first Hanyu Pinyin
 * reading and falling back to raw char values. At the first differing position, the char
 * difference decides if either char has no pinyin. Characters with equal readings move on to the
 * next position, and when one string is a prefix of the other the shorter one sorts first.
 */
package com.landalia.util;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return comparePinyin((String)o1,(String)o2);
    }

    public int comparePinyin(String s1, String s2) {
        for (int i = 0; i < s1.length(); i++) {
            if (i >= s2.length()){
                return s1.length() - s2.length();
            }

            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);

            if (Character.isSupplementaryCodePoint(c1) || Character.isSupplementaryCodePoint(c2)) {
                // ignore code_points >= 0x10000
                i++;
            }

            if (c1 != c2) {
                if (Character.isSupplementaryCodePoint(c1) || Character.isSupplementaryCodePoint(c2)){
                    return c1 - c2;
                }
                String py1 = firstPinyin(c1);
                String py2 = firstPinyin(c2);
                if (py1 == null || py2 == null) {
                    return c1 - c2;
                }
                if (!py1.equals(py2)) {
                    return py1.compareTo(py2);
                }
            }
        }
        return s1.length() - s2.length();
    }

    /**
     * pinyin4j returns null for characters that are not Chinese, and only the first reading of a
     * character with several readings is used.
     */
    private String firstPinyin(char c) {
        String[] pyStrings = PinyinHelper.toHanyuPinyinStringArray(c);

        if (pyStrings == null)
            return null;
        else
            return pyStrings[0];
    }
}
