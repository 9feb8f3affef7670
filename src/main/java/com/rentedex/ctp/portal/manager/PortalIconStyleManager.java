package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.portal.po.PortalIconStyle;

/**
 * 门户图标样式
 */
public interface PortalIconStyleManager {

    /**
     * 按 id 取图标样式，没有时为 null
     */
    PortalIconStyle getPortalIconStyleById(long id);
}
