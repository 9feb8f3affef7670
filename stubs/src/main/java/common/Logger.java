/*
 * Replacement written for this build of an unavailable outside library (a small logging facade):
 * hands on to commons-logging.
 */
package common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Logger {
    private final Log log;

    private Logger(Log log) {
        this.log = log;
    }

    public static Logger getLogger(Class<?> c) {
        return new Logger(LogFactory.getLog(c));
    }

    public void debug(Object message, Throwable t) {
        log.debug(message, t);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(Object message, Throwable t) {
        log.error(message, t);
    }
}
