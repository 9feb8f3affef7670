/*
 * Extends LockManager with lock overloads that take a key, a timeout and an expiry, and optionally
 * a sleep value, an owner and an includeOwner flag, plus lockForRead and registration of a
 * ReleaseLockListener per key.
 */
package com.rentedex.ctp.common.lock.manager;

public interface ConcreteLockManager extends LockManager {
    public boolean lock(String key, long timeout, long expire);

    public boolean lock(String key, long timeout, long expire, int sleep);

    public boolean lock(String key, long timeout, long expire, String owner);

    public boolean lock(String key, long timeout, long expire, int sleep, String owner);

    public boolean lock(String key, long timeout, long expire, int sleep, String owner, boolean includeOwner);

    public boolean lockForRead(String key, long timeout, long expire);

    public void addReleaseLockListener(String key, ReleaseLockListener listener);
}
