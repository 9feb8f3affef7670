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

    @Override
    public void deleteBy(String item, Long entityId, Long accountId) throws BusinessException {
        globalConfigDao.deleteBy(item, entityId, accountId);
    }

    /** 有设置项的值是这个主题的 id 时，主题在用 */
    @Override
    public boolean isUsedTheme(Long themeId) throws BusinessException {
        return !globalConfigDao.getPortalGlobalConfig(String.valueOf(themeId)).isEmpty();
    }

    @Override
    public void deletePortalSetGlobalConfig(String item) throws BusinessException {
        globalConfigDao.deleteAll(globalConfigDao.getPortalGlobalConfigByItem(item));
    }
}
