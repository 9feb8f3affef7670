package com.rentedex.ctp.rest.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin of Chinese text, through pinyin4j.
 */
public final class ChineseToPinYinUtils {
    private ChineseToPinYinUtils() {
    }

    /**
     * The first letter of the pinyin of each Chinese character; other characters stay as they are.
     * For example "张三abc" gives "zsabc".
     */
    public static String getFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
                sb.append(pinyin[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
