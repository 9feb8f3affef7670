package com.rentedex.ctp.portal.link.manager;

import com.rentedex.ctp.portal.po.PortalLinkCategory;

// generated-skeleton
public interface LinkCategoryManager {

    PortalLinkCategory selectCategoryById(Long arg0);

}
