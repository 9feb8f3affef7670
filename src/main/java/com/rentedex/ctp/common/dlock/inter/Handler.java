/*
 * Callback with no result, run by SLockManager while the lock is held.
 */
package com.rentedex.ctp.common.dlock.inter;

public interface Handler {
    void execute();
}
