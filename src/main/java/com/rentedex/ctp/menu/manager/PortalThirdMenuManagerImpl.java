package com.rentedex.ctp.menu.manager;

import java.util.ArrayList;
import java.util.List;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.menu.PortalThirdMenuInterface;

/**
 * The menus of the third-party menu extensions (beans of PortalThirdMenuInterface), collected at
 * the start; the portal level has no space.
 */
public class PortalThirdMenuManagerImpl implements PortalThirdMenuManager {

    private List<PortalThirdMenuInterface> extensions;

    @Override
    public void init() {
        extensions = new ArrayList<PortalThirdMenuInterface>(AppContext.getBeansOfType(PortalThirdMenuInterface.class).values());
    }

    @Override
    public List<MenuBO> getMenusOfMember(Long memberId, Long accountId, boolean isAdmin) throws BusinessException {
        if (extensions == null) {
            init();
        }
        List<MenuBO> menus = new ArrayList<MenuBO>();
        for (PortalThirdMenuInterface e : extensions) {
            List<MenuBO> list = e.getMenusOfMember(memberId, accountId, isAdmin);
            if (list != null) {
                menus.addAll(list);
            }
        }
        return menus;
    }
}
