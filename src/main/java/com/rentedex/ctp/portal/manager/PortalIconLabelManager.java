package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalIconLabel;

import java.util.List;

/**
 * 门户图标的标签
 */
public interface PortalIconLabelManager {

    /**
     * 某种标签样式的全部标签
     */
    List<PortalIconLabel> findByPortalIconStyleId(int labelStyle) throws BusinessException;
}
