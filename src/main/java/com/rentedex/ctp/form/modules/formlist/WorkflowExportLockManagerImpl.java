/*
 * Holds per-user export locks in a static map shared by every instance. All three methods
 * synchronise on one static monitor, so the check-then-put in doLock runs as one step.
 */
package com.rentedex.ctp.form.modules.formlist;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkflowExportLockManagerImpl implements WorkflowExportLockManager {

    /**
     * The stored value is always true; only the presence of a key marks a lock. Since
     * ConcurrentHashMap rejects null keys, a null userId throws NullPointerException.
     */
    private static Map<Long, Boolean> exportLocksMap = new ConcurrentHashMap<Long, Boolean>();

    private static final Object lockObject = new Object();

    @Override
    public boolean doLock(Long userId) {
        // Without this monitor, two threads could both see no entry and both get true.
        synchronized (lockObject) {
            boolean isLock = exportLocksMap.get(userId) != null;
            if(isLock){
                return false;
            }else{
                exportLocksMap.put(userId, true);
                return true;
            }
        }
    }

    @Override
    public void unlock(Long userId) {
        synchronized (lockObject) {
            // Removing an id that holds no lock leaves the map unchanged.
            exportLocksMap.remove(userId);
        }
    }

    @Override
    public boolean isLock(Long userId) {
        synchronized (lockObject) {
            boolean isLock = exportLocksMap.get(userId) != null;
            return isLock;
        }
    }

}
