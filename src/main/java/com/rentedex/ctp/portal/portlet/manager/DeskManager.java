package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.portal.po.PortalDeskCate;
import com.rentedex.ctp.portal.po.PortalDeskLayout;
import com.rentedex.ctp.portal.po.PortalDeskLayoutPortlet;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.PortalDeskLayoutBo;
import com.rentedex.ctp.portal.portlet.bo.PortalDeskPortletBo;
import com.rentedex.ctp.portal.portlet.dao.PortalDeskCateDao;
import java.util.List;
import java.util.Map;

/**
 * Interface of DeskManagerImpl, the implementation the program creates.
 */
public interface DeskManager {

    void setPortalDeskCateDao(PortalDeskCateDao portalDeskCateDao);

    List<String[]> getCategoryList(String metroCategroy);

    List<Map<String, List<ImagePortletLayout>>> getAllPortlets(Map param);

    List<PortalDeskCate> getDeskCate();

    List<PortalDeskLayoutPortlet> getDeskCateLayoutPortlets(Long layoutId);

    List<PortalDeskLayout> getDeskCateLayouts(Long cateId);

    PortalDeskCate saveDeskCate(Map param);

    List<PortalDeskLayoutBo> getDeskData(String cateId);

    void deleteDeskCate(String cateId);

    PortalDeskLayout saveDeskLayout(Map param);

    PortalDeskPortletBo addPortletToLayout(Map param);

    void deletePortlet(String portletId);

    void savePortletSort(String portletSortJson);

    PortalDeskCate transCreateDesktopData(Long memberId);

    List<Map<String, List<ImagePortletLayout>>> getAllPortletsForSection(Map param);

    void deletePortletByMultiParam(Map param);
}
