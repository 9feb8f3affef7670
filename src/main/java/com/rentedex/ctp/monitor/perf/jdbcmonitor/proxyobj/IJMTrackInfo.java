package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

/**
 * The tracking state of the current thread (see JMTrackObject), handed back by a track callback.
 */
public interface IJMTrackInfo {
}
