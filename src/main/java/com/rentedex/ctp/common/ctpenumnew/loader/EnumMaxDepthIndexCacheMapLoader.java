/*
 * Builds an index from the rows of findAllMaxDepth. Each two-column row is read as a Long key from
 * its first column and an Integer depth from its second. Null rows and rows without exactly two
 * columns are skipped.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Long;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class EnumMaxDepthIndexCacheMapLoader implements L2IndexCacheMapLoader_Long{

	private static Log logger=CtpLogFactory.getLog(EnumMaxDepthIndexCacheMapLoader.class);
	
	@SuppressWarnings("rawtypes")
	@Override
	public Map loadIndexData() {
		Map result = new HashMap();
		EnumItemDAO enumItemDAO = (EnumItemDAO) AppContext.getBean("newEnumItemDAO");
		try {
			@SuppressWarnings("unchecked")
			List<Object> allMaxDepth = enumItemDAO.findAllMaxDepth();
			for (Object enumDepth : allMaxDepth) {
				if (enumDepth != null) {
					Object[] maxDepArr = (Object[]) enumDepth;
					if (maxDepArr != null && maxDepArr.length == 2) {
						try {
							// A null key becomes -1 and a null depth becomes 0, so a row of [null,
							// null] stores -1 → 0. A value that does not parse, such as a depth of
							// "x", is logged and its row is skipped. A later row with the same key
							// overwrites the earlier one.
							if(maxDepArr[0]==null){
								maxDepArr[0]="-1";
							}
							if(maxDepArr[1]==null){
								maxDepArr[1]="0";
							}
							result.put(Long.valueOf(maxDepArr[0].toString()),
									Integer.valueOf(maxDepArr[1].toString()));
						} catch (Exception e) {
							logger.error("",e);
						}

					}
				}
			}
			
			return result;
		} catch (BusinessException e) {
			logger.error("error:", e);
			return result;
		}
	}
	
	

}
