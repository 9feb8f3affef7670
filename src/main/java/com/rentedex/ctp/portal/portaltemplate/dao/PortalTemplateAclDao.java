/*
 * Declares access-control lookups for portal templates: removing and listing the entries of one or
 * several templates, and finding the templates assigned to any of a set of organization entity
 * ids.
 */
package com.rentedex.ctp.portal.portaltemplate.dao;

import com.rentedex.ctp.portal.po.PortalTemplate;

import java.util.List;
import java.util.Map;

public interface PortalTemplateAclDao {
	
	public void deleteAclByTemplateId(long templateId);
	
	public List selectAclByTemplateId(long templateId);
	
	public List<Map> selectAclByTemplateIds(List<Long> templateIds);
	/**
	 * 
	 * @param entityIds 人员id+部门id+单位id+职务级别id（含层级关系）
	 * @return
	 */
	public List<PortalTemplate> selectPortalTemplateByEntityIds(List<Long> entityIds);
	
}
