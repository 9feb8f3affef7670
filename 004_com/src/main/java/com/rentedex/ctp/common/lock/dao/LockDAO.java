package com.rentedex.ctp.common.lock.dao;

import com.rentedex.ctp.common.po.lock.Lock;

import java.util.List;

/**
 * Persistence for Lock rows keyed by module, resource id and action. In the shown implementation a
 * blank module drops the module filter from queries and deletes.
 */
public interface LockDAO {

	/**
	 * 获得锁列表
	 * 
	 * @param module
	 * @param resourceId
	 * @return
	 */
	public List getLocks(String module, long resourceId);

	/**
	 * 获得锁
	 * 
	 * @param module
	 * @param resourceId
	 * @param action
	 * @return
	 */
	public Lock getLock(String module, long resourceId, int action);

	/**
	 * 保存锁
	 * 
	 * @param lock
	 */
	public void save(Lock lock);

	/**
	 * 解锁
	 * 
	 * @param module
	 * @param resourceId
	 */
	public void delete(String module, long resourceId);

	/**
	 * 解锁 删除指定id锁
	 * 
	 * @param id
	 */
	public void delete(long id);

	/**
	 * 解锁 删除指定动作的锁
	 * 
	 * @param module
	 * @param resourceId
	 * @param action
	 */
	public void delete(String module, long resourceId,int action);
	
	

	/**
	 * 清除所有锁
	 */
	public void clear();

	/**
	 * 更新加锁时间
	 * 
	 * @param id
	 * @param time
	 */
	public void updateLockTime(Long id, Long time);

}
