package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.util.List;
import java.util.Map;

/**
 * The affairs in the database.
 */
public interface AffairDao {

	/** Runs the update hql (named parameters params) on the affairs. */
	public void update(String hql, Map<String, Object> params) throws BusinessException;

	/** Deletes the affairs ids. */
	public void deleteIds(List<Long> ids) throws BusinessException;

	public CtpAffair get(Long id) throws BusinessException;

	public void update(CtpAffair affair) throws BusinessException;

	/** Deletes (from the table, not only marked) the affairs of the object objectId. */
	public void deletePhysicalByObjectId(Long objectId) throws BusinessException;
}
