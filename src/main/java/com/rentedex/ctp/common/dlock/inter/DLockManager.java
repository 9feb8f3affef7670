/*
 * Contract for getting a DLock by name and resource, then locking it, trying it with optional wait
 * and lease times, and unlocking it.
 */
package com.rentedex.ctp.common.dlock.inter;

import java.util.concurrent.TimeUnit;

public interface DLockManager {
    DLock getLock(String lockName,String resource);

    void lock(DLock dLock);

    void lock(DLock dLock,long timeWait,TimeUnit timeUnit);

    boolean tryLock(DLock dLock);

    boolean tryLock(DLock dLock,long timeWait,TimeUnit timeUnit);

    boolean tryLock(DLock dLock, long timeWait, long leaseTime, TimeUnit timeUnit);

    void unlock(DLock dLock);
}
