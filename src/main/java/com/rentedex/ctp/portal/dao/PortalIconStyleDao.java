package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.portal.po.PortalIconStyle;

import java.util.List;

/**
 * 门户图标样式
 */
public interface PortalIconStyleDao {
    /**
     * 保存样式
     */
    void save(PortalIconStyle portalIconStyle);

    /**
     * 获取全部图标样式
     * @return
     */
    List<PortalIconStyle> getAll();

    /**
     * 通过id返回图标样式
     * @param id
     * @return
     */
    PortalIconStyle getPortalIconStyleById(Long id);
}
