package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSkinChoice;

import java.util.List;

/**
 * Reads and writes per-template skin choices. Records are stored per user, account, group or
 * system level, optionally per portal; the lookups resolve the most specific match.
 */
public interface PortalSkinChoiceManager {
	
	/**
	 * 初始化门户换肤选择数据（如果存在就删除）
	 */
	public void transInitPortalSkinChoice() throws BusinessException;
	
	
    /**
     * 门户模板的皮肤样式选择规则： templateId为当前指定门户模板，依次从【人】，【单位】，【集团】对应的记录进行获取，如果满足多个则取最先满足。
     * 
     * 如果都没有则取【换肤设置】直接获取系统默认样式。
     * @param templateId 门户模板id
     * @param entityId 人id
     * @param currentAccountId 人员所属单位id
     * @return
     */
    public PortalSkinChoice getPortalSkinChoiceBy(long templateId, long entityId, long currentAccountId) throws BusinessException;

    /**
     * Exact match on template, user and account only, with no fallback to account, group or system
     * records. Returns null when nothing matches.
     */
    public PortalSkinChoice getSelfSkinChoiceBy(long portalTemplateId, long userId, long accountId) throws BusinessException;

    /**
     * 门户模板的皮肤样式选择规则： templateId为当前指定门户模板，依次从【人】，【单位】，【集团】对应的记录进行获取，如果满足多个则取最先满足。
     * 
     * 如果都没有则取【换肤设置】直接获取系统默认样式。
     * @param templateId 门户模板id
     * @param portalId 门户id
     * @param entityId 人id
     * @param currentAccountId 人员所属单位id
     * @return
     */
    public PortalSkinChoice getPortalSkinChoiceBy(Long templateId, Long portalId,  Long entityId, Long currentAccountId) throws BusinessException;

    /**
     * 获取用户自己设置的换肤的那条换肤信息
     * @param portalTemplateId
     * @param portalId
     * @param userId
     * @param accountId
     * @return
     * @throws BusinessException
     */
    public PortalSkinChoice getSelfSkinChoiceBy(Long portalTemplateId, Long portalId, Long userId, Long accountId) throws BusinessException;
    
    
    public void saveSkinChoice(PortalSkinChoice sc) throws BusinessException;

    public void updateSkinChoice(PortalSkinChoice sc) throws BusinessException;

    public void deleteSkinChoice(PortalSkinChoice sc) throws BusinessException;

    /**
     * Removes only the rows matching all given keys. A null portalId matches rows stored without a
     * portal, not all portals.
     */
    public void deleteSkinChoice(Long templateId, Long portalId,  Long entityId, Long currentAccountId) throws BusinessException;
    
    /**
     * 获取所有门户换肤记录，包括预置的默认换肤和已保存的换肤记录。
     */
    public List<PortalSkinChoice>  getAllPortalSkinChoice()throws BusinessException ;
    

}
