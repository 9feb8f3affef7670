/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar):
 * text checks.
 */
package www.seeyon.com.utils;

public final class StringUtil {
    private StringUtil() {
    }

    /** True for null, blank and the text "null" (what String.valueOf gives for a null). */
    public static boolean checkNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isInteger(String s) {
        return s != null && s.matches("[-+]?\\d+");
    }

    public static boolean isDouble(String s) {
        return s != null && s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }
}
