/*
 * Contract for locking resources within a module, either the whole resource or one action, and for
 * listing, checking and releasing those locks. The check methods tell whether a user may proceed,
 * isValid sorts a lock into a LockState, and getOwnerName resolves the owner's display name.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.po.lock.Lock;

import java.util.List;

public interface LockManager {

	public boolean lock(long owner, long resourceId);

	public boolean lock(long owner, long resourceId, int action);

	public boolean lock(long owner, long resourceId, int action, String from);

	public boolean lock(long owner, long resourceId, String from);

	public boolean lock(Lock lock);

	public Lock createDefaultLock(long owner, long resourceId, int action, String param0,
			String param1);

	public List<Lock> getLocks(long resourceId);

	public Lock getLock(long resourceId, int action);

	public void unlock(long resourceId);

	public void unlock(long resourceId, int action);

	public void unlock(long owner, long resourceId, int action);

	public boolean check(long userId, long resourceId);

	public boolean check(long userId, long resourceId, int action);

	public String getModule();

	public LockState isValid(Lock lock);

	public String getOwnerName(Lock lock);

}
