package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.portal.po.PortalIconLabel;
import java.util.List;

// generated-skeleton
public interface PortalIconLabelManager {

    List<PortalIconLabel> findByPortalIconStyleId(int arg0);

}
