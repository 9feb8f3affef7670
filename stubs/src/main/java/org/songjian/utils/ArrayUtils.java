/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): array checks.
 */
package org.songjian.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isBlankArray(Object[] array) {
        return array == null || array.length == 0;
    }
}
