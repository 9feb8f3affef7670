package com.rentedex.ctp.menu.manager;

import java.util.List;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;

/**
 * The menus third-party systems add to the portal, loaded at the portal's start and given per
 * member (PortalCustomizeMenuManager.getMenuFromThirdPartyCurrentUser).
 */
public interface PortalThirdMenuManager {

    void init();

    List<MenuBO> getMenusOfMember(Long memberId, Long accountId, boolean isAdmin) throws BusinessException;
}
