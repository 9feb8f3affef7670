package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.dao.PortalIconLabelDao;
import com.rentedex.ctp.portal.po.PortalIconLabel;

import java.util.List;

/**
 * PortalIconLabelManager 的实现，读经 PortalIconLabelDao。
 */
public class PortalIconLabelManagerImpl implements PortalIconLabelManager {

    private PortalIconLabelDao portalIconLabelDao;

    public void setPortalIconLabelDao(PortalIconLabelDao portalIconLabelDao) {
        this.portalIconLabelDao = portalIconLabelDao;
    }

    @Override
    public List<PortalIconLabel> findByPortalIconStyleId(int labelStyle) throws BusinessException {
        return portalIconLabelDao.findByPortalIconStyleId(labelStyle);
    }
}
