package com.rentedex.ctp.menu.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The menus of the administrators, loaded at the portal's start (PortalSystemInitializer) and
 * handed to the pages as text (PortalApi.getAdminMenus).
 */
public interface AdminMenuManager {

    void init();

    String getMenus() throws BusinessException;
}
