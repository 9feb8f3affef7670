package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.privilege.dao.PrivilegeCache;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import java.util.List;

/**
 * Interface of MenuConstantsImpl, the implementation the program creates.
 */
public interface MenuConstants {

    void setPrivilegeManager(PrivilegeManager privilegeManager);

    void setPrivilegeCache(PrivilegeCache privilegeCache);

    List<PortletMenuBO> getBusinessMenus();
}
