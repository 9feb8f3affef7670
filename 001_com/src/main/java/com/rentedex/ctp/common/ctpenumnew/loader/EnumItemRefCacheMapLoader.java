/*
 * Serves parent and child relations between enum items to a second-level cache. The index maps
 * each item id to its parent id. A single load returns the child ids of one parent. The batch load
 * and the full load both read the whole relation map from findEnumItemRelationMap. A batch keeps
 * only the requested keys.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.util.StopWatch;

public class EnumItemRefCacheMapLoader implements L2CacheMapLoader_Long<Long, ArrayList<Long>, Long> {
	private static Log logger = CtpLogFactory.getLog(EnumItemRefCacheMapLoader.class);

	@Override
	public Map<Long, Long> loadIndexData() {
			Map<Long,Long> result = new HashMap<Long,Long>();
			EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
			try {
				result=enumItemDAO.findAllIdAndParentIdMap();
				// After a successful DAO call, the index always holds key 0 mapped to -1.
				result.put(0l, -1l);
				return result;
			} catch (BusinessException e) {
				logger.error("",e);
				return result;
			}
	}
	
	@Override
     public ArrayList<Long> loadDataFromDB(Long aKey) {
		 StopWatch sw = new StopWatch("EnumItemRefCacheMapLoader");
	     sw.start("loadDataFromDB");
			ArrayList<Long> result = null;
			EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
			try {
				result = enumItemDAO.findChildListByParentId(aKey);
				// A null DAO result, like a BusinessException, becomes an empty list, so this
				// method never returns null.
				return (result == null) ? new ArrayList<Long>() : result;
			} catch (BusinessException e) {
				logger.error("error:",e);
				return new ArrayList<Long>();
			}finally {
				sw.stop();
				logger.debug(sw.prettyPrint());
				// Logs the size of the DAO result, or 0 when it was null or the call threw.
				logger.debug("size:"+(result==null?0:result.size()));
			}
     }

	@Override
	public boolean hasIndex() {
		return false;
	}

	@Override
	public int getL2CacheSize() {
		return 200000;
	}

	@Override
	public Map<Long, ArrayList<Long>> loadDatasFromDB(Long... keyList) {

		StopWatch sw = new StopWatch("loadDatasFromDB");
		sw.start();

		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		Map<Long, ArrayList<Long>> resultSql = null;

		EnumItemDAO enumItemDAO = (EnumItemDAO) AppContext.getBean("newEnumItemDAO");
		try {
			// The whole relation map is read even for a few keys. Keys with no entry are left out
			// of the result rather than mapped to an empty list.
			resultSql = enumItemDAO.findEnumItemRelationMap();
			if(null == resultSql) {
				resultSql = new HashMap<Long, ArrayList<Long>>();
			}
			
			for (Long key : keyList) {
				ArrayList<Long> refList = resultSql.get(key);
				if (refList != null) {
					result.put(key, refList);
				}
			}
		} catch (BusinessException e) {
			logger.error("error:", e);
		} finally {
			sw.stop();
			logger.debug(sw.prettyPrint());
		}
		
		return result;
	}

	@Override
	public Map<Long, ArrayList<Long>> loadAllDatasFromDB() {
		Map<Long, ArrayList<Long>> resultSql = null;
		EnumItemDAO enumItemDAO = (EnumItemDAO) AppContext.getBean("newEnumItemDAO");
		
		StopWatch sw = new StopWatch("loadAllDatasFromDB");
		sw.start();
		
		try {
			resultSql = enumItemDAO.findEnumItemRelationMap();
			if(null == resultSql) {
				resultSql = new HashMap<Long, ArrayList<Long>>();
			}
		} catch (BusinessException e) {
			logger.error("error:", e);
		} finally {
			sw.stop();
			logger.debug(sw.shortSummary());
		}
		
		// If the DAO throws, resultSql is still null here and null is returned, unlike the empty
		// map returned by the batch load.
		return resultSql;
	}




}
