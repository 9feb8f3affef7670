/*
 * Decodes Base64 in the manner of a browser's atob: each character's index in secretSeed gives its
 * 6-bit value, and each decoded byte becomes one char.
 */
package com.rentedex.ctp.util;

/**
 * 销假锁前端js解密算法
 *
 */
public class LeaveLockDecode {

	//KEY
    private final static String secretSeed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /*
     atob is the Base64 decoding method originally native to the Browser.
     * */
    public static String atob(String inStr) {
        if (inStr == null) {
            return null;
        }

        // Whitespace and '=' padding are removed first, so the positions count only data
        // characters; a trailing group of 2 or 3 characters yields 1 or 2 chars.
        inStr = inStr.replaceAll("\\s|=", "");
        StringBuilder result = new StringBuilder();
        int prev = -1;

        for (int i = 0; i < inStr.length(); i++) {
            int cur = secretSeed.indexOf(inStr.charAt(i));
            int mod = i % 4;
            // Position 0 of each group only stores its value; for a=19 and b=22 the first char is
            // (19<<2)|(22>>4) = 76|1 = 77.
            switch (mod) {
                case 1: {
                    result.append(String.valueOf(((char) ((prev << 2) | (cur >> 4)))));
                    break;
                }
                case 2: {
                    result.append(String.valueOf(((char) (((prev & 0xf) << 4) | (cur >> 2)))));
                    break;
                }
                case 3: {
                    result.append(String.valueOf(((char) (((prev & 3) << 6) | cur))));
                    break;
                }
            }
            prev = cur;
        }
        return result.toString();
    }

}
