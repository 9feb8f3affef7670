/*
 * Keeps resource locks in an in-memory map from resource id to the list of locks held on that
 * resource, and creates the map on the first lock call. The lock overloads either build a lock
 * straight from owner and source, or build one through createDefaultLock and pass it to
 * lock(Lock), which admits it only when no existing lock has the same action or action -1.
 * getLocks and getLock read the map. The unlock overloads either remove the whole entry or store a
 * rebuilt list without the matching locks, and drop the entry once nothing remains. Module and
 * login time come from the parent class.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 锁都是内存控制
 *
 */
public class MemoryLockManagerImpl extends AbstractLockManager implements MemoryLockManager {

	/**
	 * Null until the first synchronized lock call, and readers treat null as no locks at all. Each
	 * value list holds the locks for one resource id.
	 */
	private Map<Long,List<Lock>> lockMap;
	@Override
	public boolean lock(long owner, long resourceId) {
		// Delegates with an empty source, so the stored lock gets an empty param0.
		return lock(owner,resourceId,"");
	}
	@Override
	public synchronized boolean lock(long owner, long resourceId,String from) {
		List<Lock> lstLock=null;
        Lock lock = null;
		boolean flag=false;
		// The map is created inside this synchronized method, so two first callers cannot each
		// install their own map.
		if(lockMap==null)lockMap = new ConcurrentHashMap<Long,List<Lock>>();
        
        if(lockMap.containsKey(resourceId)){
            lstLock = lockMap.get(resourceId);
            
            for(Lock lock2 : lstLock){
            	if (lock2.getOwner()==owner) {
            		if (Strings.isNotBlank(lock2.getParam0()) && "WXT".equals(lock2.getParam0())) {
            			//同一所有者的WXT来源锁，刷新锁定时间
            			lock2.setLockTime((new Date()).getTime());
                    }
				}
            }
            
        }else{
            lstLock = new ArrayList<Lock>();
            lock = new Lock();
            lock.setOwner(owner);
            lock.setResourceId(resourceId);
            lock.setModule(getModule());
            lock.setLoginTime(getLoginTime(owner));
            lock.setLockTime((new Date()).getTime());
            lock.setParam0(from);
            lstLock.add(lock);
           
            lockMap.put(resourceId, lstLock);
            flag=true;
    }
		// True only on the branch that created a new entry.
		return flag;
	}
	@Override
	public boolean lock(long owner, long resourceId,int action) {
            // No source or second parameter is given, so param0 and param1 are null.
            Lock lock = createDefaultLock(owner,resourceId,action,null,null);
            return lock(lock);
	}
	@Override
	public boolean lock(long owner, long resourceId,int action,String from) {
		  Lock lock = createDefaultLock(owner,resourceId,action,from,null);
          return lock(lock);
	}

	@Override
	public List<Lock> getLocks(long resourceId) {
		 // Returns a copy, so callers can iterate it while unlock replaces or removes the entry.
		 // Null stands for both "no map yet" and "no locks on this resource"; the result is never
		 // an empty list.
		 return (lockMap==null ? null : (lockMap.containsKey(resourceId) ? new ArrayList<Lock>(lockMap.get(resourceId)) : null));
	}
	@Override
	public Lock getLock(long resourceId, int action) {
		 if(lockMap==null || !lockMap.containsKey(resourceId)){
			 return null;
	        }
	        else{
	        	Lock lockByaction = null;
	        	// Returns the first lock in insertion order with this action, or null when none
	        	// matches.
	        	for(Lock lk : lockMap.get(resourceId)){
	        		if(action==lk.getAction()){
	        			lockByaction = lk;
	        			break;
	        		}
	        	}
	        	
	        	return lockByaction;
	        }
	}
	@Override
	public void unlock(long resourceId) {
		// getLocks serves only as an existence check here, and it also covers a map that is still
		// null.
		if(this.getLocks(resourceId)!=null){
			lockMap.remove(resourceId);
		}
	}
	@Override
	public void unlock(long resourceId,int action) {
        if(this.getLocks(resourceId)!=null){
            List<Lock> listLk = lockMap.get(resourceId);
            List<Lock> lst = new ArrayList<Lock>();
            List<Lock> listLk_new = new ArrayList<Lock>();
            // Splits the locks into those with the given action and the rest, and keeps only the
            // rest. A new list is stored rather than the old one being edited.
            for(Lock lk : listLk){
                if(action==lk.getAction()){
                    lst.add(lk);
                }
                else{
                    listLk_new.add(lk);
                }
            }
            
            // An empty remainder removes the key, so getLocks reports null instead of an empty
            // list.
            if(listLk_new!=null && !listLk_new.isEmpty()){
                lockMap.put(resourceId, listLk_new);
            }
            else{
                lockMap.remove(resourceId);
            }
        }
	}
	@Override
	public void unlock(long owner, long resourceId, int action) {
        if(this.getLocks(resourceId)!=null){
            List<Lock> listLk = lockMap.get(resourceId);
            List<Lock> lst = new ArrayList<Lock>();
            List<Lock> listLk_new = new ArrayList<Lock>();
            for(Lock lk : listLk){
                // Owner and action must both match, so other owners' locks with the same action
                // stay.
                if(owner==lk.getOwner() && action==lk.getAction()){
                    lst.add(lk);
                }
                else{
                    listLk_new.add(lk);
                }
            }
            
            if(listLk_new!=null && !listLk_new.isEmpty()){
                lockMap.put(resourceId, listLk_new);
            }
            else{
                lockMap.remove(resourceId);
            }
        }
	}
	@Override
	public synchronized boolean lock(Lock lock) {
        List<Lock> lstLock=null;
        boolean flag=false;
        if(lockMap == null)lockMap = new ConcurrentHashMap<Long,List<Lock>>();
        if(lockMap.containsKey(lock.getResourceId())){
            lstLock = lockMap.get(lock.getResourceId());
            boolean sta =true;
            for(Lock tmplock : lstLock){
            	//锁的类型为全锁时不能执行其他操作
            	if(tmplock.getAction()==-1 ||tmplock.getAction()==lock.getAction()){
            		sta = false;
                    break;
                }
            }
            if(sta){
                lstLock.add(lock);
               
                // The list was changed in place, so this put stores the same list again.
                lockMap.put(lock.getResourceId(), lstLock);
                flag = true;
            }
        }
        else{
            lstLock = new ArrayList<Lock>();
            lstLock.add(lock);
            lockMap.put(lock.getResourceId(), lstLock);
            flag = true;
        }
        return flag;
	}
	@Override
	public Lock createDefaultLock(long owner, long resourceId, int action, String param0, String param1) {
        Lock lock = new Lock();
        lock.setOwner(owner);
        lock.setResourceId(resourceId);
        lock.setModule(getModule());
        lock.setLoginTime(getLoginTime(owner));
        lock.setLockTime((new Date()).getTime());
        lock.setAction(action);
        lock.setParam0(param0);
        lock.setParam1(param1);
        
        return lock;
    }

}
