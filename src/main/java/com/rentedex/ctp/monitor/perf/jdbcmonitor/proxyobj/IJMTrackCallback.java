package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

/**
 * What the monitored JDBC layer calls on: the current thread's tracking and table information,
 * and each executed statement.
 */
public interface IJMTrackCallback {
    void addTackSQLInfo(IJMTrackInfo info, JMTrackTableInfo tableInfo, RuntimeException createPos, String sql,
            Object... params);

    IJMTrackInfo testDoTrack();

    String getSQLAppend();

    JMTrackTableInfo putTrackTableInfo(JMSQLOperation operation, String... tableNames);

    JMTrackTableInfo getTrackTableInfo();

    void putTrackTableInfoByCache(String sql, int cacheArea);

    void clearTrackTableInfo();
}
