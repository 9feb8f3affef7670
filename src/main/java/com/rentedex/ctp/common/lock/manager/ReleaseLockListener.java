/*
 * Declares a callback that receives a long id and a long key when a lock is released.
 */
package com.rentedex.ctp.common.lock.manager;

public interface ReleaseLockListener {
    public void onReleaseLock(long id, long key);
}
