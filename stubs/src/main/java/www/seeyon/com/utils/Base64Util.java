/*
 * Stand-in written for this build of an unavailable outside library (the vendor utility jar).
 * Its one caller decodes a text the code hides; this build decodes no hidden text, so decode
 * hands the text back as it was given.
 */
package www.seeyon.com.utils;

public final class Base64Util {
    private Base64Util() {
    }

    public static String decode(String text) {
        return text;
    }
}
