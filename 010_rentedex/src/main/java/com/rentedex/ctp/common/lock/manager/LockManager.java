package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.po.lock.Lock;

import java.util.List;

/*
 * 锁定功能的共通类库
 * 
 * 此锁定功能根据锁定方式可以分为
 * 全局锁定  根据资源ID+资源所有者ID 进行资源锁定 （a  可重入、b 不可重入）
 * 读写锁定  锁定处于读写状态以区分此资源是否允许读或者写（a 读锁定、b 写锁定）
 * 
 * 应用根据锁定策略选择调用此共通类库的内部方法，或者调用此中的对外公开方法即可
 */
public interface LockManager {
	/**
     * 尝试锁定该记录
     */
    public boolean lock(long objectId, long ownerId);
    /**
     * Overloads of lock that also carry a lock status, a description and a new-record flag. Per
     * the interface comment, locks are keyed on resource ID plus owner ID, and the result tells
     * whether the lock was obtained.
     */
    public boolean lock(long objectId, long ownerId, int status);
    public boolean lock(long objectId, long ownerId, int status, String description);
    public boolean lock(long objectId, long ownerId, int status, String description, boolean isNewRecord);
    /**
     * Variant with a description but no explicit lock status.
     */
    public boolean lock(long objectId, long ownerId, String description);
    /**
     * 尝试锁定该记录
     */
    public boolean lock(Lock lock);
    /**
     * 用于往lock对象添加数据，用于后续操作生成lock.
     * @param objectId
     * @param ownerId
     * @param lockStatusId
     * @param lockStatusName
     * @param title
     * @param description
     * @param newRecord
     */
    Lock createDefaultLock(long objectId, long ownerId, int lockStatusId, String lockStatusName, String title, String description, boolean newRecord);
    /**
     * 获取该objectId上的所有锁
     */
    public List<Lock> getLocks(long objectId);
    /**
     * 获取objectId上的按照锁状态statusId获取资源
     */
    public Lock getLock(long objectId, int statusId);
    
    /**
     * 释放该记录的锁定
     */
    public void unlock(long objectId);
    /**
     * Releases only the lock with this status on the object, not every lock on it.
     */
    public void unlock(long objectId, int status);
    /**
     * Narrower still: releases the lock with this status only when it belongs to this owner.
     */
    public void unlock(long objectId, long ownerId, int status);

    /**
     * 按锁状态释放锁
     * @param lockStatusInfo
     */
    default void releaseCurrentLock(Lock lockStatusInfo){};

    
    /**
     * 检查该记录在当前用户对应的情况
     * return boolean true表示记录已经被当前用户锁定/false表示记录没有被锁定或该记录已经被其他人锁定
     */
    public boolean check(long objectId, long ownerId);
    /**
     * Status-specific form of check. As the comment above says, false covers both an unlocked
     * record and a record locked by someone else.
     */
    public boolean check(long objectId, long ownerId, int status);
    /**
     * 返回当前管理的module[当前resource是由那个模块管理]
     */
    public String getModule();
    
    /**
     * 确认当前锁定是否有效，
     * LockState.LOCKED：当前被锁状态是有效的；
     * LockState.UNLOCKED: 当前表示未锁定的状态是有效的，需要重新刷新页面进行锁定；
     * LockState.LOCKED_CHANGE_OWNER:被锁定的lock所有人信息被修改，需要重新刷新页面进行锁定；
     * LockState.LOCKED_OTHER:非当前锁操作授权有效，需要进行他人锁提示；
     * LockState.INVALID:其他异常，判定为无效，需要进行异常处理
     */
    LockState isValid(Lock lock);

    
    /**
     * 获取资源被锁定的锁名称
     */
    String getOwnerName(Lock lock);

    /**
     * 更新objectId的锁过期时间为expirationDate
     * @param objectId
     * @param statusId
     * @param expirationDate
     */
    public void updateLockExpirationTime(long objectId, int statusId, long expirationDate);

    /**
     * 获取所有的锁
     */
    List<Lock> getAllLock();

    /**
     * 公开的读锁定的方法。对每一个lock中的所有记录进行read锁定
     * @param objectId 锁对应的资源ID
     * @param ownerId 锁的资源所有者ID
     * @return 是否锁定成功
     */
    boolean lockForRead(long objectId, long ownerId);

    /**
     * 激活上层级的对象的Read锁
     * 
     * @param parentResourcesId
     * @param parentLockRecordId
     */
    void activeReadLock(long parentResourcesId, long parentLockRecordId);
    /**
     * 公开的读锁定的方法。对每一个lock中的所有记录进行read解锁
     * @param objectId 锁对应的资源ID
     * @param ownerId 锁的资源所有者ID
     */
    void unlockForRead(long objectId, long ownerId);

    /**
     * 公开的写锁定的方法。对所有的lock中的所有记录进行write锁定
     * @param objectId 锁对应的资源ID
     * @param ownerId 锁的资源所有者ID
     */
    boolean lockForWrite(long objectId, long ownerId);

    /**
     * 激活上层级的对象的Write锁
     * @param resourceId
     * @param ownerId
     */
    void activeWriteLock(long resourceId, long ownerId);
    /**
     * 公开的写锁定的方法。对所有的lock中的所有记录进行write解锁
     * @param objectId 锁对应的资源ID
     */
    void unlockForWrite(long objectId);

    /**
     * 添加释放锁监听事件
     * @param listener
     */
    public void addReleaseLockListener(ReleaseLockListener listener);




    /**
     * 按锁时间释放锁超时的
     * @param overTimeCount 锁超时的时间(S)
     */
    public void  releaseOutDateLock(int overTimeCount);

}
