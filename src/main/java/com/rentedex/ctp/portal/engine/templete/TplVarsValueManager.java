/*
 * Contract for turning a list of PortalTplVar entries, given an id, an owner type and an owner id,
 * into a map of names to values; implementations may throw BusinessException.
 */
package com.rentedex.ctp.portal.engine.templete;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 把portalTplVars构建为Map
 * vars的数据格式 key,value 
 * **/
public interface TplVarsValueManager {
	
	Map<String,Object> getTplVarsDataMap(String id,List<PortalTplVar> portalTplVars,String ownerType,String ownerId)throws BusinessException;
}
