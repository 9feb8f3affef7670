/*
 * Facade that forwards locking calls to one of two managers chosen on first use: the
 * database-backed one when cluster notification is enabled, the in-memory one otherwise. The
 * choice is cached in lockManagers, and the facade's module is copied to the chosen manager only
 * at that moment. Methods it does not override, such as lock(Lock), createDefaultLock, isValid and
 * getOwnerName, run AbstractLockManager's code on the facade itself rather than on the delegate.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.po.lock.Lock;

import java.util.List;

public class LockManagerImpl extends AbstractLockManager {

    private LockManager          lockManagers;
    private MemoryLockManager    memoryLockManager;
    private DatabaseLockManager  databaseLockManager;

    /**
     * Uses the database lock manager when cluster notification is enabled,
     * otherwise the memory lock manager.
     *
     * @return the lockManagers
     */
    public LockManager getLockManagers() {

        // The manager that gets picked must already be injected, since it is dereferenced here; a
        // setModule on the facade after this first call does not reach the delegate.
        if (lockManagers == null) {
            if (NotificationManager.getInstance().isEnabled()) {
            	databaseLockManager.setModule(getModule());
                lockManagers = databaseLockManager;
            } else {
                memoryLockManager.setModule(getModule());
                lockManagers = memoryLockManager;
            }
        }
        return lockManagers;
    }

    public boolean lock(long owner, long resourceId) {
        return this.getLockManagers().lock(owner, resourceId);
    }

    public boolean lock(long owner, long resourceId, String from) {
        return this.getLockManagers().lock(owner, resourceId, from);
    }

    public boolean lock(long owner, long resourceId, int action, String from) {

        return this.getLockManagers().lock(owner, resourceId, action,  from);
    }

    public boolean lock(long owner, long resourceId, int action) {
        return this.getLockManagers().lock(owner, resourceId, action);
    }

    public List<Lock> getLocks(long resourceId) {
        return this.getLockManagers().getLocks(resourceId);
    }

    public Lock getLock(long resourceId, int action) {
        return this.getLockManagers().getLock(resourceId, action);
    }

    public void unlock(long resourceId) {
        this.getLockManagers().unlock(resourceId);
    }

    public void unlock(long resourceId, int action) {
        this.getLockManagers().unlock(resourceId, action);
    }

    public void unlock(long owner, long resourceId, int action) {
        this.getLockManagers().unlock(owner, resourceId, action);
    }

    /**
     * The delegate runs its own check, so its validator and lookups decide the result, not the
     * facade's.
     */
    public boolean check(long userId, long resourceId) {
        return this.getLockManagers().check(userId, resourceId);
    }

    public boolean check(long userId, long resourceId, int action) {
        return this.getLockManagers().check(userId, resourceId, action);
    }

    /**
     * @return the memoryLockManager
     */
    public MemoryLockManager getMemoryLockManager() {
        return memoryLockManager;
    }

    /**
     * @param memoryLockManager
     *            the memoryLockManager to set
     */
    public void setMemoryLockManager(MemoryLockManager memoryLockManager) {
        this.memoryLockManager = memoryLockManager;
    }

    /**
     * @return the databaseLockManager
     */
    public DatabaseLockManager getDatabaseLockManager() {
        return databaseLockManager;
    }

    /**
     * @param databaseLockManager
     *            the databaseLockManager to set
     */
    public void setDatabaseLockManager(DatabaseLockManager databaseLockManager) {
        this.databaseLockManager = databaseLockManager;
    }

}
