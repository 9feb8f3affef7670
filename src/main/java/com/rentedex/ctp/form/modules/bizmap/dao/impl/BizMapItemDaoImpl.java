/*
 * Persists and queries CtpBizMapItem rows for BizMapItemDao. Saves pass entities straight to
 * DBAgent, while deletes and reads build HQL with a named-parameter map and always select rows by
 * their parent mapId rather than their own id, each in a single-id and a list form. The class
 * holds no state.
 */
package com.rentedex.ctp.form.modules.bizmap.dao.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.bizmap.dao.BizMapItemDao;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务映射表明细
 *
 * 参见 {@link CtpBizMapItem}
 *
 */
public class BizMapItemDaoImpl implements BizMapItemDao {

	@Override
	public void saveBizMapItem(CtpBizMapItem bizMapItem) throws BusinessException {
		DBAgent.save(bizMapItem);
	}

	@Override
	public void saveBizMapItem(List<CtpBizMapItem> bizMapItemList) throws BusinessException {
		DBAgent.saveAll(bizMapItemList);
	}

	@Override
	public void deleteBizMapItem(List<Long> mapIds) throws BusinessException {
		// One bulk HQL statement removes every item of every listed map without loading them.
		String hql = "delete CtpBizMapItem c  where c.mapId in (:mapIds) ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("mapIds", mapIds);

		DBAgent.bulkUpdate(hql, namedParameterMap);
	}

	@Override
	public void deleteBizMapItem(Long mapId) throws BusinessException {
		// Removes all items belonging to the single map, whether that is several rows or none.
		String hql = "delete CtpBizMapItem c  where c.mapId =:mapId ";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("mapId", mapId);

		DBAgent.bulkUpdate(hql, namedParameterMap);
	}

	@Override
	public List<CtpBizMapItem> getBizMapItem(Long mapId) throws BusinessException {
		// Returns every item of the map, which may be an empty list when it has none.
		String hql = "from CtpBizMapItem c  where c.mapId =:mapId";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("mapId", mapId);

		return (List<CtpBizMapItem>)DBAgent.find(hql, namedParameterMap);
	}

	@Override
	public List<CtpBizMapItem> getBizMapItemByMapIds(List<Long> mapIds) throws BusinessException {
		String hql = "from CtpBizMapItem c  where c.mapId in(:mapIds)";

		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("mapIds", mapIds);

		return (List<CtpBizMapItem>)DBAgent.find(hql, namedParameterMap);
	}

}
