package com.rentedex.ctp.portal.portlet.manager;

import java.util.Map;

// generated-skeleton
public interface PortletManager {

    Object getData(Object arg0);

    Object getDataCount(Map arg0);

}
