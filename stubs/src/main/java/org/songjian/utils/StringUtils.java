/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): text checks.
 */
package org.songjian.utils;

import java.util.List;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNoBlank(String s) {
        return !isBlank(s);
    }

    public static String[] list2Array(List<String> list) {
        return list == null ? null : list.toArray(new String[list.size()]);
    }
}
