/*
 * Declares lookups and removal of portal template settings, each tying a template to an entity
 * within the current account; one selectSetting overload matches by template id, the other by
 * template type and entity type.
 */
package com.rentedex.ctp.portal.portaltemplate.dao;

import com.rentedex.ctp.portal.po.PortalTemplateSetting;

import java.util.List;

public interface PortalTemplateSettingDao {

	PortalTemplateSetting selectSetting(long templateId, long entityId, long currentAccountid);

	void deleteSetting(int templateType, long entityId, long currentAccountid);

	PortalTemplateSetting selectSetting(int templateType, String entityType, long entityId, long currentAccountId);

	/**
	 * 集团管理员系统默认门户模板的Acl实体Id是GROUPID
	 * entityType是"system"
	 */
	PortalTemplateSetting findPortalTemplateSetting();

	/**
	 * 查询系统管理员，集团管理员，单位管理员，部门设置的门户
	 * @param entityIds
	 * @return
	 */
	List<PortalTemplateSetting> selectPortalTemplateSetting(List<Long> entityIds);

}
