/*
 * Lock manager that stores locks through LockDAO, scoped to the module set on it. A resource can
 * hold several locks, one per action, unless a whole-resource lock with action -1 is present,
 * which blocks any other. When the DAO throws LockAcquisitionException, the read methods return a
 * synthetic whole-resource lock owned by the system administrator, so callers see the resource as
 * taken. The unlock methods look first and delete only when something was found.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.lock.dao.LockDAO;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.exception.LockAcquisitionException;

public class DatabaseLockManagerImpl extends AbstractLockManager implements DatabaseLockManager {

	private LockDAO	lockDao;

	private static final Log log = LogFactory.getLog(DatabaseLockManagerImpl.class);

	/**
	 * Delegates with an empty source marker, so the new lock is not treated as a WXT lock.
	 */
	public boolean lock(long owner, long resourceId) {
		return lock(owner, resourceId, "");
	}

	public boolean lock(long owner, long resourceId, int action) {
		// Builds an unsaved lock for one action and applies the conflict rules of lock(Lock).
		Lock lock = createDefaultLock(owner, resourceId, action, null, null);
		return lock(lock);
	}

	public boolean lock(long owner, long resourceId, int action, String from) {
		Lock lock = createDefaultLock(owner, resourceId, action, from, null);
		return lock(lock);
	}

	/**
	 * Whole-resource lock: it succeeds only when the resource has no lock at all, and it then
	 * stores a new lock with action -1. Any existing lock gives false, even one held by the same
	 * owner.
	 */
	public boolean lock(long owner, long resourceId, String from) {
		List<Lock> lstLock = getLocks(resourceId);
		Lock lock = null;
		if (lstLock != null && lstLock.size() > 0) {
			// refresh the lock time of the owner's own WXT locks
			for(Lock lock2 : lstLock) {
				
				// Refreshing lockTime on the owner's own WXT locks restarts the elapsed-time
				// window that DefaultLockValidator applies to them.
				if (lock2.getOwner() == owner&& Strings.isNotBlank(lock2.getParam0())&&"WXT".equals(lock2.getParam0())) {
					this.lockDao.updateLockTime(lock2.getId(), new Date().getTime());
				}
				
			}
			return false;
			
		} else {
			lock = new Lock();
			lock.setId(UUIDLong.longUUID());
			lock.setOwner(owner);
			lock.setResourceId(resourceId);
			lock.setModule(getModule());
			lock.setLockTime(new Date().getTime());
			lock.setLoginTime(getLoginTime(owner));
			lock.setAction(-1);
			lock.setExpirationTime(8L);
			lock.setParam0(from);
			this.lockDao.save(lock);
			return true;
		}
	}

	/**
	 * synchronized makes the read-then-save sequence atomic only among callers of this instance in
	 * this JVM. Example: with existing actions 2 and 5, a new action 3 is saved; a new action 5 is
	 * refused, and so is anything while a -1 lock exists.
	 */
	public synchronized boolean lock(Lock lock) {

		List<Lock> lstLock = getLocks(lock.getResourceId());
		boolean flag = false;
		if (lstLock != null && lstLock.size() > 0) {
			boolean sta = true;
			// a whole-resource lock (-1) or a lock on the same action blocks
			for (Lock lk : lstLock) {
				if (lk.getAction() == -1 || lk.getAction() == lock.getAction()) {
					sta = false;
					break;
				}
			}
			if (sta) {
				this.lockDao.save(lock);
				flag = true;
			}

		} else {
			this.lockDao.save(lock);
			flag = true;
		}

		return flag;
	}

	/**
	 * Copies the raw DAO list into a typed list; an empty or null DAO result becomes null, which
	 * check(userId, resourceId) reads as unlocked.
	 */
	public List<Lock> getLocks(long resourceId) {
		List<Lock> lst = new ArrayList<Lock>();
		List list = null;
		try {
			list = this.lockDao.getLocks(getModule(), resourceId);
		} catch (LockAcquisitionException e) {
			log.error(e.getLocalizedMessage(), e);
			// The synthetic action -1 lock is never saved; it makes lock(Lock) refuse and gives
			// the checks a lock owned by the system administrator.
			lst.add(createDefaultLock(OrgConstants.SYSTEM_ADMIN_ID.longValue(), resourceId, -1, null, null));
			return lst;
		}
		Lock lck = null;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				lck = (Lock) list.get(i);
				lst.add(lck);
			}
		} else {
			lst = null;
		}

		return lst;
	}

	public Lock getLock(long resourceId, int action) {
		Lock lock = null;
		try {
			 lock =this.lockDao.getLock(getModule(), resourceId, action);
		} catch (LockAcquisitionException e) {
			log.error(e.getLocalizedMessage(), e);
			return createDefaultLock(OrgConstants.SYSTEM_ADMIN_ID, resourceId, -1, null, null);
		}
		return lock;
	}

	/**
	 * Filters the resource's locks in memory for this owner and action; the first match is
	 * returned, and null if none matches.
	 */
	public Lock getLock(long owner, long resourceId, int action) {
		Lock lock = null;

		List<Lock> listLock = getLocks(resourceId);
		if (listLock != null && listLock.size() > 0) {
			for (Lock lck : listLock) {
				if (lck.getOwner() == owner && lck.getAction() == action) {
					lock = lck;
					break;
				}
			}
		}
		return lock;
	}

	public void unlock(long resourceId) {
		List<Lock> lst = getLocks(resourceId);
		if (lst != null && lst.size() > 0) {
			// Deletes all locks on the resource in this module, whatever their owner or action.
			this.lockDao.delete(getModule(), resourceId);
		}

	}

	public void unlock(long resourceId, int action) {
		Lock lok = getLock( resourceId, action);
		if (lok != null) {
			this.lockDao.delete(getModule(), resourceId, action);
		}

	}

	public void unlock(long owner, long resourceId, int action) {
		Lock lok = getLock(owner, resourceId, action);
		if (lok != null) {

			// Deleting by id leaves other owners' locks on the same resource and action in place.
			this.lockDao.delete(lok.getId());
		}
	}

	public LockDAO getLockDao() {
		return lockDao;
	}

	public void setLockDao(LockDAO lockDao) {
		this.lockDao = lockDao;
	}

	/**
	 * Returns an unsaved lock with a fresh long id, the current time as lockTime, the owner's
	 * login time (0 if unknown) and a fixed expiration value of 8; param0 carries the source
	 * marker, such as WXT.
	 */
	public Lock createDefaultLock(long owner, long resourceId, int action, String param0,
			String param1) {
		Lock lock = new Lock();
		lock.setId(UUIDLong.longUUID());
		lock.setOwner(owner);
		lock.setResourceId(resourceId);
		lock.setModule(getModule());
		lock.setLockTime(new Date().getTime());
		lock.setLoginTime(getLoginTime(owner));
		lock.setAction(action);
		lock.setExpirationTime(8L);

		lock.setParam0(param0);
		lock.setParam1(param1);

		return lock;
	}

}
