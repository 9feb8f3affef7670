package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;

import java.util.List;

/**
 * 首页通用 dao
 */
public interface GlobalConfigDao {
    /**
     * 新增 或 更新 portal首页通用信息
     * 
     * @param portalGlobalConfig
     * @throws BusinessException
     */
    public void saveGlobalCofig(PortalGlobalConfig portalGlobalConfig) throws BusinessException;

    /**
     * 根据条件获取 portal 通用配置信息
     * 
     * @param item
     * @param entityId
     * @return
     * @throws BusinessException
     */
    public List<PortalGlobalConfig> find(String item, Long entityId) throws BusinessException;

    /**
     * 获取 所有的 portal 全局配置
     * 
     * @return
     * @throws BusinessException
     */
    public List<PortalGlobalConfig> getAllPortalGlobalConfig() throws BusinessException;

    /**
     * 获取 portal 全局配置 根据 item entityId accountId
     * 
     * @param item
     * @param entityId
     * @param accountId
     * @return
     * @throws BusinessException
     */
    public List<PortalGlobalConfig> getPortalGlobalConfig(String item, Long entityId, Long accountId) throws BusinessException;

    /**
     * 查询配置项中使用了 key 的数据
     * 
     * @param configValue
     * @return
     * @throws BusinessException
     */
    public List<PortalGlobalConfig> getPortalGlobalConfig(String configValue) throws BusinessException;

    /**
     * 批量删除portal 全局配置
     * 
     * @param portalGlobalConfigList
     * @throws BusinessException
     */
    public void deleteAll(List<PortalGlobalConfig> portalGlobalConfigList) throws BusinessException;

    /**
     * 删除portal 全局配置
     * 
     * @param item
     * @param entityId
     * @param accountId
     * @throws BusinessException
     */
    public void deleteBy(String item, Long entityId, Long accountId) throws BusinessException;

    /**
     * 根据item获得PortalGlobalConfig
     * 
     * @param configItem
     * @return
     */
    public List<PortalGlobalConfig> getPortalGlobalConfigByItem(String configItem);
}
