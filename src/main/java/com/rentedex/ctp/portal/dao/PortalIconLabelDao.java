package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalIconLabel;

import java.util.List;

/**
 * 标签
 */
public interface PortalIconLabelDao {

    /**
     * 根据标签样式查询标签
     *
     * @return
     * @throws BusinessException
     */
    List<PortalIconLabel> findByPortalIconStyleId(Integer labelStyle) throws BusinessException;

    /**
     * 保存标签
     *
     * @throws BusinessException
     */
    void savePortalLable(PortalIconLabel portalLable) throws BusinessException;

    /**
     * 根据id删除标签
     *
     * @param portalLableId
     * @throws BusinessException
     */
    void delPortalLable(Long portalLableId) throws BusinessException;

}
