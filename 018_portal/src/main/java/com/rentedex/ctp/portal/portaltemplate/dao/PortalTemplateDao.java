/*
 * Declares data access for portal templates: a paged, filtered listing that fills and returns the
 * given FlipInfo, lookup by id or by lowest sort value, marking one template as the default, and
 * whole-table lists.
 */
package com.rentedex.ctp.portal.portaltemplate.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PortalTemplateDao {

	/**
	 * 分页条件查询
	 * @param fi
	 * @param params key: name模糊查询 描述
	 * @return
	 */
	public FlipInfo selectPortalTemplate(FlipInfo fi, Map params) throws BusinessException;
	
	public PortalTemplate getPortalTemplate(long id);
	
	public PortalTemplate getFirstTemplate();
	
	public void updateTemplateDefault(long id);

	public List<PortalTemplate> selectScanTemplate();
	
	public List<PortalTemplate> selectAllTemplate() throws BusinessException;

}
