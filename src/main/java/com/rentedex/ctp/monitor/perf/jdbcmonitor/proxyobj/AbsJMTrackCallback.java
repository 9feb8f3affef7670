package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

/**
 * Base of the track callbacks. doEvent is told the table information of each tracked statement;
 * by default it only logs it at debug level.
 */
public abstract class AbsJMTrackCallback implements IJMTrackCallback {
    private static final org.apache.commons.logging.Log LOG =
            org.apache.commons.logging.LogFactory.getLog(AbsJMTrackCallback.class);

    public void doEvent(JMTrackTableInfo tableInfo) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("tracked " + tableInfo.getOperation() + " on [" + tableInfo.getTableNamesStr() + "]");
        }
    }
}
