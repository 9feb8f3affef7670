package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSkin;

/**
 * Stores section-frame templates as PortalSkin rows. Delete is logical: it sets isdelete instead
 * of removing the row.
 */
public interface PortalSectionFrameDao {

    /**
     * 保存操作接口
     * @param portalFrame
     * @throws BusinessException
     */
    public void saveSectionFrame(PortalSkin portalFrame) throws BusinessException;
    
    /**
     * 根据ID得到区域框模板对象
     * @param Id
     * @return PortalSkin
     * @throws BusinessException
     */
    public PortalSkin getSectionFrameById(Long Id) throws BusinessException;
    
    /**
     * 根据区域框ID逻辑删除区域框对象
     * @param Id
     * @throws BusinessException
     */
    public void deleteSectionFrame(Long Id) throws BusinessException;

    /**
     * 更新对象
     * @param frame
     * @throws BusinessException
     */
    public void update(PortalSkin frame) throws BusinessException;
}
