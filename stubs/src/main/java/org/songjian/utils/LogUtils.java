/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): debug output.
 */
package org.songjian.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LogUtils {
    private static final Log LOG = LogFactory.getLog(LogUtils.class);

    private LogUtils() {
    }

    public static void outDebugFmt(String format, Object... args) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(args == null || args.length == 0 ? format : String.format(format, args));
        }
    }
}
