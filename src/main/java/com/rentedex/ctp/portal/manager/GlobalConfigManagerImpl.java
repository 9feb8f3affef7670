package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.dao.GlobalConfigDao;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;

import java.util.List;

/**
 * GlobalConfigManager 的实现，读写经 GlobalConfigDao。
 */
public class GlobalConfigManagerImpl implements GlobalConfigManager {

    private GlobalConfigDao globalConfigDao;

    public void setGlobalConfigDao(GlobalConfigDao globalConfigDao) {
        this.globalConfigDao = globalConfigDao;
    }

    @Override
    public void saveGlobalCofig(PortalGlobalConfig config) throws BusinessException {
        globalConfigDao.saveGlobalCofig(config);
    }

    @Override
    public List<PortalGlobalConfig> find(String item, Long entityId) throws BusinessException {
        return globalConfigDao.find(item, entityId);
    }
}
