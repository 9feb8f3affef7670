/*
 * Escapes each UTF-16 char of a string as a backslash, the letter u and four lowercase hex digits;
 * for example, 'A' (hex 41) becomes u0041 after the backslash.
 */
package com.rentedex.ctp.form.util;

public class UnicodeUtil {
    private static final String UNICODE_SEPERATER = "\\u";
    private static final int    UNICODE_CHAR_NUMBER = 6;              //unicode数值为6个字符
    private static final String[] UNICODE_FORMAT_ARRAY= {"","0","00","000"};  //1位前面补3个0，2位前面补2个0，依次类推
    private static final int UNICODE_STRING_LENGTH = 4;

    /**
     * 将字符转换为unicode字符数值
     *
     * @param str
     * @return
     */
    public static String toUnicode(String str){
        if ((str == null) || "".equals(str)) {
            return "";
        }

        // The buffer is sized for six characters per input char, the length of one escape.
        StringBuffer tempBuffer = new StringBuffer(UNICODE_CHAR_NUMBER * str.length());
        for(int i=0;i<str.length();i++){
            tempBuffer.append(UNICODE_SEPERATER + formatHexString(Integer.toHexString(str.charAt(i))));
        }

        return tempBuffer.toString();
    }


    /**
     * 处理UNICODE数字长度
     *
     * @param str
     * @return
     */
    private static String formatHexString(String str) {
        String result = str == null?"" : str;
        // Integer.toHexString yields 1 to 4 digits for a char, so 4 minus the length indexes 0 to
        // 3 zeros; "41" picks "00".
        result = UNICODE_FORMAT_ARRAY[UNICODE_STRING_LENGTH - result.length()] + result;
        return result;
    }

}
