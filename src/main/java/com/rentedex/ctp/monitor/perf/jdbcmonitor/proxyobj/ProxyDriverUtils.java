package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.util.List;

/**
 * Small helpers of the JDBC monitor.
 */
public final class ProxyDriverUtils {
    private ProxyDriverUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The items joined by the separator; "" for null or none. */
    public static String listToStr(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static void raiseException(Exception e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new IllegalStateException(e);
    }

    public static void raiseExceptionFormat(String format, Object... args) {
        throw new IllegalStateException(args == null || args.length == 0 ? format : String.format(format, args));
    }
}
