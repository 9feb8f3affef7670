/*
 * Implements template-setting access with named-parameter HQL through DBAgent. Each single-result
 * lookup returns the first row found, or null when none match, so callers cannot tell whether
 * duplicates exist.
 */
package com.rentedex.ctp.portal.portaltemplate.dao;

import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class PortalTemplateSettingDaoImpl implements PortalTemplateSettingDao {

	@Override
	public PortalTemplateSetting selectSetting(long templateId, long entityId, long currentAccountid) {
		// The parameter name currentAccountid matches the property exactly as the HQL spells it,
		// lowercase id included.
		String hql = "from PortalTemplateSetting where templateId = :templateId and entityId = :entityId and currentAccountid = :currentAccountid";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateId", templateId);
		params.put("entityId", entityId);
		params.put("currentAccountid", currentAccountid);
		List<PortalTemplateSetting> results = DBAgent.find(hql, params);
		if (!CollectionUtils.isEmpty(results))
			return results.get(0);
		else
			return null;
	}

	@Override
	public void deleteSetting(int templateType, long entityId, long currentAccountid) {
		// Matching rows are loaded first and then passed to deleteAll as a list, rather than
		// removed with one bulk statement.
		String hql = "from PortalTemplateSetting where templateType = :templateType and entityId = :entityId and currentAccountid = :currentAccountid";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateType", templateType);
		params.put("entityId", entityId);
		params.put("currentAccountid", currentAccountid);
		List<PortalTemplateSetting> results = DBAgent.find(hql, params);
		DBAgent.deleteAll(results);
	}

	@Override
	public PortalTemplateSetting selectSetting(int templateType, String entityType, long entityId, long currentAccountid) {
		String hql = "from PortalTemplateSetting where entityType = :entityType and entityId = :entityId and templateType =:templateType and currentAccountid = :currentAccountid";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entityType", entityType);
		params.put("entityId", entityId);
		params.put("templateType", templateType);
		params.put("currentAccountid", currentAccountid);
		List<PortalTemplateSetting> results = DBAgent.find(hql, params);
		if (!CollectionUtils.isEmpty(results))
			return results.get(0);
		else
			return null;
	}

	@Override
	public PortalTemplateSetting findPortalTemplateSetting() {
		StringBuilder hql = new StringBuilder();
		hql.append("from PortalTemplateSetting where entityType=:entityType");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("entityType", "system");
		List<PortalTemplateSetting> portalTemplateSettingList = DBAgent.find(hql.toString(), param);
		PortalTemplateSetting settingForModify = null;
		if(CollectionUtils.isNotEmpty(portalTemplateSettingList)) {
			// A single system setting is returned whatever its entity id; with several, only one
			// whose entity id equals GROUPID is returned, the last such in list order, or null if
			// none has it.
			if(portalTemplateSettingList.size() == 1) {
				return portalTemplateSettingList.get(0);
			}
			for(PortalTemplateSetting setting : portalTemplateSettingList) {
				// Both sides are compared as long values, so distinct Long objects holding the
				// same number match.
				if(setting.getEntityId().longValue() == OrgConstants.GROUPID.longValue()) {
					//只找集团的
					settingForModify = setting;
				}
			}
			return settingForModify;
		}
		return null;
	}
	
	@Override
	public List<PortalTemplateSetting> selectPortalTemplateSetting(List<Long> entityIds) {
		// The join through PortalTemplate keeps only settings whose template row exists; every
		// setting attached to any id in the given list is returned.
		StringBuilder hql = new StringBuilder("select pts from PortalTemplate pt, PortalTemplateSetting pts where pt.id = pts.templateId and pts.entityId in (:entityIds)");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("entityIds", entityIds);
		return DBAgent.find(hql.toString(), param);
	}

}
