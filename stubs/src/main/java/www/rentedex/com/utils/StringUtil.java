/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar,
 * here under its www.rentedex package name): the same text checks as www.seeyon.com.utils.StringUtil.
 */
package www.rentedex.com.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNotEmpty(String s) {
        return www.seeyon.com.utils.StringUtil.isNotEmpty(s);
    }
}
