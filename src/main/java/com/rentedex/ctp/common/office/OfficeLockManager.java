/*
 * Declares per-object locking: lock and getLock return an OfficeLockObject by object id, and
 * unlock frees one object, optionally for a user, or all of a user's locks.
 */
package com.rentedex.ctp.common.office;

import com.rentedex.ctp.common.exceptions.BusinessException;

public  interface OfficeLockManager {

	boolean unlockAll(Long userId) throws BusinessException;

	boolean unlock(String objectId) throws BusinessException;

	boolean unlock(String objectId, Long userId) throws BusinessException;

	OfficeLockObject lock(String objectId) throws BusinessException;

	OfficeLockObject getLock(String objectId) throws BusinessException;
}
