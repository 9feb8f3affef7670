/*
 * Serves as a two-level cache loader keyed by enum id, whose values are lists of child enum item
 * ids. The bulk and full loads both read the DAO's whole enum-to-child-items relation map, while
 * the single-id load uses the DAO's per-enum query. DAOs are fetched from the application context
 * on every call. Each BusinessException is logged and swallowed, so callers receive an empty value
 * instead of an exception.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.ctpenumnew.po.EnumIndex;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 枚举下枚举项关联的子枚举项的cacheMap
 *
 */
public class EnumAndItemChildsCacheMapLoader implements L2CacheMapLoader_Long<Long, ArrayList<Long>, Long> {
	private static Log logger = CtpLogFactory.getLog(EnumAndItemChildsCacheMapLoader.class);
	
	/**
	 * Builds the key index by mapping every enum id in the DAO's index map to itself. Only the
	 * query can throw before any put, so a BusinessException yields an empty map.
	 */
	public Map<Long, Long> loadIndexData() {
		Map<Long, Long> result = new HashMap<Long, Long>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		try {
			Map<Long, EnumIndex> resultTemp = enumDAO.findEnumIndexMap(new HashMap<String, Object>());
			Set<Long> keySet = resultTemp.keySet();
			for (Long key : keySet) {
				result.put(key, key);
			}
		} catch (BusinessException e) {
			logger.error("", e);
		}
		
		return result;
	}
	/**
	 * Returns the DAO's list for one enum id; if the query throws, the empty list created below is
	 * returned instead.
	 */
	@Override
	public ArrayList<Long> loadDataFromDB(Long id) {
		Long enumId = id;
		ArrayList<Long> result = new ArrayList<Long>();
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
		try {
			result = enumItemDAO.findEnumAndItemChildsRelationMap(enumId);
		} catch (BusinessException e) {
			logger.error("error:", e);
		}
		return result;
	}
	@Override
	public boolean hasIndex() {
		return false;
	}
	@Override
	public int getL2CacheSize() {
		return 200000;
	}
	/**
	 * Loads the full relation map once and keeps only the requested ids that have an entry, so
	 * absent ids are left out rather than mapped to null; for example, ids 5 and 9 with only
	 * 5→[11,12] stored give {5:[11,12]}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, ArrayList<Long>> loadDatasFromDB(Long... ids) {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		Map<Long, ArrayList<Long>> resultSql = null;
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
		try {
			resultSql = enumItemDAO.findEnumAndItemChildsRelationMap();
			
			if (resultSql == null) {
				resultSql = new HashMap<Long, ArrayList<Long>>();
			}
			for (Long key : ids) {
				ArrayList<Long> refList = resultSql.get(key);	
				if(refList!=null){
					result.put(key, refList);
				}
			}
		} catch (BusinessException e) {
			logger.error("error:", e);
		}
		return result;		
	}
	/**
	 * A null DAO result becomes an empty map, but a BusinessException leaves resultSql unassigned,
	 * so null is returned in that case.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, ArrayList<Long>> loadAllDatasFromDB() {
		Map<Long, ArrayList<Long>> resultSql = null;
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
		try {
			resultSql = enumItemDAO.findEnumAndItemChildsRelationMap();
			if (resultSql == null) {
				resultSql = new HashMap<Long, ArrayList<Long>>();
			}

		} catch (BusinessException e) {
			logger.error("error:", e);
		}
		return resultSql;		
	}

}
