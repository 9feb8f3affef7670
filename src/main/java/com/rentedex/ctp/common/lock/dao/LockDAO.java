/*
 * Declares persistence for locks keyed by module, resource id and action: lookup, save, deletion
 * by key or id, and updates to lock and expiration times.
 */
package com.rentedex.ctp.common.lock.dao;

import com.rentedex.ctp.common.po.lock.Lock;

import java.util.List;

public interface LockDAO {
	//取得锁
	List getLocks(String module,long resourceId );
	//取得锁
	Lock getLock(String module,long resourceId,int action);
	//保存锁
	boolean save(Lock lock);
	//删除锁
	void delete(String module,long resourceId);
	void delete(long id);
	void delete(String module,long resourceId,int action);
	void clear();
	//更新锁时间
	void updateLockTime(Long id,Long time);
	//取得所有锁
	List<Lock> getLocks();
	//更新锁 过期时间
	void updateExpirationTime(Long id, Long time);
}
