/*
 * Delegates ACL reads and deletes to PortalTemplateAclDao, and regroups the DAO's flat list of ACL
 * row maps by their templateId entry.
 */
package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.portaltemplate.dao.PortalTemplateAclDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalTemplateAclManagerImpl implements PortalTemplateAclManager {
	private PortalTemplateAclDao portalTemplateAclDao;
	
	/**
	 * The DAO is injected here and must be set before any other method is called, since each one
	 * dereferences it.
	 */
	public void setPortalTemplateAclDao(PortalTemplateAclDao portalTemplateAclDao) {
		this.portalTemplateAclDao = portalTemplateAclDao;
	}
	
	@Override
	public void deleteAclByTemplateId(long id) {
		portalTemplateAclDao.deleteAclByTemplateId(id);
	}

	@Override
	public List selectAclByTemplateId(long id) {
		return portalTemplateAclDao.selectAclByTemplateId(id);
	}

	@Override
	public List<PortalTemplate> selectPortalTemplateByEntityIds(List<Long> ids) {
		return portalTemplateAclDao.selectPortalTemplateByEntityIds(ids);
	}

	@Override
	public Map<Long, List<Map>> selectAclByTemplateIds(List<Long> ids) {
		Map<Long, List<Map>> result = new HashMap<Long, List<Map>>();
		List<Map> roleMap = portalTemplateAclDao.selectAclByTemplateIds(ids);
		// Each group keeps the DAO's row order. A template with no rows gets no key, and a row
		// without a templateId goes under the null key.
		for (Map templateRole : roleMap) {
			Long templateId = (Long)templateRole.get("templateId");
			List<Map> value = result.get(templateId);
			if(value == null) {
				value = new ArrayList<Map>();
				result.put(templateId, value);
			}
			value.add(templateRole);
		}
		
		return result;
	}
}
