package com.rentedex.v3x.dbpool.source;

import java.sql.Connection;

/**
 * A pooled connection as the pool hands it out: the database it was last switched to (the multi-app host
 * switches it with "use") and when it was last taken from the pool.
 */
public interface ProxyConnection extends Connection {

    String getDbName();

    void setDbName(String dbName);

    long getLastGetTime();

    void setLastGetTime(long lastGetTime);
}
