package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import java.util.List;
import java.util.Map;
import com.rentedex.ctp.util.DBAgent;
import java.util.HashMap;

/**
 * The affairs in the table ctp_affair, through DBAgent.
 */
public class AffairDaoImpl implements AffairDao {

	@Override
	public void update(String hql, Map<String, Object> params) throws BusinessException {
		DBAgent.bulkUpdate(hql, params);
	}

	@Override
	public void deleteIds(List<Long> ids) throws BusinessException {
		if (ids != null && !ids.isEmpty()) {
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("ids", ids);
			DBAgent.bulkUpdate("delete from CtpAffair where id in (:ids)", p);
		}
	}

	@Override
	public CtpAffair get(Long id) throws BusinessException {
		return id == null ? null : DBAgent.get(CtpAffair.class, id);
	}

	@Override
	public void update(CtpAffair affair) throws BusinessException {
		DBAgent.update(affair);
	}

	@Override
	public void deletePhysicalByObjectId(Long objectId) throws BusinessException {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("objectId", objectId);
		DBAgent.bulkUpdate("delete from CtpAffair where objectId = :objectId", p);
	}
}
