/*
 * Declares how locks are taken, read and released on a resource identified by a long id and held
 * by a user. A lock can carry a timeout in minutes, an attribute, a module, an owner name and a
 * flag. The lock overloads report success as a boolean. The unlock variants narrow by lock type
 * and by user, and isValid reports a LockState.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.po.lock.Lock;

import java.util.List;

public interface LockManager {

	public boolean lock(long lockObject, long userId);

	/**
	 * maxExecuteMinute is in minutes, whereas updateLockExpirationTime takes milliseconds.
	 */
	public boolean lock(long lockObject, long userId, int maxExecuteMinute);

	public boolean lock(long resourceId, long userId, int maxExecuteMinute, String attribute);

	/**
	 * Here the owner comes first and the resource second, the reverse of the other overloads'
	 * resource-then-user order.
	 */
	public boolean lock(long owner, long resourceId, String from);

	public boolean lock(Lock lock);

	/**
	 * 创建Lock
	 */
	public Lock createDefaultLock(long lockObject, long userId, int timeoutMinutes, String module, String ownerName, String info, boolean valid);

	public List<Lock> getLocks(long lockObject);

	/**
	 * Picks a single lock by an int value, while getLocks returns every lock on the object.
	 */
	public Lock getLock(long lockObject, int lockValue);

	public void unlock(long lockObject);

	public void unlock(long lockObject, int lockType);

	public void unlock(long lockObject, long userId, int lockType);

	@Deprecated
	public boolean check(long lockObject, long userId);

	@Deprecated
	public boolean check(long lockObject, long userId, int check);

	public String getModule();

	public boolean lock(long lockObject, long userId, int maxExecuteMinute, String attribute, boolean atOpen);

	public LockState isValid(Lock lock);

	/**
	 * 获取ownerName
	 */
	public String getOwnerName(Lock lock);

	/**
	 * 更改失效时间
	 */
	public void updateLockExpirationTime(long lockObject, int lockType, long maxExecuteMillis);

	/**
	 * 获取所有锁定信息
	 */
	public List<Lock> getAllLock();
}
