/*
 * Front lock manager that forwards every lock, unlock, check and query call to one backing manager
 * chosen on first use. getLockManagers picks among the injected distributed, database and memory
 * managers based on the cluster notification and Geode settings. It gives the chosen manager this
 * manager's module and caches it in lockManagers. The choice is made only once, so later setter
 * calls or configuration changes do not switch the backing manager.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.po.lock.Lock;

import java.util.List;

/**
 * 锁管理接口实现
 */
public class LockManagerImpl extends AbstractLockManager {
    
    /**
     * The chosen backing manager. It is null until the first call to getLockManagers.
     */
    private LockManager lockManagers;
    
    private MemoryLockManager memoryLockManager;
    
    private DatabaseLockManager databaseLockManager;
    
    private DistributedLockManagerImpl distributedLockManager;
    
    /**
     * 获得锁管理接口
     */
    public LockManager getLockManagers(){
    	//如果为空，则载入模块名称，并设置锁管理对象
    	if(lockManagers == null){
    	    // With notifications disabled, the memory manager is used. With notifications and
    	    // Geode enabled, the distributed manager is tried first, then database, then memory,
    	    // skipping any that were not injected. With notifications enabled and Geode disabled,
    	    // the database manager is used.
    	    if(NotificationManager.getInstance().isEnabled()){
    	      if(ClusterConfigBean.getInstance().isGeodeEnabled()){
    	        if(distributedLockManager != null){
    	          // The module is copied from this manager at selection time, not on each call.
    	          distributedLockManager.setModule(getModule());
    	          lockManagers = distributedLockManager;
    	        }
    	        
    	        // The lockManagers null check lets each fallback apply only when the option before
    	        // it was not injected.
    	        if(lockManagers == null && databaseLockManager != null){
    	          databaseLockManager.setModule(getModule());
              lockManagers = databaseLockManager;
    	        }
    	        
    	        if(lockManagers == null){
    	          memoryLockManager.setModule(getModule());
              lockManagers = memoryLockManager;
    	        }
    	      }else{
    	        // There is no null check here, so the database manager must be injected whenever
    	        // notifications are on and Geode is off.
    	        databaseLockManager.setModule(getModule());
            lockManagers = databaseLockManager;
    	      }
    	    }else{
    	      // The memory manager must be injected whenever notifications are disabled.
    	      memoryLockManager.setModule(getModule());
            lockManagers = memoryLockManager;
    	    }
    		
    	}
    	return lockManagers;
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#lock(long, long)
     */
    @Override
    public boolean lock(long owner, long resourceId) {
        // Every forwarder calls getLockManagers, so the first call to any of them triggers the
        // selection.
        return getLockManagers().lock(owner, resourceId);
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#lock(long, long, java.lang.String)
     */
    @Override
    public boolean lock(long owner, long resourceId, String from) {
        return getLockManagers().lock(owner, resourceId, from);
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#lock(long, long, int, java.lang.String)
     */
    @Override
    public boolean lock(long owner, long resourceId,int action, String from) {
    	return getLockManagers().lock(owner, resourceId, action, from);
    }
    
    @Override
    public boolean lock(long owner, long resourceId, int action, String from, boolean useNowexpirationTime) {
    	return getLockManagers().lock(owner, resourceId, action, from, useNowexpirationTime);
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#lock(long, long, int)
     */
    @Override
    public boolean lock(long owner, long resourceId, int action){
    	return getLockManagers().lock(owner, resourceId, action);
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#getLocks(long)
     */
    @Override
    public List<Lock> getLocks(long resourceId) {
    	return getLockManagers().getLocks(resourceId);
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#getLock(long, int)
     */
    @Override
    public Lock getLock(long resourceId,int action){
    	return getLockManagers().getLock(resourceId, action);
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#unlock(long)
     */
    @Override
    public void unlock(long resourceId) {
    	getLockManagers().unlock(resourceId);
    }
       
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#unlock(long, int)
     */
    @Override
    public void unlock(long resourceId,int action) {
    	getLockManagers().unlock(resourceId,action);
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#unlock(long, long, int)
     */
    @Override
    public void unlock(long owner, long resourceId,int action) {
    	getLockManagers().unlock(owner, resourceId, action);    	
    }
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#check(long, long)
     */
    @Override
    public boolean check(long userId, long resourceId) {
        // The check logic lives in the backing manager.
        return getLockManagers().check(userId, resourceId);
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.common.lock.manager.LockManager#check(long, long, int)
     */
    @Override
    public boolean check(long userId,long resourceId, int action) {
        return getLockManagers().check(userId, resourceId,action);
    }    

    public MemoryLockManager getMemoryLockManager() {
        return memoryLockManager;
    }

    public void setMemoryLockManager(MemoryLockManager memoryLockManager) {
        this.memoryLockManager = memoryLockManager;
    }

	public DatabaseLockManager getDatabaseLockManager() {
		return databaseLockManager;
	}

	/**
	 * 数据库锁
	 * @param databaseLockManager
	 */
	public void setDatabaseLockManager(DatabaseLockManager databaseLockManager) {
		this.databaseLockManager = databaseLockManager;		
	}

    public DistributedLockManagerImpl getDistributedLockManager() {
      return distributedLockManager;
    }

    public void setDistributedLockManager(DistributedLockManagerImpl distributedLockManager) {
      this.distributedLockManager = distributedLockManager;
    }

	/**
	 * Same forwarding as updateLockExpirationTime.
	 */
	public void updateLockObj(long rd, int action, long time) {
		getLockManagers().updateLockExpirationTime(rd,action,time);		
	}

	@Override
	public List<Lock> getAllLock() {				
		return getLockManagers().getAllLock();		
	}

	@Override
	public void updateLockExpirationTime(long rd, int action, long time) {		
		getLockManagers().updateLockExpirationTime(rd,action,time);		
	}
    
}
