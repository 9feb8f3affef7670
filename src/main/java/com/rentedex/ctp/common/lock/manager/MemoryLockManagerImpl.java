/*
 * Keeps resource locks in a process-local ConcurrentHashMap from resource id to the list of locks
 * held on it, so the locks are visible only within this JVM. The map is created lazily by the
 * first lock call. Before that, reads return null or an empty list and unlocks do nothing. The
 * locking methods and two of the three unlock methods are synchronized on the instance. getLocks
 * returns a new list, while getLock returns the stored Lock object itself.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryLockManagerImpl extends  AbstractLockManager implements MemoryLockManager {
	
	/**
	 * Unlock paths remove a key instead of keeping an empty list, so a present key means at least
	 * one lock exists.
	 */
	private Map<Long, List<Lock>> lockMap ;

	@Override
	public  boolean lock(long owner,long resourceId) {
		return lock( owner, resourceId, "");
	}

	@Override
	public synchronized boolean lock(long owner,long resourceId,String from) {
		List<Lock> lstLock = null;
		Lock lock = null;
		boolean flag=false;
		// This runs inside a synchronized method, so only one map is created.
		if(lockMap == null) {
			lockMap = new ConcurrentHashMap<Long, List<Lock>>();
		}
		// For a new resource, a single lock is stored with no action set, and the call returns
		// true.
		if(!lockMap.containsKey(resourceId)) {
			lstLock = new ArrayList<Lock>();
			lock = new Lock();
			lock.setOwner(owner);
			lock.setResourceId(resourceId);			
			lock.setModule(getModule());
			setLoginFrom(lock, from);
			from = lock.getFrom();
			lock.setLoginTime(getLoginTime(owner, from));
			lock.setLockTime(new Date().getTime());
			lstLock.add(lock);
			lockMap.put(resourceId, lstLock);
			flag=true;			
		}else{
			 // For an existing resource, the call returns true only if one of the owner's wechat
			 // locks was refreshed, and false otherwise.
			 lstLock = lockMap.get(resourceId);
			 for(Lock l : lstLock){			
					//同一用户从微信端重复加锁时，刷新锁时间
					if(l.getOwner() == owner && Strings.isNotBlank(l.getFrom()) && "wechat".equals(l.getFrom())){
						l.setLockTime(new Date().getTime());
						flag=true;
		    		}
			}
		}		
		return flag;
	}

	@Override
	public  boolean lock(long owner,long resourceId,int action) {
		Lock lock = createDefaultLock(owner, resourceId, action, null, null, null, false);
		return lock(lock);
	}
	
	@Override
	public  boolean lock(long owner,long resourceId,int action,String from) {
		Lock lock = createDefaultLock(owner, resourceId, action, from, null, null, false);
		return lock(lock);
	}
	
	@Override
	public boolean lock(long owner,long resourceId,int action,String from, boolean useNowexpirationTime) {
		Lock lock = createDefaultLock(owner, resourceId, action, from, null, null, useNowexpirationTime);
		return lock(lock);
	}

	@Override
	public List<Lock> getLocks(long resourceId) {
		// Adding or removing entries on the returned list leaves the map unchanged, but the Lock
		// objects in it are the stored ones.
		return lockMap == null ? null : (lockMap.containsKey(resourceId)) ? new ArrayList<Lock>(lockMap.get(resourceId)) : null ;
	}

	@Override
	public synchronized Lock getLock(long resourceId, int action) {
		if(null!=lockMap && lockMap.containsKey(resourceId)){
			Lock lockByaction=null;
			for(Lock lk :lockMap.get(resourceId)){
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
	public void unlock(long resourceId) {
		// A null from getLocks means either that the map does not exist yet or that the resource
		// has no locks.
		if(null!=getLocks(resourceId))
			lockMap.remove(resourceId);	
	}

	@Override
	public synchronized void unlock(long resourceId, int action) {
		if(null!=getLocks(resourceId)){
			 List<Lock> listLk=lockMap.get(resourceId);
			 List<Lock> listLkNew=new ArrayList<Lock>();
			if(null!=listLk){//列表为空则无需处理
				for(Lock lk:listLk){
					// Drops all locks with this action, whatever their owner. If none remain, the
					// key is removed below.
					if(action==lk.getAction()){
						continue;
					}
					listLkNew.add(lk);
				}
			}
			if(null!=listLkNew && !listLkNew.isEmpty()){
				lockMap.put(resourceId, listLkNew);
			}else{
				lockMap.remove(resourceId);
			}
		}
	}

	@Override
	public synchronized void unlock(long owner, long resourceId, int action) {
		if(null!=getLocks(resourceId)){
			 List<Lock> listLk=lockMap.get(resourceId);
			 List<Lock> listLkNew=new ArrayList<Lock>();
				for(Lock lk:listLk){
					// Keeps locks that differ in owner or in action. For example, unlocking owner
					// 5 with action 2 leaves owner 6's action-2 lock in place.
					if(owner!=lk.getOwner() || action!=lk.getAction()){
						listLkNew.add(lk);
					}
			}
			if(null!=listLkNew && !listLkNew.isEmpty()){
				lockMap.put(resourceId, listLkNew);
			}else{
				lockMap.remove(resourceId);
			}
		}
	}
	@Override	
	public synchronized boolean lock(Lock lock) {
		List<Lock> lstLock = null;
		boolean flag=false;
		if(lockMap == null) {
			lockMap = new ConcurrentHashMap<Long, List<Lock>>();
		}
		
		if(lockMap.containsKey(lock.getResourceId())){				
			lstLock = lockMap.get(lock.getResourceId());
			boolean sta = true;
			for(Lock tmplock : lstLock) {						
				// A held action of -1 blocks every new lock, and an equal action blocks this one.
				// For example, with [1] held, adding 3 returns true and adding 1 returns false.
				if(tmplock.getAction() == -1 || tmplock.getAction() == lock.getAction()){
					sta = false;
					break;
				}
			}
			if(sta){
				lstLock.add(lock);
				lockMap.put(lock.getResourceId(), lstLock);
				flag=true;
			}			
		}
		else {
			lstLock = new ArrayList<Lock>();
			lstLock.add(lock);
			lockMap.put(lock.getResourceId(), lstLock);
			flag=true;
		}
		return flag;
	}

	@Override
	public Lock createDefaultLock(long owner, long resourceId, int action, String from, 
			String param0, String param1, boolean useNowexpirationTime) {
		Lock lock = new Lock();
		lock.setOwner(owner);
		lock.setResourceId(resourceId);
		lock.setModule(getModule());
		setLoginFrom(lock, from);
		// Uses the from value that setLoginFrom stored on the lock when looking up the login time.
		from = lock.getFrom();
		lock.setLoginTime(getLoginTime(owner, from));
		lock.setLockTime(new Date().getTime());
		lock.setAction(action);
		lock.setParam0(param0);
		lock.setParam1(param1);
		if(useNowexpirationTime){
			lock.setExpirationTime(System.currentTimeMillis());
		}else{
			lock.setExpirationTime(0L);
		}
		return lock;
	}

	@Override
	public void updateLockExpirationTime(long resourceId, int action, long expirationTime) {
		// getLock returns the stored Lock, so setting its expiration changes the map entry without
		// a put.
		Lock lock = getLock(resourceId, action);
		if(null != lock){
			lock.setExpirationTime(expirationTime);
		}
	}

	@Override
	public List<Lock> getAllLock() {
		List<Lock> result=new ArrayList<Lock>();
		if(null == lockMap){
			return result;
		}
		// Flattens all resources' lock lists into one new list.
		for(List<Lock> l : lockMap.values()) {
			result.addAll(l);
		}
		return result;
	}
	
}
