/*
 * Loads the index from enum id to child enum item ids by returning the DAO's relation map
 * unchanged, typed as a raw Map.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Long;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 枚举下枚举项关联的子枚举项的cacheMap
 * 需要注意：key:枚举id ： value:该枚举下所属的所有枚举项值的id（保证不重复）
 *
 */
public class EnumAndItemChildsIndexCacheMapLoader implements L2IndexCacheMapLoader_Long {
	private static Log logger = CtpLogFactory.getLog(EnumAndItemChildsIndexCacheMapLoader.class);

	@SuppressWarnings("unchecked")
	public Map loadIndexData() {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");	
		// A BusinessException is logged and the empty map is returned; a null DAO result is passed
		// through as null.
		try {
			return enumItemDAO.findEnumAndItemChildsRelationMap();
		} catch (BusinessException e) {
			logger.error("error:", e);
		}
		return result;		
	}

}
