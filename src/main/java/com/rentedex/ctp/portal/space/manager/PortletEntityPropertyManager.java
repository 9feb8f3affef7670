package com.rentedex.ctp.portal.space.manager;

import java.util.Map;

// generated-skeleton
public interface PortletEntityPropertyManager {

    Map<String, String> getPropertys(Long arg0);

    Map<String, String> getPropertys(Long arg0, String arg1);

    void save(Long arg0, Map<String,String> arg1);

    Object save(Long arg0, Map<String,String> arg1, String arg2);

    void deleteProperties(Long arg0);

}
