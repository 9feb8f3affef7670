package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSkinChoice;

import java.sql.SQLException;

/**
 * getPortalSkinChoiceBy falls back from the entity's own row to its account, then the group, then
 * the default row. getSelfSkinChoiceBy has no fallback and returns null when the entity has no
 * row.
 */
public interface PortalSkinChoiceManager {
	/**
	 * 
	 * 初始化皮肤数据
	 */
	public void transInitPortalSkinChoice() throws BusinessException, SQLException;

	/**
	 * 
	 * 获取用户的皮肤配置<br>
	 * 先走entity: templateId + entityId + currentAccountId
	 * 再走单位: templateId + currentAccountId
	 * 再走集团, 最后取默认配置
	 * 
	 * @param templateId 模板id
	 * @param entityId 实体id
	 * @param currentAccountId 实体id所属单位id
	 */
	PortalSkinChoice getPortalSkinChoiceBy(long templateId, long entityId,
			long currentAccountId);
	
	/**
	 * 
	 * 获取指定人员的皮肤配置
	 * 
	 * @param templateId 模板id
	 * @param entityId 实体id
	 * @param currentAccountId 实体id所属单位id
	 */
	PortalSkinChoice getSelfSkinChoiceBy(long templateId, long entityId,
			long currentAccountId);

}
