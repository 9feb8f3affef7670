package com.rentedex.ctp.portal.portlet;

import java.util.List;

// generated-skeleton
public interface MenuConstants {

    List<PortletMenuBO> getBusinessMenus();

}
