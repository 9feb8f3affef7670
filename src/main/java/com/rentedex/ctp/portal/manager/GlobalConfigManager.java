package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.portal.po.PortalGlobalConfig;

// generated-skeleton
public interface GlobalConfigManager {

    void saveGlobalCofig(PortalGlobalConfig arg0);

}
