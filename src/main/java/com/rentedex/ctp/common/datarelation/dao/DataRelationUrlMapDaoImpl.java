/*
 * Stores and removes URL map records through DBAgent, locating them by id or by URL hash code with
 * named-parameter HQL.
 */
package com.rentedex.ctp.common.datarelation.dao;

import com.rentedex.ctp.common.datarelation.po.DataRelationUrlMapPO;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRelationUrlMapDaoImpl implements DataRelationUrlMapDao {

	@Override
	public void save(DataRelationUrlMapPO dataRelation) {
		DBAgent.save(dataRelation);
	}

	@Override
	public DataRelationUrlMapPO getByHashCode(Integer urlHashCode) {
		String hql = "from DataRelationUrlMapPO where urlHashCode = :urlHashCode ";
		Map<String, Object> param = new HashMap<>();
		param.put("urlHashCode", urlHashCode);
		
		// Several rows can share a hash code; only the first returned row is used.
		List<DataRelationUrlMapPO> list = DBAgent.find(hql, param);
		if (!list.isEmpty())
			return list.get(0);
		
		// No match yields null, so callers must check before use.
		return null;
	}

	@Override
	public void deleteById(Long id) {
		String hql = "delete from DataRelationUrlMapPO where id = :id ";
		Map<String, Object> param = new HashMap<>();
		param.put("id", id);
		
		DBAgent.bulkUpdate(hql, param);
	}

	@Override
	public int deleteByHashCode(Integer urlHashCode) {
		String hql = "delete from DataRelationUrlMapPO where urlHashCode = :urlHashCode ";
		Map<String, Object> param = new HashMap<>();
		param.put("urlHashCode", urlHashCode);
		
		DBAgent.bulkUpdate(hql, param);
		return 0;
	}

}
