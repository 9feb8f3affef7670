package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;

import java.sql.SQLException;

/**
 * getLoginSettingBy and getPortalSettingBy fall back from the entity's own row to its account's
 * row. getSelfPortalSetting is documented without that fallback. deleteSetting removes by
 * applyCase, entityId and account together.
 */
public interface PortalTemplateSettingManager {
	
	/**
	 * 
	 * 初始化模板配置信息
	 * 
	 */
	void transInitPortalTemplateSetting() throws BusinessException, SQLException;
	
	/**
	 * @param applyCase 使用场景
	 * @param entityId    实体Id
	 */
	void deleteSetting(int applyCase, long entityId, long currentAccountId);
	
	/**
	 * 
	 * 获取编辑页面或个性化页面页面的初始化需用到的信息
	 * 
	 */
	public PortalTemplateSetting selectSetting(int applyCase, String ext10, long entityId, long currentAccountId);
	
	/**
	 * 
	 * 获取用户的登录背景配置<br>
	 * 先走entity: applyCase + entityId + entityType + currentAccountId
	 * 再走group: applyCase + currentAccountId
	 * 
	 * @param entityId 实体id
	 * @param currentAccountId 实体id所属单位id
	 */
	public PortalTemplateSetting getLoginSettingBy(long entityId, long currentAccountId);
	
	/**
	 * 
	 * 获取用户的首页背景配置<br>
	 * 先走entity: applyCase + entityId + entityType + currentAccountId
	 * 再走group: applyCase + currentAccountId
	 * 
	 * @param entityId 实体id
	 * @param currentAccountId 实体id所属单位id
	 */
	public PortalTemplateSetting getPortalSettingBy(long entityId, long currentAccountId);
	
	/**
	 * 
	 * 获取用户的背景配置<br>
	 * 
	 * @param entityId 实体id
	 * @param currentAccountId 实体id所属单位id
	 */
	public PortalTemplateSetting getSelfPortalSetting(long entityId,long currentAccountId);
	
	/**
	 * 
	 * 获取用户的首页背景配置<br>
	 * 
	 * @param templateId 模板id
	 * @param entityId 实体id
	 * @param currentAccountId 实体id所属单位id
	 */
	public PortalTemplateSetting selectSetting(long templateId, long entityId, long currentAccountId);
}
