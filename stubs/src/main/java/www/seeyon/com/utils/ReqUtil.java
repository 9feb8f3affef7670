/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar):
 * reads typed request parameters, with a default when a parameter is absent, blank or malformed.
 */
package www.seeyon.com.utils;

import javax.servlet.http.HttpServletRequest;

public final class ReqUtil {
    private ReqUtil() {
    }

    public static String getString(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }

    public static String getString(HttpServletRequest request, String name, String defaultValue) {
        String value = request.getParameter(name);
        return value == null ? defaultValue : value;
    }

    /** A required parameter that is absent is refused. */
    public static String getString(HttpServletRequest request, String name, boolean required) {
        String value = request.getParameter(name);
        if (value == null && required) {
            throw new IllegalArgumentException("request parameter " + name + " is required");
        }
        return value;
    }

    public static Long getLong(HttpServletRequest request, String name) {
        String value = trimmed(request, name);
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long getLong(HttpServletRequest request, String name, long defaultValue) {
        Long value = getLong(request, name);
        return value == null ? Long.valueOf(defaultValue) : value;
    }

    public static Integer getInt(HttpServletRequest request, String name) {
        String value = trimmed(request, name);
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer getInt(HttpServletRequest request, String name, int defaultValue) {
        Integer value = getInt(request, name);
        return value == null ? Integer.valueOf(defaultValue) : value;
    }

    public static Boolean getBoolean(HttpServletRequest request, String name) {
        String value = trimmed(request, name);
        return value == null ? null : Boolean.valueOf(value);
    }

    private static String trimmed(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }
}
