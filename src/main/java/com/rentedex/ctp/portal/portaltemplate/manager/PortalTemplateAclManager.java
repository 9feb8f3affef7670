package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.portal.po.PortalTemplate;

import java.util.List;
import java.util.Map;

/**
 * selectAclByTemplateIds omits templates that have no grants, so callers must expect missing keys.
 */
public interface PortalTemplateAclManager {
	/**
	 * 
	 * 清空指定模板id的授权
	 * 
	 */
	void deleteAclByTemplateId(long id);

	/**
	 * 
	 * 获取指定模板id的授权
	 * 
	 * @param id
	 */
	List selectAclByTemplateId(long id);

	/**
	 * 
	 * 根据实体id获取对应的授权模板
	 * 
	 * @param ids
	 */
	List<PortalTemplate> selectPortalTemplateByEntityIds(List<Long> ids);
	
	/**
	 * 根据多个模板id查询授权, 按模板id分组
	 * @param ids
	 */
	Map<Long, List<Map>> selectAclByTemplateIds(List<Long> ids);
}
