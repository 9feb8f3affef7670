/*
 * Builds an index from enum name to the org account ids of every enum with that name, reading all
 * enums in a single DAO call. Repeated name and account pairs are kept as duplicates. A null list
 * or a BusinessException leaves the map empty.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_String;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 枚举与账户的关联cacheMap
 * key:枚举名称 value:该枚举关联到的所有账户
 *
 */
public class EnumAndAccoundRefIndexCacheMapLoader implements L2IndexCacheMapLoader_String<String, ArrayList<Long>> {
	private static Log logger = CtpLogFactory.getLog(EnumAndAccoundRefIndexCacheMapLoader.class);
	
	public Map<String, ArrayList<Long>> loadIndexData() {
		
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		
		Map<String, ArrayList<Long>> enumMemberRef = new HashMap<>();
		
		try {
			List<CtpEnumBean> ctpEnumBeans = enumDAO.findAll();
			
			if (ctpEnumBeans != null) {
				// For example, beans (A,1), (A,2), (B,1) give {A:[1,2], B:[1]}; a name's list is
				// created the first time that name is seen.
				for (CtpEnumBean enumBean : ctpEnumBeans) {
					String name = enumBean.getName();
					Long accountId = enumBean.getOrgAccountId();
					ArrayList<Long> accountIds = enumMemberRef.get(name);
					if (accountIds == null) {
						accountIds = new ArrayList<Long>();
						enumMemberRef.put(name, accountIds);
					}
					accountIds .add(accountId);
				}
			}
		} catch (BusinessException e) {
			logger.error("error:", e);
		}
		return enumMemberRef;
	}
}
