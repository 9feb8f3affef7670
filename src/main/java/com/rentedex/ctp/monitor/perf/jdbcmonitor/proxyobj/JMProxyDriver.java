package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

/**
 * Holds the track callback that the monitored JDBC layer reports to. Loading this class is how
 * JMTrackUtils.isProxyDriverOk tells that the monitor is present.
 */
public final class JMProxyDriver {
    private static volatile IJMTrackCallback trackCallback;

    private JMProxyDriver() {
    }

    public static IJMTrackCallback getTrackCallback() {
        return trackCallback;
    }

    public static void setTrackCallback(IJMTrackCallback callback) {
        trackCallback = callback;
    }
}
