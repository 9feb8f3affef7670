package com.rentedex.ctp.portal.link.manager;

import com.rentedex.ctp.portal.po.PortalLinkCategory;

public interface LinkCategoryManager {

    PortalLinkCategory selectCategoryById(Long categoryId);

}
