/*
 * Contract for resource-marked locks: call getLock, then trylock, then unlock. unlockAndSign also
 * writes the resource marker, and tryLockAndHandle wraps the whole sequence around a Handler or
 * THandler.
 */
package com.rentedex.ctp.common.dlock.inter;

import java.util.concurrent.TimeUnit;

public interface SLockManager {
    SLock getLock(String lockName,String resource);

    boolean trylock(SLock sLock);

    boolean trylock(SLock sLock, long timeWait, TimeUnit timeUnit);

    void unlockAndSign(SLock sLock);

    void unlock(SLock sLock);

    void tryLockAndHandle(SLock sLock,Handler handler);

    void tryLockAndHandle(SLock sLock, long timeWait,TimeUnit timeUnit,Handler handler);

    <T> T tryLockAndHandle(SLock sLock, THandler<T> thandler);

    <T> T tryLockAndHandle(SLock sLock, long timeWait,TimeUnit timeUnit,THandler<T> thandler);
}
