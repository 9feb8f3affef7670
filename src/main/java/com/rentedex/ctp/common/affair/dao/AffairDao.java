package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * Bulk changes to the affairs.
 */
public interface AffairDao {

	/** Runs the update hql (named parameters params) on the affairs. */
	public void update(String hql, Map<String, Object> params) throws BusinessException;

	/** Deletes the affairs ids. */
	public void deleteIds(List<Long> ids) throws BusinessException;
}
