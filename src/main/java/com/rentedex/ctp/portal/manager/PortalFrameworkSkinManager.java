package com.rentedex.ctp.portal.manager;

/**
 * 门户框架皮肤的管理，PortalManagerImpl 持有它，不调用其方法。
 */
public interface PortalFrameworkSkinManager {
}
