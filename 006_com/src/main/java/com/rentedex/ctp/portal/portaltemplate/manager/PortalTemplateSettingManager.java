package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;

import java.sql.SQLException;

/**
 * Template settings are keyed by setting type, entity and account. The init method clears existing
 * setting data before creating it again, as its own comment states.
 */
public interface PortalTemplateSettingManager {
	
	/**
	 * 初始化门户模板设置数据（如果存在就删除）
	 */
	public void transInitPortalTemplateSetting() throws BusinessException, SQLException;
    
    /**
     * 删除设置
     */
    public void deleteSetting(int settingType, long entityType, long currentAccountid);
    
    /**
     * 获取指定的设置记录
     */
    public PortalTemplateSetting selectSetting(int settingType, String type, long entityId, long currentAccountid);
    
    
    /**
     * 获取登录当前使用门户的模板设置
     * @param entityId 人id 
     * @param currentAccountid 单位id
     * @return
     */
    public PortalTemplateSetting getLoginSettingBy(long entityId, long currentAccountid);
    
    /**
     * 获取门户使用的门户模板设置
     * @param entityId 人id 
     * @param currentAccountid 单位id
     * @return
     */
    public PortalTemplateSetting getPortalSettingBy(long entityId, long currentAccountid);
    
    /**
     * 获取用户自己的门户模板设置
     * @param portalId
     * @param userId
     * @param accountId
     * @return
     */
    public PortalTemplateSetting getSelfPortalSetting(long portalId, long userId, long accountId);
    
    /**
     * This overload takes settingType as a long and has no type string. The four-argument version
     * takes an int plus a String type.
     */
    PortalTemplateSetting selectSetting(long settingType, long entityId, long currentAccountid);
    
    
}
