package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;

import java.util.List;

/**
 * 门户的全局配置项（按配置项名和实体保存）。
 */
public interface GlobalConfigManager {

    /**
     * 保存一条配置
     */
    void saveGlobalCofig(PortalGlobalConfig config) throws BusinessException;

    /**
     * 实体的某个配置项
     */
    List<PortalGlobalConfig> find(String item, Long entityId) throws BusinessException;

    void deleteBy(String item, Long entityId, Long accountId) throws BusinessException;

    boolean isUsedTheme(Long themeId) throws BusinessException;

    void deletePortalSetGlobalConfig(String item) throws BusinessException;
}
