/*
 * Saves one grid's display preference for the current user under gridId in the "grid_pref"
 * customize map. It creates the map if it is absent and replaces any earlier entry for that grid,
 * then writes the map back and clears the etag random value.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.HashMap;
import java.util.Map;

public class CTPUserPreferenceManagerImpl implements CTPUserPreferenceManager {
	/**
	 * 保存列表展示方式设置
	 * 
	 * @param gridId
	 * @param pref
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
    @Override
	public void saveGridPreference(String gridId, Map pref)
			throws BusinessException {
		User user = AppContext.getCurrentUser();
		Map<String,Map> gridPref = (Map)user.getCustomizeJson("grid_pref");
		if(gridPref==null){
			gridPref = new HashMap<String, Map>();
		}
		gridPref.put(gridId, pref);
		user.setCustomizeJson("grid_pref", gridPref);
		user.setEtagRandom(null);
	}
}
