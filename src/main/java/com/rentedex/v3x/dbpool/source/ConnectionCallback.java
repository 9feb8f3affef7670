package com.rentedex.v3x.dbpool.source;

/**
 * Told by a pooled connection of its commit, rollback and auto-commit changes.
 */
public interface ConnectionCallback {

    void commit(ProxyConnection proxyConnection);

    void rollback(ProxyConnection proxyConnection);

    void setAutoCommit(boolean autoCommit, ProxyConnection proxyConnection);
}
