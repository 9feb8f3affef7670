/*
 * Gives every BasePortletCategory method a do-nothing default, so a subclass overrides only the
 * methods it needs. Each object-returning method returns null, isAllowUsed returns false and both
 * getPortletTipNumber overloads return 0. A category that overrides nothing therefore reports no
 * id, name, order, subcategory or layouts and is never allowed, so callers must cope with these
 * nulls.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.SubCategory;
import com.rentedex.ctp.portal.space.bo.PortalCustomizeMenuParam;

import java.util.List;
import java.util.Map;

public abstract class BaseAbstractPortletCategory implements BasePortletCategory {

    @Override
    public String getCategoryId() {
        return null;
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    @Override
    public Integer getCategoryOrder() {
        return null;
    }

    @Override
    public boolean isAllowUsed(Map<String, Object> param) {
        return false;
    }

    @Override
    public SubCategory getSubCategory(Map<String, Object> param) {
        return null;
    }

    @Override
    public List<ImagePortletLayout> getPortletDeskDatas(String subCategoryKey, Map<String, Object> param) {
        return null;
    }

    @Override
    public ImagePortletLayout getPortletProperty(Map<String, Object> param) {
        return null;
    }

    @Override
    public int getPortletTipNumber(String portletId) {
        return 0;
    }

    @Override
    public int getPortletTipNumber(Map<String, Object> param) {
        return 0;
    }

    @Override
    public Map<String, List<ImagePortletLayout>> getMobilePortlets(String userId) {
        return null;
    }

    @Override
    public Map<String, ImagePortletLayout> doBatchAuthCheck(PortalCustomizeMenuParam menuParam) {
        return null;
    }
}
