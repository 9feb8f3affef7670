/*
 * Declares the queries, saves and deletes for portal desk categories, the layouts linked to them
 * and the portlets placed in those layouts.
 */
package com.rentedex.ctp.portal.portlet.dao;

import com.rentedex.ctp.portal.po.PortalDeskCate;
import com.rentedex.ctp.portal.po.PortalDeskCateLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayoutPortlet;

import java.util.List;
import java.util.Map;

public interface PortalDeskCateDao {

    /**
     * 根据条件查询 主题列表
     * @param entityId ：用户ID/ 部门ID
     * @param deskId accountId
     * @return List<PortalDeskCate>
     */
    List<PortalDeskCate> getAllDeskCate(Long entityId, Long deskId);

    /**
     * Layouts are found through link rows that tie them to the category, not through a column on
     * the layout itself.
     */
    List<PortalDeskLayout> getCateLayouts(Long cateId);

    List<PortalDeskLayoutPortlet> getLayoutPortlets(Long layoutId);

    PortalDeskCate savePortalDeskCate(PortalDeskCate p);

    PortalDeskCateLayout savePortalDeskCateLayout(PortalDeskCateLayout p);

    PortalDeskLayoutPortlet savePortalDeskLayoutPortlet(PortalDeskLayoutPortlet p);

    void deletePortalDeskCate(Long cateId);

    PortalDeskLayout savePortalDeskLayout(PortalDeskLayout p);

    /**
     * The implementation matches this value against the row's id column, not its portletId column.
     */
    void deletePortlet(Long portletId);

    /**
     * The map must hold a "portletId" value and a numeric String under "cateId".
     */
    void deletePortletByMultiParam(Map param);
}
