/*
 * Stores locks as database rows through LockDAO, filling in the storage methods that
 * AbstractLockManager leaves empty. Every lock overload ends in lock(Lock), which chooses between
 * two paths. A whole-resource lock (action -1) is guarded by check(owner, resourceId). An action
 * lock is taken while a temporary action -1 row is held. Reads and deletes are scoped by
 * getModule() and run against the BASE data source, whose key is set before and cleared after each
 * DAO use. New locks are built by createDefaultLock, or by its inline copy in lock(owner,
 * resourceId, from), which stamp owner, module, time, login source and login time.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.lock.dao.LockDAO;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.datasource.CtpDynamicDataSource;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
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

	private LockDAO lockDao;
	private static final Log log = LogFactory.getLog(DatabaseLockManagerImpl.class);

	/*
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.common.lock.manager.LockManager#lock(long, long)
	 */
	public boolean lock(long owner, long resourceId) {
		// "" is blank, so setLoginFrom falls back to the current user's login source.
		return this.lock(owner,resourceId,"");
	}

	public boolean lock(long owner, long resourceId, int action) {
		Lock lock = this.createDefaultLock(owner, resourceId, action, null, null, null, false);
		return this.lock(lock);
	}

	public boolean lock(long owner, long resourceId, int action, String from){
		Lock lock = this.createDefaultLock(owner, resourceId, action, from, null, null, false);
		return this.lock(lock);
	}

	public boolean lock(long owner, long resourceId, int action, String from, boolean useNowexpirationTime) {
		Lock lock = this.createDefaultLock(owner, resourceId, action, from, null, null, useNowexpirationTime);
		return this.lock(lock);
	}

	/**
	 * Sets the same fields as createDefaultLock with action -1, but sets no expiration time or
	 * params.
	 */
	public boolean lock(long owner, long resourceId, String from) {
		Lock lock = new Lock();
		lock.setId(UUIDLong.longUUID());
		lock.setOwner(owner);
		lock.setResourceId(resourceId);
		lock.setModule(getModule());
		lock.setLockTime(new Date().getTime());
		setLoginFrom(lock, from);
		// from is re-read after setLoginFrom so that the login time is looked up for the resolved
		// source, not for the blank argument.
		from = lock.getFrom();
		lock.setLoginTime(getLoginTime(owner, from));
		lock.setAction(-1);
		return this.lock(lock);
	}

	@Deprecated
	private boolean lockOld(long owner, long resourceId, String from) {
		List<Lock> lstLock = this.getLocks(resourceId);
		Lock lock = null;
		if (lstLock != null && lstLock.size() > 0) {
			// 这里只更新微信的锁时间,不进行删除锁操作
			for (Lock lock2 : lstLock) {
				if (lock2.getOwner() == owner && Strings.isNotBlank(lock2.getFrom())
						&& "wechat".equals(lock2.getFrom())) {
					lockDao.updateLockTime(lock2.getId(), new Date().getTime());
				}
			}
			if (!check(owner, resourceId)) {
				return false;
			}
		}
		lock = new Lock();
		lock.setId(UUIDLong.longUUID());
		lock.setOwner(owner);
		lock.setResourceId(resourceId);
		lock.setModule(getModule());
		lock.setLockTime(new Date().getTime());
		setLoginFrom(lock, from);
		from = lock.getFrom();
		lock.setLoginTime(getLoginTime(owner, from));
		lock.setAction(-1);
		lock.setExpirationTime(0L);
		return lockDao.save(lock);
	}

	public boolean lock(Lock lock){
		boolean success = false;
		try {
			// The finally clears the data source key even when the save throws.
			CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
			success = lockDirectSQL(lock);
		} finally {
			CtpDynamicDataSource.clearDataSourceKey();
		}
		return success;
	}

	private boolean lockDirectSQL(Lock lock) {
		boolean success = false;
		int action = lock.getAction();
		switch (action) {
		// Action -1 is the whole-resource lock. check first clears stale locks and the owner's own
		// same-source locks, and a lock held by anyone else blocks the save.
		case -1:
			if(check(lock.getOwner(), lock.getResourceId())) {
				success = lockDao.save(lock);
			}
			break;
		// Any other action first takes an action -1 row as a guard. When that save reports
		// failure, check(..., -1) clears a stale guard or the owner's own guard, and the save is
		// tried once more.
		default:
			lock.setAction(-1);
			success = lockDao.save(lock);
			if (!success&&check(lock.getOwner(), lock.getResourceId(),-1)) { //再次检查一下
				success = lockDao.save(lock);
			}
			if (success) {
				// The guard's id is kept because the same Lock object is then reused with the real
				// action and a fresh id.
				long exlusiveLockId = lock.getId();
				try {
					lock.setAction(action);
					lock.setId(UUIDLong.longUUID());
					success = lockDao.save(lock);
					// A failed action save is retried once, after check has cleared a stale or own
					// lock on that action.
					if(!success&&check(lock.getOwner(), lock.getResourceId(),lock.getAction())){
						success=lockDao.save(lock);
					}
				} catch(Throwable e) {
					log.error(e.getLocalizedMessage(), e);
					success = false;
				} finally {
					// The guard row is deleted whether the action save succeeded, failed or threw.
					// For example, action 3 briefly holds rows for -1 and 3, then only for 3.
					lockDao.delete(exlusiveLockId);
				}
			}
			break;
		}

		if (log.isDebugEnabled()) {
			log.debug(lock.getFrom() + "获取" + lock.getModule() + "." + lock.getResourceId() + "(" + lock.getAction() +")锁" + (success ? "成功" : "失败"));
		}
		return success;
	}

	/**
	 * Returns null, not an empty list, when the module has no locks on the resource, so callers
	 * test for null.
	 */
	public List<Lock> getLocks(long resourceId) {
		try {
			CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
			List<Lock> lst = new ArrayList<Lock>();
			List  list = null;
			try {
				list = this.lockDao.getLocks(this.getModule(), resourceId);
			} catch (LockAcquisitionException e) {
				log.error(e.getLocalizedMessage(), e);
				lst.add(this.createDefaultLock(OrgConstants.SYSTEM_ADMIN_ID.longValue(), resourceId, -1,null,null,null,false));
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
		} finally {
			CtpDynamicDataSource.clearDataSourceKey();
		}
	}

	@Override
	public Lock getLock(long resourceId, int action) {
		try {
			CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
			return this.lockDao.getLock(this.getModule(), resourceId, action);
		} catch (LockAcquisitionException e) {
			log.error(e.getLocalizedMessage(), e);
			return this.createDefaultLock(OrgConstants.SYSTEM_ADMIN_ID, resourceId, -1,null,null,null,false);
		} finally {
			CtpDynamicDataSource.clearDataSourceKey();
		}
	}

	/**
	 * Scans getLocks for the first lock matching both owner and action; returns null when none
	 * matches or when there are no locks.
	 */
	public Lock getLock(long owner, long resourceId, int action){
		List<Lock> listLock = this.getLocks(resourceId);
		if(listLock!=null &&listLock.size()>0){
			for(Lock lck : listLock){
				if(lck.getOwner()==owner&&lck.getAction()==action){
					return lck;
				}
			}
		}
		return null;
	}

	/**
	 * Deletes every lock of this module on the resource, whatever its owner or action.
	 */
	public void unlock(long resourceId) {
		try {
			CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
			this.lockDao.delete(this.getModule(), resourceId);
			if (log.isDebugEnabled()) {
				log.debug("释放锁 " + this.getModule() + "." + resourceId);
			}
		} finally {
			CtpDynamicDataSource.clearDataSourceKey();
		}
	}

	public void unlock(long resourceId, int action) {
		try {
			CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
			this.lockDao.delete(this.getModule(), resourceId, action);
			if (log.isDebugEnabled()) {
				log.debug("释放锁 " + this.getModule() + "." + resourceId + ", action:" +action);
			}
		} finally {
			CtpDynamicDataSource.clearDataSourceKey();
		}
	}

	/**
	 * Looks the row up by owner and action, then deletes it by id, so nothing happens when this
	 * owner holds no such lock.
	 */
	public void unlock(long owner, long resourceId, int action){
		Lock lok = this.getLock( owner, resourceId, action);
		if(lok!=null){
			try {
				CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
				this.lockDao.delete(lok.getId());
				if (log.isDebugEnabled()) {
					log.debug("释放锁 " + lok.getModule() + "." + resourceId + ", action:" +action + ", owner:" + owner);
				}
			} finally {
				CtpDynamicDataSource.clearDataSourceKey();
			}
		}
	}


	/**
	 * @return the lockDao
	 */
	public LockDAO getLockDao() {
		return lockDao;
	}

	/**
	 * @param lockDao the lockDao to set
	 */
	public void setLockDao(LockDAO lockDao) {
		this.lockDao = lockDao;
	}


	@Override
	public Lock createDefaultLock(long owner, long resourceId, int action, String from,
			String param0, String param1, boolean useNowexpirationTime) {
		Lock lock = new Lock();
		lock.setId(com.rentedex.ctp.util.UUIDLong.longUUID());
		lock.setOwner(owner);
		lock.setResourceId(resourceId);
		lock.setModule(this.getModule());
		lock.setLockTime(new Date().getTime());
		setLoginFrom(lock, from);
		from = lock.getFrom();
		lock.setLoginTime(getLoginTime(owner, from));
		lock.setAction(action);
		// A nonzero expiration stamp makes DefaultLockValidator treat the lock as stale once more
		// than 180000 ms have passed since it, unless updateLockExpirationTime moves it; 0 turns
		// that test off.
		if(useNowexpirationTime) {
			lock.setExpirationTime(System.currentTimeMillis());
		}
		else {
			lock.setExpirationTime(0L);
		}
		lock.setParam0(param0);
		lock.setParam1(param1);
		return lock;
	}

	@Override
	public void updateLockExpirationTime(long resourceId, int action, long time) {
		// Finds the lock by resource and action, then updates its expiration time by id; with no
		// such lock, nothing changes.
		Lock lock = this.getLock(resourceId, action);
		if(null!=lock){
			try {
				CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
				this.lockDao.updateExpirationTime(lock.getId(), time);
				if (log.isDebugEnabled()) {
				    log.debug("更新锁过期时间 " + lock.getModule() + "." + lock.getResourceId() + "(" + lock.getAction() +")锁:"+time);
				}
			} finally {
				CtpDynamicDataSource.clearDataSourceKey();
			}
		}
	}


	@Override
	public List<Lock> getAllLock() {
		try {
			CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
			// Passes no module, unlike the other reads.
			return this.lockDao.getLocks();
		} finally {
			CtpDynamicDataSource.clearDataSourceKey();
		}
	}

}
