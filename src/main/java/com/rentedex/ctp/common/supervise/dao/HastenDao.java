/*
 * Data access for hastening: finds an affair's objectId and lists the pending affairs under an
 * objectId.
 */
package com.rentedex.ctp.common.supervise.dao;

import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.util.List;

public interface HastenDao {
	public List<Long> getObjectIdById(Long id);

	public List<CtpAffair> getCanHastenAffair(Long objectId);
}
