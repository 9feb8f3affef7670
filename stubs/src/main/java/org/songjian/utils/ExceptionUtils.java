/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): argument checks that throw.
 */
package org.songjian.utils;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    /** Throws IllegalStateException with the formatted message when the condition is false. */
    public static void assertFormat(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalStateException(args == null || args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void checkNull_Message(Object o, String message) {
        if (o == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkBlankStr(String s, String name) {
        if (StringUtils.isBlank(s)) {
            throw new IllegalArgumentException(name + " is blank");
        }
    }
}
