/*
 * Reads and deletes portal template ACL rows with HQL through DBAgent, and works out which
 * templates a list of entity ids may use. Deleting by template id first loads the rows through the
 * select method, then deletes them. The entity lookup falls back to the preset template through
 * the private helper.
 */
package com.rentedex.ctp.portal.portaltemplate.dao;

import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalTemplateAclDaoImpl implements PortalTemplateAclDao {
	@Override
	public List selectAclByTemplateId(long templateId){
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("templateId", templateId);
		return DBAgent.find("from PortalTemplateAcl where templateId = :templateId", params);
	}
	
	@Override
	public void deleteAclByTemplateId(long templateId) {
		// Loads the matching ACL rows and deletes them as entities; when none match, nothing is
		// deleted.
		List list = this.selectAclByTemplateId(templateId);
		DBAgent.deleteAll(list);
	}
	
	@Override
	public List<Map> selectAclByTemplateIds(List<Long> templateIds) {
		Map<String, List<Long>> params = new HashMap<String, List<Long>>();
		params.put("templateIds", templateIds);
		// Returns one map per ACL row, keyed templateId, entityType and entityId, rather than
		// whole entities.
		return DBAgent.find("select new map(acl.templateId as templateId, acl.entityType as entityType, acl.entityId as entityId) from PortalTemplateAcl acl where acl.templateId in(:templateIds)", params);
	}
	
	/**
	 * An empty entity list, or no matching rows, falls back to the single preset template. Without
	 * one, the result is an empty list.
	 */
	@Override
	public List<PortalTemplate> selectPortalTemplateByEntityIds(List<Long> entityIds) {
		
		List<PortalTemplate> resultList = new ArrayList<PortalTemplate>(); 
		//1. 没有设置的，也要取默认
		if(entityIds == null || entityIds.size() == 0) {
			PortalTemplate pt = this.selectDefaultTemplate();
			if(pt != null) resultList.add(pt);
			return resultList;
		}
		
		Map params = new HashMap();
		params.put("entityIds", entityIds);
		
		// Pairs every template with every ACL row, so preset templates match through any ACL row,
		// and distinct keeps each template once.
		resultList = DBAgent.find("select distinct pt from PortalTemplate pt, PortalTemplateAcl acl where (pt.id = acl.templateId and acl.entityId in (:entityIds)) or pt.preset = 1", params); 
		// Since the pairing needs at least one ACL row, an empty ACL table gives no rows even for
		// the preset template; this fallback covers that case.
		if(resultList == null || resultList.size() == 0) { //有设置也要取默认
			PortalTemplate pt = this.selectDefaultTemplate();
			if(pt != null) resultList.add(pt);
		}
		return resultList;
	}
	
	/**
	 * 查询唯一的预置模板，不唯一时返回null
	 * @return
	 */
	private PortalTemplate selectDefaultTemplate() {
		Map params = new HashMap();
		List<PortalTemplate> list = DBAgent.find("select pt from PortalTemplate pt where pt.preset = 1", params);
		// Zero or several preset templates both give null.
		if(list != null && list.size() == 1) {
			return list.get(0);
		}
		return null;
	}

}
