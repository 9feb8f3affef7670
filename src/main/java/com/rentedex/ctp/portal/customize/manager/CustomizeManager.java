package com.rentedex.ctp.portal.customize.manager;

import com.rentedex.ctp.common.po.customize.CtpCustomize;

// generated-skeleton
public interface CustomizeManager {

    String getCustomizeValue(Long arg0, String arg1);

    void saveOrUpdateCustomize(Long arg0, String arg1, String arg2);

    void updateCustomize(CtpCustomize arg0);

    void saveCustomize(CtpCustomize arg0);

}
