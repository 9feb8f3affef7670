package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSetSecurity;

import java.util.List;

/**
 * 门户空间权限，包括共享权限和管理权限
 *
 */
public interface PortalSetSecurityManager {

    /**
     * 保存 门户空间Id和实体的对应信息
     * 
     * @param portalSetSecuritys 要保存的信息列表
     * @throws BusinessException
     */
    public void saveSecuritys(List<PortalSetSecurity> portalSetSecuritys) throws BusinessException;

    /**
     * 根据portalId删除授权
     * 
     * @param portalId 门户ID
     * @throws BusinessException
     */
    public void deleteSecurityByPortalId(Long portalId) throws BusinessException;

    /**
     * 根据portalId获取授权信息
     * 
     * @param portalId 门户ID
     * @return 共享权限值、共享权限名称、管理权限值、管理权限名称
     * @throws BusinessException
     */
    public List<String> getSecurityByPortalId(String portalId) throws BusinessException;
    
    /**
     * Returns the ids of portals granted to the member's organisation domains. In the
     * implementation, null means the member has no domain and no access filtering applies, while
     * an empty list means no grants were found.
     */
    public List<String> getUserAccessPortalIds(Long memberId, Long accountId);
    
    /**
     * 返回portalId下的所有数据
     * @param portalId
     * @return
     * @throws BusinessException
     */
    public List<PortalSetSecurity> getSecurityListByPortalId(Long portalId) throws BusinessException;
    
    /**
     * 更新门户共享权限
     * @param portalId
     * @param canshare
     * @throws BusinessException
     */
    public void updatePortalShareAuth(Long portalId,String canshare) throws BusinessException;
    
    /**
     * 更新门户管理权限
     * @param portalId
     * @param canmanage
     * @throws BusinessException
     */
    public void updatePortalManageAuth(Long portalId, String canmanage) throws BusinessException;
}
