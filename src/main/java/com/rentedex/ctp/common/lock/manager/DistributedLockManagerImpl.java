/*
 * Keeps resource locks in a Geode region named "distributedLock", which maps each resource id to
 * the list of Lock entries held on it, so lock state is shared across cluster members. The region
 * is created lazily by the first lock call. Until then every read returns null or an empty list,
 * and every unlock does nothing. Writers change the fetched list and then put the whole list back
 * into the region so that the region holds the updated value. Locking goes through
 * executeInDistributedLock, which runs the change only while Geode's per-resource distributed lock
 * is held.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.cache.geode.GeodeService;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.geode.cache.Region;

public class DistributedLockManagerImpl extends AbstractLockManager implements MemoryLockManager {
	
	/**
	 * Keyed by resource id. Unlock paths remove the key instead of storing an empty list, so
	 * containsKey means the resource has at least one lock.
	 */
	private Region<Long, ArrayList<Lock>> lockRegion;

	@Override
	public  boolean lock(final long owner,final long resourceId) {
		return lock( owner, resourceId, "");
	}

	@Override
	public  boolean lock(final long owner,final long resourceId,final String from) {
		boolean flag=false;
		
		// The check runs under this instance's monitor, so concurrent first calls create the
		// region only once.
		synchronized (this) {
			if(null == lockRegion){
				lockRegion = (Region<Long, ArrayList<Lock>>) GeodeService.getLockRegionFactory().create("distributedLock");
			}
		}
		
		// Returns false at once, without waiting, when another thread or member holds this
		// resource's distributed lock.
		return executeInDistributedLock(resourceId, new ExecutorInLock() {			
			@Override
			public boolean execute() {
				// The first locker of a resource gets a new single-entry list and true. No action
				// is set on this lock.
				if(!lockRegion.containsKey(resourceId)){
					Lock lock = new Lock();
					lock.setOwner(owner);
					lock.setResourceId(resourceId);			
					lock.setModule(getModule());
					setLoginFrom(lock, from);				
					lock.setLoginTime(getLoginTime(owner, lock.getFrom()));
					lock.setLockTime(new Date().getTime());
					ArrayList<Lock> lstLock = new ArrayList<Lock>();
					lstLock.add(lock);
					lockRegion.put(resourceId, lstLock);
					return true;
				} else {
					// The resource is already locked, so the call returns false even when an
					// owner's wechat lock is refreshed below.
					ArrayList<Lock> lstLock = lockRegion.get(resourceId);
					boolean modified = false;
					for(Lock lock : lstLock) {			
						//同一用户从微信端重复加锁时，刷新锁时间
						if(lock.getOwner() == owner && Strings.isNotBlank(lock.getFrom()) && "wechat".equals(lock.getFrom())){
							lock.setLockTime(new Date().getTime());
							modified = true;
						}
					}
					// The list is put back only if a lock time changed, so the region stores the
					// new time.
					if(modified) {
						lockRegion.put(resourceId, lstLock);
					}
				}
				return false;
			}
		});
	}

	@Override
	public  boolean lock(final long owner,final long resourceId,final int action) {
		// Action-based locks go through lock(Lock), which allows several locks on one resource as
		// long as their actions differ.
		Lock lock = createDefaultLock(owner, resourceId, action, null, null, null, false);
		return lock(lock);
	}
	
	@Override
	public  boolean lock(final long owner,final long resourceId,final int action,final String from) {
		Lock lock = createDefaultLock(owner, resourceId, action, from, null, null, false);
		return lock(lock);
	}
	
	@Override
	public boolean lock(final long owner,final long resourceId,final int action,final String from, boolean useNowexpirationTime) {
		Lock lock = createDefaultLock(owner, resourceId, action, from, null, null, useNowexpirationTime);
		return lock(lock);
	}
	
	@Override
	public List<Lock> getLocks(final long resourceId) {
		// Returns null both before the region exists and when the resource has no locks.
		return lockRegion == null ? null : (lockRegion.containsKey(resourceId)) ? lockRegion.get(resourceId) : null ;
	}

	@Override
	public Lock getLock(final long resourceId, final int action) {
		if(null!=lockRegion && lockRegion.containsKey(resourceId)){
			Lock lockByaction=null;
			// Returns the first lock in list order whose action matches, or null.
			for(Lock lk :lockRegion.get(resourceId)){
				if(action==lk.getAction()){
					lockByaction=lk;
					break;
				}
			}
			return lockByaction;
		}
		return null;
	}

	@Override
	public void unlock(final long resourceId) {
		if(null != lockRegion && lockRegion.containsKey(resourceId)){
			lockRegion.remove(resourceId);	
		}
	}

	@Override
	public void unlock(final long resourceId, final int action) {
		if(null == lockRegion){
			return;
		}
		// Blocks on the per-resource distributed lock (the lock paths use tryLock instead), so the
		// filter-and-put below does not interleave with a concurrent lock call.
		java.util.concurrent.locks.Lock gLock = lockRegion.getDistributedLock(resourceId);
		gLock.lock();
		try {
		if(lockRegion.containsKey(resourceId)){
			ArrayList<Lock> listLk=lockRegion.get(resourceId);
			ArrayList<Lock> listLkNew=new ArrayList<Lock>();
			if(null!=listLk){
				for(Lock lk:listLk){
					// Keeps every lock with a different action. For example, [action 1, action 2]
					// unlocked with action 1 leaves [action 2].
					if(action!=lk.getAction()){
						listLkNew.add(lk);
					}
				}
			}
			// An empty result removes the key, so containsKey keeps meaning that at least one lock
			// exists.
			if(null!=listLkNew && !listLkNew.isEmpty()){
				lockRegion.put(resourceId, listLkNew);
			}else{
				lockRegion.remove(resourceId);
			}
		}
		} finally {
			gLock.unlock();
		}
	}

	@Override
	public void unlock(final long owner, final long resourceId, final int action) {
		if(null!=getLocks(resourceId)){
			ArrayList<Lock> listLk=lockRegion.get(resourceId);
			ArrayList<Lock> listLkNew=new ArrayList<Lock>();
				for(Lock lk:listLk){
					// Drops only entries that match both owner and action. Another owner's lock
					// with the same action stays.
					if(owner!=lk.getOwner() || action!=lk.getAction()){
						listLkNew.add(lk);
					}
			}
			if(null!=listLkNew && !listLkNew.isEmpty()){
				lockRegion.put(resourceId, listLkNew);
			}else{
				lockRegion.remove(resourceId);
			}
		}
	}
	@Override	
	public boolean lock(final Lock lock) {
		synchronized (this) {
			if(null == lockRegion){
				lockRegion = (Region<Long, ArrayList<Lock>>) GeodeService.getLockRegionFactory().create("distributedLock");
			}
		}
		
		// The passed Lock must already carry its resource id. The list is built or extended under
		// that resource's distributed lock.
		return executeInDistributedLock(lock.getResourceId(), new ExecutorInLock() {
			@Override
			public boolean execute() {
				if(lockRegion.containsKey(lock.getResourceId())){				
					ArrayList<Lock> lstLock = lockRegion.get(lock.getResourceId());	
					for(Lock tmplock : lstLock) {						
						// A held lock with action -1 blocks every new lock, and a held lock with
						// the same action blocks that action. For example, with [2] held, adding 3
						// succeeds and adding 2 returns false.
						if(tmplock.getAction() == -1 || tmplock.getAction() == lock.getAction())
							return false;				
					}
					lstLock.add(lock);
					lockRegion.put(lock.getResourceId(), lstLock);
					return true;
				}
				else {
					ArrayList<Lock> lstLock = new ArrayList<Lock>();
					lstLock.add(lock);
					lockRegion.put(lock.getResourceId(), lstLock);
					return true;
				}				
			}
		});
		
	}

	@Override
	public Lock createDefaultLock(final long owner, final long resourceId, final int action, String from,
			final String param0, final String param1, boolean useNowexpirationTime) {
		Lock lock = new Lock();
		lock.setOwner(owner);
		lock.setResourceId(resourceId);
		lock.setModule(getModule());
		setLoginFrom(lock, from);
		// Reads back the value that setLoginFrom stored, so the login time is looked up with that
		// value rather than the raw argument.
		from = lock.getFrom();
		lock.setLoginTime(getLoginTime(owner, from));
		lock.setLockTime(new Date().getTime());
		lock.setAction(action);
		lock.setParam0(param0);
		lock.setParam1(param1);
		// The expiration is either the current time in milliseconds or 0.
		if(useNowexpirationTime){
			lock.setExpirationTime(System.currentTimeMillis());
		}else{
			lock.setExpirationTime(0L);
		}
		return lock;
	}

	@Override
	public void updateLockExpirationTime(long resourceId, int action, long expirationTime) {
		List<Lock> locks = getLocks(resourceId);
		if(null != locks){
			for(Lock lock : locks){
				if(action == lock.getAction()){
					lock.setExpirationTime(expirationTime);
					// Only the first lock with this action changes. The whole list is put back so
					// the region stores the new expiration.
					lockRegion.put(resourceId, (ArrayList<Lock>) locks);
					break;
				}
			}
		}
	}

	@Override
	public List<Lock> getAllLock() {
		List<Lock> result=new ArrayList<Lock>();
		if(null == lockRegion){
			return result;
		}

		// Flattens the lock lists of all resources into one new list.
		for(List<Lock> l : lockRegion.values()) {
			result.addAll(l);
		}

		return result;
	}

	private boolean executeInDistributedLock(long resourceId,ExecutorInLock executor){

		java.util.concurrent.locks.Lock gLock = lockRegion.getDistributedLock(resourceId);
		// tryLock does not wait, so contention makes the lock call return false instead of
		// blocking.
		boolean locked = gLock.tryLock();
		if(locked) {
			boolean obtainLock = false;
			try {
				obtainLock = executor.execute();
			}
			finally {
				if(locked) {
					gLock.unlock();
				}
			}
			return obtainLock;
		}

		return false;

	}

	/**
	 * Callback run while the distributed lock is held. Its boolean becomes the result of the lock
	 * call.
	 */
	private interface ExecutorInLock{
		boolean execute(); 
	}
	
}
